// Plain stand-in for the Bluetooth-scanner SDK (app.barcode): the API session and its event queue.
package app.barcode;

import java.util.concurrent.ConcurrentLinkedQueue;

public class BarcodeSession extends Session {
	private static final int SERIAL_PORTS = 0x80550003;
	private final ConcurrentLinkedQueue<ScanObject> events = new ConcurrentLinkedQueue<ScanObject>();
	private String serialPorts = "Server:ScanAPI-1";
	private char[] calibration = new char[0];

	BarcodeSession() {
		super(null);
	}

	public long initialize(String options) {
		return 0;
	}

	/** Hands out the next event or command completion; 1 when none is waiting. */
	public long waitForScanObject(ScanObject[] buffer, int timeout) {
		ScanObject next = events.poll();
		if (next == null) {
			return 1;
		}
		buffer[0] = next;
		return 0;
	}

	/** Gives a handed-out object back. */
	public void releaseScanObject(ScanObject event) {
	}

	public void close() {
		events.clear();
	}

	/**
	 * The connected scanner read a code: queued as a decoded-data event (type 6, level 1), as the
	 * scanner's link delivers it.
	 */
	public void deviceScan(String code) {
		ScanObject event = new ScanObject();
		event.getInfo().type = 6;
		event.getInfo().segment = new Segment(1, new TextData(code.getBytes()));
		events.add(event);
	}

	void complete(ScanObject command, int type) {
		ScanObject.Property property = command.getProperty();
		if (property.commandId == SERIAL_PORTS) {
			if (type == 5) {
				property.getData().setValue(serialPorts);
			} else {
				serialPorts = property.getData().getValue().substring("SerialPorts=".length());
			}
		} else if (type == 5) {
			property.getCalibration().setValue(calibration, calibration.length);
		} else {
			calibration = property.getCalibration().getValue();
		}
		command.getInfo().type = type;
		command.getInfo().result = 0;
		events.add(command);
		if (property.commandId == SERIAL_PORTS && type == 4 && serialPorts.startsWith("client:")) {
			// The scanner at this address connects.
			ScanObject arrival = new ScanObject();
			arrival.getInfo().type = 1;
			arrival.getInfo().guid = serialPorts.substring("client:".length());
			arrival.getInfo().friendlyName = arrival.getInfo().guid;
			events.add(arrival);
		}
	}
}
