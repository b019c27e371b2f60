/*
 * Keeps the latest Barcode given to update and, on each overlay draw, strokes its bounding box in
 * green. The box is scaled from preview to overlay pixels.
 */
package com.cysania.collection.visionscan;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * The frame drawn around one detected barcode.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {
	private final Paint paint = new Paint();
	/**
	 * Volatile because update and draw may run on different threads; each draw then sees the
	 * latest barcode.
	 */
	private volatile Barcode barcode;

	public BarcodeGraphic(GraphicOverlay<BarcodeGraphic> overlay) {
		super(overlay);
		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4.0f);
	}

	public void update(Barcode barcode) {
		this.barcode = barcode;
		postInvalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		// Read once into a local, so a single draw uses a single barcode throughout.
		Barcode current = barcode;
		if (current != null) {
			RectF box = new RectF(current.getBoundingBox());
			canvas.drawRect(scaleX(box.left), scaleY(box.top), scaleX(box.right), scaleY(box.bottom), paint);
		}
	}
}
