/*
 * A plain mutable holder for one scanner's id, name, address, model and connected and enabled
 * flags. Nothing is checked on set, and unset fields keep Java's defaults of 0, null and false.
 */
package scanner;

/**
 * One scanner as the scanner SDK (com.zebra.scannercontrol.SDKHandler) reports it in its lists and
 * session events.
 */
public class ScannerInfo {
	/**
	 * The id is 0 until setId is called.
	 */
	private int id;
	private String name;
	private String address;
	private String model;
	private boolean connected;
	private boolean enabled;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
