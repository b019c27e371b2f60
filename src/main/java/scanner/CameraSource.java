package scanner;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The back camera's preview, shown on a surface and handed frame by frame to a vision detector,
 * with the torch switchable.
 */
public class CameraSource {
	private final Detector<?> detector;
	private final boolean autoFocus;
	private String flashMode;
	private Camera camera;
	private SurfaceHolder holder;
	private boolean scanEnabled = true;

	public CameraSource(Detector<?> detector, boolean autoFocus, String flashMode) {
		this.detector = detector;
		this.autoFocus = autoFocus;
		this.flashMode = flashMode;
	}

	public CameraSource start(SurfaceHolder holder) throws IOException {
		this.holder = holder;
		return start();
	}

	/** Opens the camera if needed and (re)starts the preview with the current flash mode. */
	public CameraSource start() throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("No camera");
			}
		}
		Camera.Parameters parameters = camera.getParameters();
		if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(flashMode)) {
			parameters.setFlashMode(flashMode);
		}
		if (autoFocus && parameters.getSupportedFocusModes() != null
				&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		parameters.setPreviewFormat(ImageFormat.NV21);
		camera.setParameters(parameters);
		camera.setPreviewDisplay(holder);
		camera.setPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				if (scanEnabled && data != null) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					detector.receiveFrame(new Frame.Builder()
							.setImageData(ByteBuffer.wrap(data), size.width, size.height, ImageFormat.NV21).build());
				}
			}
		});
		camera.startPreview();
		return this;
	}

	/** Size of the frames handed to the detector; null while the camera is closed. */
	public Camera.Size getPreviewSize() {
		return camera == null ? null : camera.getParameters().getPreviewSize();
	}

	/** Frames reach the detector only while enabled. */
	public void setScanEnabled(boolean scanEnabled) {
		this.scanEnabled = scanEnabled;
	}

	public void setFlashMode(String flashMode) {
		this.flashMode = flashMode;
	}

	public void stop() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void release() {
		stop();
		detector.release();
	}
}
