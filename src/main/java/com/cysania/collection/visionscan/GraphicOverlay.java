package com.cysania.collection.visionscan;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Draws the graphics of the current detections over the camera preview, scaled from the preview
 * size set by CameraSourcePreview to this view's size.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
	private final Set<T> graphics = new HashSet<T>();
	private int previewWidth;
	private int previewHeight;

	/** One drawn item. */
	public abstract static class Graphic {
		private final GraphicOverlay<?> overlay;

		public Graphic(GraphicOverlay<?> overlay) {
			this.overlay = overlay;
		}

		public abstract void draw(Canvas canvas);

		/** A preview x or y in this view's pixels. */
		public float scaleX(float x) {
			return overlay.previewWidth == 0 ? x : x * overlay.getWidth() / overlay.previewWidth;
		}

		public float scaleY(float y) {
			return overlay.previewHeight == 0 ? y : y * overlay.getHeight() / overlay.previewHeight;
		}

		public void postInvalidate() {
			overlay.postInvalidate();
		}
	}

	public GraphicOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPreviewSize(int width, int height) {
		previewWidth = width;
		previewHeight = height;
		postInvalidate();
	}

	public void add(T graphic) {
		synchronized (graphics) {
			graphics.add(graphic);
		}
		postInvalidate();
	}

	public void remove(T graphic) {
		synchronized (graphics) {
			graphics.remove(graphic);
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		synchronized (graphics) {
			for (T graphic : graphics) {
				graphic.draw(canvas);
			}
		}
	}
}
