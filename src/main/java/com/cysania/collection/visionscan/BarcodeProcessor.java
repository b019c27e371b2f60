/*
 * A MultiProcessor calls create once for each newly tracked barcode. The returned tracker keeps a
 * single BarcodeGraphic. It adds the graphic when the barcode appears, updates it on each frame,
 * and removes it while the barcode is missing and when tracking ends. Only onNewItem calls the
 * listener, so a barcode that goes missing and comes back is not reported again.
 */
package com.cysania.collection.visionscan;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Makes one tracker per detected barcode: it draws the barcode on the overlay while it is in view
 * and reports it to the listener when it first appears.
 */
public class BarcodeProcessor implements MultiProcessor.Factory<Barcode> {
	private final GraphicOverlay<BarcodeGraphic> overlay;
	private final BarcodeListeners.DetectionListener listener;

	public BarcodeProcessor(GraphicOverlay<BarcodeGraphic> overlay, BarcodeListeners.DetectionListener listener,
			Detector<Barcode> detector) {
		this.overlay = overlay;
		this.listener = listener;
	}

	@Override
	public Tracker<Barcode> create(Barcode barcode) {
		final BarcodeGraphic graphic = new BarcodeGraphic(overlay);
		return new Tracker<Barcode>() {
			// Set by onMissing so that onUpdate re-adds the graphic once the barcode is seen
			// again.
			private boolean missing;

			@Override
			public void onNewItem(int id, Barcode item) {
				overlay.add(graphic);
				graphic.update(item);
				listener.onDetection(item);
			}

			@Override
			public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
				if (missing) {
					missing = false;
					overlay.add(graphic);
				}
				graphic.update(item);
			}

			@Override
			public void onMissing(Detector.Detections<Barcode> detections) {
				missing = true;
				overlay.remove(graphic);
			}

			@Override
			public void onDone() {
				overlay.remove(graphic);
			}
		};
	}
}
