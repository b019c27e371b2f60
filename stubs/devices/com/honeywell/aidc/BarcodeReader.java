// Plain stand-in for the Honeywell AIDC reader SDK (device side): the built-in imager.
package com.honeywell.aidc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarcodeReader {
	public interface BarcodeListener {
		void onBarcodeEvent(BarcodeReadEvent event);

		void onFailureEvent(BarcodeFailureEvent event);
	}

	public interface TriggerListener {
		void onTriggerEvent(TriggerStateChangeEvent event);
	}

	private final List<BarcodeListener> barcodeListeners = new ArrayList<BarcodeListener>();
	private final List<TriggerListener> triggerListeners = new ArrayList<TriggerListener>();
	private final Map<String, Object> properties = new HashMap<String, Object>();
	private boolean claimed;
	private String inView;

	BarcodeReader() {
	}

	public void addBarcodeListener(BarcodeListener listener) {
		barcodeListeners.add(listener);
	}

	public void removeBarcodeListener(BarcodeListener listener) {
		barcodeListeners.remove(listener);
	}

	public void addTriggerListener(TriggerListener listener) {
		triggerListeners.add(listener);
	}

	public void removeTriggerListener(TriggerListener listener) {
		triggerListeners.remove(listener);
	}

	public void setProperty(String name, String value) throws UnsupportedPropertyException {
		properties.put(name, value);
	}

	public void setProperties(Map<String, Object> values) {
		properties.putAll(values);
	}

	/** Claims the reader for this app. */
	public void claim() throws ScannerUnavailableException {
		claimed = true;
	}

	/** Releases the claim. */
	public void release() {
		claimed = false;
	}

	/** Aimer on/off. */
	public void aim(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
		checkClaimed();
	}

	/** Illumination on/off. */
	public void light(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
		checkClaimed();
	}

	/** Decoding on/off: on, the barcode in view is read and reported, or a failure when none is. */
	public void decode(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
		checkClaimed();
		if (on) {
			String code = inView;
			inView = null;
			for (BarcodeListener listener : new ArrayList<BarcodeListener>(barcodeListeners)) {
				if (code != null) {
					listener.onBarcodeEvent(new BarcodeReadEvent(code));
				} else {
					listener.onFailureEvent(new BarcodeFailureEvent());
				}
			}
		}
	}

	/** The user presses and releases the trigger with this barcode in view. */
	public void trigger(String code) {
		inView = code;
		for (boolean pressed : new boolean[]{true, false}) {
			for (TriggerListener listener : new ArrayList<TriggerListener>(triggerListeners)) {
				listener.onTriggerEvent(new TriggerStateChangeEvent(pressed));
			}
		}
	}

	private void checkClaimed() throws ScannerNotClaimedException {
		if (!claimed) {
			throw new ScannerNotClaimedException("Reader not claimed");
		}
	}
}
