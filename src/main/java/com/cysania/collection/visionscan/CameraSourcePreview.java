/*
 * The camera starts only when both a start request and a created surface exist. start records the
 * request and starts at once if the surface is there; otherwise surfaceCreated starts it later.
 * stop clears the request, so a surface created later does not restart a stopped camera. release
 * drops the CameraSource, and start must then be given a new one.
 */
package com.cysania.collection.visionscan;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;

import scanner.CameraSource;

/**
 * Shows a CameraSource's preview on a surface filling this view; the controls handed to setup
 * are kept above the surface.
 */
public class CameraSourcePreview extends ViewGroup {
	private static final String TAG = "CameraSourcePreview";

	public interface PreviewCallback {
	}

	private final SurfaceView surfaceView;
	private boolean surfaceAvailable;
	private boolean startRequested;
	/**
	 * Remembered so that a source passed to start later gets the same setting.
	 */
	private boolean scanEnabled = true;
	private CameraSource cameraSource;
	private GraphicOverlay<BarcodeGraphic> overlay;
	/**
	 * Empty until setup runs, so startCamera raises no controls without it.
	 */
	private View[] controls = new View[0];

	public CameraSourcePreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		surfaceView = new SurfaceView(context);
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				surfaceAvailable = true;
				// Covers a start that was asked for before the surface existed.
				startIfReady();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				surfaceAvailable = false;
			}
		});
		addView(surfaceView);
	}

	public void setup(PreviewCallback callback, ImageView scanSquare, ImageView cancelButton, LinearLayout flashButton,
			ImageView flashIcon) {
		// Null entries are allowed; startCamera skips them.
		controls = new View[]{scanSquare, cancelButton, flashButton, flashIcon};
	}

	/** While disabled the preview runs but no frame reaches the detector. */
	public void setCameraScanEnable(boolean enabled) {
		scanEnabled = enabled;
		if (cameraSource != null) {
			cameraSource.setScanEnabled(enabled);
		}
	}

	public void start(CameraSource cameraSource, GraphicOverlay<BarcodeGraphic> overlay) throws IOException {
		this.cameraSource = cameraSource;
		this.overlay = overlay;
		cameraSource.setScanEnabled(scanEnabled);
		startRequested = true;
		if (surfaceAvailable) {
			startCamera();
		}
	}

	private void startIfReady() {
		if (startRequested && surfaceAvailable) {
			try {
				startCamera();
			} catch (IOException e) {
				// Here a start failure is only logged, whereas start throws it to its caller.
				Log.e(TAG, "Could not start the camera", e);
			}
		}
	}

	private void startCamera() throws IOException {
		cameraSource.start(surfaceView.getHolder());
		// Cleared only after a successful start, so a start that throws leaves the request in
		// place and the next surface creation retries it.
		startRequested = false;
		Camera.Size size = cameraSource.getPreviewSize();
		if (overlay != null && size != null) {
			// Lets Graphic.scaleX and scaleY map detection coordinates to the overlay's pixels.
			overlay.setPreviewSize(size.width, size.height);
		}
		for (View control : controls) {
			if (control != null) {
				// Done after every start, so each control ends up drawn above its siblings.
				control.bringToFront();
			}
		}
	}

	public void stop() {
		startRequested = false;
		if (cameraSource != null) {
			cameraSource.stop();
		}
	}

	public void release() {
		if (cameraSource != null) {
			cameraSource.release();
			cameraSource = null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			// Every child, the surface included, fills the whole view.
			getChildAt(i).layout(0, 0, right - left, bottom - top);
		}
	}
}
