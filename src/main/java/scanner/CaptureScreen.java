package scanner;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.cysania.collection.framework.utils.ScanType;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import app.scanner.ScannerConfigFactory;
import dialog.ScanDialog;

/**
 * The camera capture screen of a CameraScannerConfig: its layout laid over the activity, the back
 * camera's preview on the preview view, and each preview frame decoded until a barcode is read.
 * The code goes to the activity's camera entry (ScanDialog.ScanOptionsCallback.onBarcodeDetected,
 * as a vision scan's code does), or to CollectionDatabase as a camera scan ("C") when the activity
 * has none; RE_SCAN then reads on, any other scan type closes the screen.
 */
class CaptureScreen implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "CaptureScreen";

	private final CollectionDatabase hub;
	private final ScanType scanType;
	private final View view;
	private final MultiFormatReader reader = new MultiFormatReader();
	Camera camera;

	CaptureScreen(CollectionDatabase hub, ScannerConfigFactory.CameraScannerConfig config, ScanType scanType) {
		this.hub = hub;
		this.scanType = scanType;
		Activity activity = config.getActivity();
		view = LayoutInflater.from(activity).inflate(config.layoutId, null);
		activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		SurfaceView preview = (SurfaceView) view.findViewById(config.previewId);
		preview.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			Log.e(TAG, "Camera failed: " + e.getMessage());
			close();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		String code = null;
		try {
			code = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
					size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
		} catch (ReaderException e) {
			// no barcode in this frame
		} finally {
			reader.reset();
		}
		if (code == null || scanType == ScanType.RE_SCAN) {
			camera.setOneShotPreviewCallback(this);
		} else {
			close();
		}
		if (code != null && view.getContext() instanceof ScanDialog.ScanOptionsCallback) {
			Barcode barcode = new Barcode();
			barcode.rawValue = code;
			((ScanDialog.ScanOptionsCallback) view.getContext()).onBarcodeDetected(barcode);
		} else if (code != null) {
			hub.submitCode(code, "C");
		}
	}

	void close() {
		releaseCamera();
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
