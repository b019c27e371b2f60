// Plain stand-in for the Honeywell AIDC reader SDK (device side): the built-in imager.
package com.honeywell.aidc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarcodeReader {
	public interface c_2 {
		void r(BarcodeReadEvent event);

		void q(BarcodeFailureEvent event);
	}

	public interface d_2 {
		void m(TriggerStateChangeEvent event);
	}

	private final List<c_2> barcodeListeners = new ArrayList<c_2>();
	private final List<d_2> triggerListeners = new ArrayList<d_2>();
	private final Map<String, Object> properties = new HashMap<String, Object>();
	private boolean claimed;
	private String inView;

	BarcodeReader() {
	}

	public void a(c_2 listener) {
		barcodeListeners.add(listener);
	}

	public void r(c_2 listener) {
		barcodeListeners.remove(listener);
	}

	public void c(d_2 listener) {
		triggerListeners.add(listener);
	}

	public void t(d_2 listener) {
		triggerListeners.remove(listener);
	}

	public void x(String name, String value) throws UnsupportedPropertyException {
		properties.put(name, value);
	}

	public void u(Map<String, Object> values) {
		properties.putAll(values);
	}

	/** Claims the reader for this app. */
	public void e() throws ScannerUnavailableException {
		claimed = true;
	}

	/** Releases the claim. */
	public void q() {
		claimed = false;
	}

	/** Aimer on/off. */
	public void d(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
		checkClaimed();
	}

	/** Illumination on/off. */
	public void p(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
		checkClaimed();
	}

	/** Decoding on/off: on, the barcode in view is read and reported, or a failure when none is. */
	public void f(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
		checkClaimed();
		if (on) {
			String code = inView;
			inView = null;
			for (c_2 listener : new ArrayList<c_2>(barcodeListeners)) {
				if (code != null) {
					listener.r(new BarcodeReadEvent(code));
				} else {
					listener.q(new BarcodeFailureEvent());
				}
			}
		}
	}

	/** The user presses and releases the trigger with this barcode in view. */
	public void trigger(String code) {
		inView = code;
		for (boolean pressed : new boolean[]{true, false}) {
			for (d_2 listener : new ArrayList<d_2>(triggerListeners)) {
				listener.m(new TriggerStateChangeEvent(pressed));
			}
		}
	}

	private void checkClaimed() throws ScannerNotClaimedException {
		if (!claimed) {
			throw new ScannerNotClaimedException("Reader not claimed");
		}
	}
}
