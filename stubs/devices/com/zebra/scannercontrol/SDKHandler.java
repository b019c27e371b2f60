// Plain stand-in for the Zebra scanner-control SDK (device side): the SDK handle. Paired Bluetooth
// devices are its scanners; a scanner's barcode reaches the delegate as the SDK would send it.
package com.zebra.scannercontrol;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import scanner.ActivityCallbacks;
import scanner.ScannerInfo;

public class SDKHandler {
	private final List<ScannerInfo> scanners = new ArrayList<ScannerInfo>();
	private ActivityCallbacks delegate;
	private boolean detection;
	private int eventMask;

	public SDKHandler(Context context) {
	}

	/** Sets the operational mode. */
	public void dcssdkSetOperationalMode(DCSSDKDefs.DCSSDK_MODE mode) {
	}

	/** Sets the delegate that gets the subscribed events. */
	public void dcssdkSetDelegate(ActivityCallbacks delegate) {
		this.delegate = delegate;
	}

	/** Subscribes to the events whose bits are set. */
	public void dcssdkSubsribeForEvents(int eventMask) {
		this.eventMask = eventMask;
	}

	/** Scanner detection on/off: on, every paired Bluetooth device is an available scanner. */
	public void dcssdkEnableAvailableScannersDetection(boolean on) {
		detection = on;
		if (!on) {
			return;
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return;
		}
		for (BluetoothDevice device : adapter.getBondedDevices()) {
			if (find(device.getAddress()) == null) {
				ScannerInfo scanner = new ScannerInfo();
				scanner.setId(scanners.size() + 1);
				scanner.setName(device.getName());
				scanner.setAddress(device.getAddress());
				scanner.setEnabled(true);
				scanners.add(scanner);
				if (subscribed(DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SCANNER_APPEARANCE)) {
					delegate.onScannerAppeared(scanner);
				}
			}
		}
	}

	/** Fills the list with the available scanners. */
	public void dcssdkGetAvailableScannersList(List<ScannerInfo> list) {
		if (detection) {
			for (ScannerInfo scanner : scanners) {
				if (!scanner.isConnected()) {
					list.add(scanner);
				}
			}
		}
	}

	/** Fills the list with the scanners in session. */
	public void dcssdkGetActiveScannersList(List<ScannerInfo> list) {
		for (ScannerInfo scanner : scanners) {
			if (scanner.isConnected()) {
				list.add(scanner);
			}
		}
	}

	/** Opens a session with the scanner. */
	public DCSSDKDefs.DCSSDK_RESULT dcssdkEstablishCommunicationSession(int scannerId) {
		ScannerInfo scanner = find(scannerId);
		if (scanner == null) {
			return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
		}
		scanner.setConnected(true);
		if (subscribed(DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SESSION_ESTABLISHMENT)) {
			delegate.onScannerSessionEstablished(scanner);
		}
		return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
	}

	/** Ends the session with the scanner. */
	public void dcssdkTerminateCommunicationSession(int scannerId) {
		ScannerInfo scanner = find(scannerId);
		if (scanner != null && scanner.isConnected()) {
			scanner.setConnected(false);
			if (subscribed(DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SESSION_TERMINATION)) {
				delegate.onScannerSessionTerminated(scannerId);
			}
		}
	}

	/** Enables or disables the scanner's trigger. */
	public void setScannerEnabled(boolean enable, int scannerId) {
		ScannerInfo scanner = find(scannerId);
		if (scanner != null) {
			scanner.setEnabled(enable);
		}
	}

	/** The scanner in session read a barcode. */
	public void scan(int scannerId, String code) {
		ScannerInfo scanner = find(scannerId);
		if (scanner != null && scanner.isConnected() && scanner.isEnabled()
				&& subscribed(DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_BARCODE)) {
			byte[] data = code.getBytes();
			delegate.onBarcodeScanned(data, 0, scannerId);
		}
	}

	private boolean subscribed(DCSSDKDefs.DCSSDK_EVENT event) {
		return delegate != null && (eventMask & event.value) != 0;
	}

	private ScannerInfo find(int scannerId) {
		for (ScannerInfo scanner : scanners) {
			if (scanner.getId() == scannerId) {
				return scanner;
			}
		}
		return null;
	}

	private ScannerInfo find(String address) {
		for (ScannerInfo scanner : scanners) {
			if (scanner.getAddress().equals(address)) {
				return scanner;
			}
		}
		return null;
	}
}
