// Plain stand-in for the Bluetooth-scanner SDK (app.barcode): a scan object (command or event).
package app.barcode;

public class ScanObject {
	private final Info info = new Info();
	private final Property property = new Property();

	public Info getInfo() {
		return info;
	}

	public Property getProperty() {
		return property;
	}

	/** Kind (1 arrival, 2 removal, 3 terminate, 4 set complete, 5 get complete, 6 event) and its data. */
	public static class Info {
		long result;
		int type;
		String friendlyName;
		String guid;
		long deviceType;
		Segment segment;
		Session device;

		public long getResult() {
			return result;
		}

		public int getType() {
			return type;
		}

		public String getFriendlyName() {
			return friendlyName;
		}

		public String getGuid() {
			return guid;
		}

		public long getDeviceType() {
			return deviceType;
		}

		public Segment getSegment() {
			return segment;
		}

		public Session getDevice() {
			return device;
		}
	}

	/** The property a command reads or writes, and the caller's context. */
	public static class Property {
		int commandId;
		private Object context;
		private final Calibration calibration = new Calibration();
		private final TextValue data = new TextValue();

		public void setCommandId(int commandId) {
			this.commandId = commandId;
		}

		public void setType(int type) {
		}

		public void setContext(Object context) {
			this.context = context;
		}

		public Object getContext() {
			return context;
		}

		public Calibration getCalibration() {
			return calibration;
		}

		public TextValue getData() {
			return data;
		}
	}

	public static class Calibration {
		private char[] value = new char[0];

		public char[] getValue() {
			return value;
		}

		public void setValue(char[] value, int length) {
			this.value = java.util.Arrays.copyOf(value, Math.min(length, value.length));
		}
	}
}
