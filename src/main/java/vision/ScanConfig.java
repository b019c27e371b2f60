package vision;

import android.app.Activity;
import android.hardware.Camera;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import dialog.ScanDialog;
import scanner.CameraSource;

/**
 * Builder and settings of a camera scan (CommonVisionScan): the activity, the callback, beep,
 * vibration, flash and focus; build() gives the ScanDialog session.
 */
public class ScanConfig {
	/** Scan mode where any barcode in the frame counts (2 would be the centre square). */
	private static final int SCAN_MODE_FREE = 1;

	private Activity activity;
	private ScanDialog.ScanOptionsCallback callback;
	private boolean beep;
	private boolean vibrate;
	private boolean flash;
	private boolean autoFocus;
	private BarcodeDetector detector;
	private CameraSource cameraSource;

	public ScanConfig setContext(Activity activity) {
		this.activity = activity;
		return this;
	}

	public ScanConfig setCallback(ScanDialog.ScanOptionsCallback callback) {
		this.callback = callback;
		return this;
	}

	public ScanConfig enableBeep() {
		beep = true;
		return this;
	}

	public ScanConfig enableVibrate() {
		vibrate = true;
		return this;
	}

	/** Torch on from the start. */
	public ScanConfig setUseFlash(boolean flash) {
		this.flash = flash;
		return this;
	}

	public ScanConfig setAutoFocus(boolean autoFocus) {
		this.autoFocus = autoFocus;
		return this;
	}

	public ScanDialog build() {
		return new ScanDialog(this);
	}

	public Activity getActivity() {
		return activity;
	}

	public ScanDialog.ScanOptionsCallback getCallback() {
		return callback;
	}

	public BarcodeDetector getDetector() {
		if (detector == null) {
			detector = new BarcodeDetector.Builder(activity).setBarcodeFormats(Barcode.ALL_FORMATS).build();
		}
		return detector;
	}

	public CameraSource getCameraSource() {
		if (cameraSource == null) {
			cameraSource = new CameraSource(getDetector(), autoFocus,
					flash ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		}
		return cameraSource;
	}

	public int getScanMode() {
		return SCAN_MODE_FREE;
	}

	/** Square images of the centre scan mode; this builder has no such mode. */
	public int getScanSquareRes() {
		return 0;
	}

	public int getDetectedIconRes() {
		return 0;
	}

	public boolean isBeepEnabled() {
		return beep;
	}

	public boolean isVibrateEnabled() {
		return vibrate;
	}

	public boolean isFlashOffByDefault() {
		return !flash;
	}
}
