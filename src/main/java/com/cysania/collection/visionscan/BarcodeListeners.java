package com.cysania.collection.visionscan;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Listeners of the camera scan.
 */
public class BarcodeListeners {
	public interface DetectionListener {
		void onDetection(Barcode barcode);
	}
}
