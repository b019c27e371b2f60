package scanner;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.cysania.collection.R;
import com.cysania.collection.framework.scan.IScannerManager;
import com.cysania.collection.framework.utils.ScanType;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import app.db.DatabaseManager;
import app.scanapi.ScanApiHelper;
import app.scanapi.ScanStatus;
import app.scanner.ScannerConfigFactory;
import scan.TextCount;

/**
 * The app's scanner manager. It connects the selected scanner, takes every code with its source
 * ("I"/"S" scanner, "C" camera, "K" keyed), looks it up in the dictionary database and answers the
 * screen registered with setScannerListener.
 */
public class CollectionDatabase implements IScannerManager {
	private static final String TAG = "CollectionDatabase";
	/** Outlet type code of a store and the UPCDATA column holding the UPC's attribute there. */
	private static final String[][] OUTLET_ATTRIBUTES = {
			{"G", "Grocery_Outlet_Attribute"}, {"M", "Mass_Outlet_Attribute"}, {"D", "Drug_Outlet_Attribute"},
			{"C", "Conv_Outlet_Attribute"}, {"B", "Club_Outlet_Attribute"}, {"L", "Liquor_Outlet_Attribute"},
			{"W", "Walmart_Outlet_Attribute"}, {"Do", "Dollar_Outlet_Attribute"}};
	private static CollectionDatabase instance;

	private final Context context;
	private ScannerListener listener;
	/** A result that came while no screen listened; handed to the next listener. */
	private Runnable pendingScan;
	private ScannerConfigFactory.BluetoothScannerConfig scannerConfig;
	private ScannerConfigFactory.CameraScannerConfig cameraConfig;
	CaptureScreen captureScreen;

	private CollectionDatabase(Context context) {
		this.context = context;
	}

	public static synchronized CollectionDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new CollectionDatabase(context.getApplicationContext());
		}
		return instance;
	}

	public void setScannerListener(ScannerListener listener) {
		this.listener = listener;
		ScanApiHelper.getInstance().setListener(listener);
		if (listener != null && pendingScan != null) {
			Runnable scan = pendingScan;
			pendingScan = null;
			scan.run();
		}
	}

	/** Clears the listener when it is still the given screen (a screen opened since may listen already). */
	public void removeScannerListener(ScannerListener listener) {
		if (this.listener == listener) {
			setScannerListener(null);
		}
	}

	public void setPendingScan(Runnable scan) {
		pendingScan = scan;
	}

	/** The connected Bluetooth scanner's status, null while none is connected. */
	public ScanStatus getConnectedScanner() {
		return ScanApiHelper.getInstance().getStatus();
	}

	/**
	 * A Bluetooth config opens the scanner link at its address; a camera config is kept for
	 * startScan; null closes the link.
	 */
	public void connectScanner(ScannerConfigFactory.ScannerConfig config) {
		if (config instanceof ScannerConfigFactory.BluetoothScannerConfig) {
			scannerConfig = (ScannerConfigFactory.BluetoothScannerConfig) config;
			ScanApiHelper.getInstance().setListener(listener);
			ScanApiHelper.getInstance().open(scannerConfig, context);
		} else if (config instanceof ScannerConfigFactory.CameraScannerConfig) {
			cameraConfig = (ScannerConfigFactory.CameraScannerConfig) config;
		} else {
			closeScanner();
		}
	}

	public void reconnect() {
		if (scannerConfig != null) {
			connectScanner(scannerConfig);
		}
	}

	/** The scanner selection changed: the current link is closed, screens connect the new one. */
	public void refresh() {
		closeScanner();
	}

	/** Logout: the scanner link is closed and no screen listens any more. */
	public void close() {
		closeScanner();
		listener = null;
		pendingScan = null;
	}

	private void closeScanner() {
		ScanApiHelper.getInstance().close();
		scannerConfig = null;
		closeCapture();
	}

	private void closeCapture() {
		if (captureScreen != null) {
			captureScreen.close();
			captureScreen = null;
		}
	}

	/**
	 * A screen chose its camera scan (saved index: 0 = vision scan, else the capture screen): a
	 * capture screen still open from before is closed.
	 */
	public void setScanTypeIndex(int scanTypeIndex) {
		closeCapture();
	}

	/**
	 * Opens the capture screen of the last camera config over its activity; RE_SCAN keeps it
	 * reading after a code, other scan types close it after the first.
	 */
	public void startScan(ScanType scanType) {
		closeCapture();
		if (cameraConfig != null && cameraConfig.getActivity() != null) {
			captureScreen = new CaptureScreen(this, cameraConfig, scanType);
		}
	}

	public void submitCode(String code, String source) {
		submitBarcode(code, source, false, false);
	}

	public void submitBarcode(String code, String source, boolean rawCode, boolean keepScanning) {
		submitScan(code, source, rawCode, keepScanning, false);
	}

	/**
	 * A raw code (not a UPC) is taken as it is. Any other code must be a number; it is looked up in
	 * the dictionary and reported with its description, or with R.string.unrecognized_upc when the
	 * dictionary lacks it.
	 */
	public void submitScan(String code, String source, boolean rawCode, boolean keepScanning, boolean proMode) {
		Log.i(TAG, "code " + code + " from " + source);
		final String upc = code == null ? "" : code.trim();
		if (rawCode) {
			report(true, upc, upc);
		} else if (upc.length() == 0 || !upc.matches("[0-9]+")) {
			report(false, context.getString(R.string.invalid_upc), upc);
		} else {
			report(true, lookupUpc(upc, null).description, upc);
		}
	}

	private void report(final boolean valid, final String message, final String upc) {
		Runnable result = new Runnable() {
			@Override
			public void run() {
				listener.onLookupResult(valid, message, upc);
			}
		};
		if (listener != null) {
			result.run();
		} else {
			pendingScan = result;
		}
	}

	/**
	 * The UPC's dictionary description and its attribute for the outlet type (a store's
	 * Outlet_Type code); attribute 0 for an unknown outlet type or UPC.
	 */
	public TextCount lookupUpc(String upc, String outletType) {
		TextCount result = new TextCount();
		result.upc = upc;
		result.description = context.getString(R.string.unrecognized_upc);
		String attributeColumn = "0";
		for (String[] outlet : OUTLET_ATTRIBUTES) {
			if (outlet[0].equals(outletType)) {
				attributeColumn = outlet[1];
			}
		}
		Cursor cursor = null;
		try {
			SQLiteDatabase dictDb = DatabaseManager.getInstance().getDictDb();
			cursor = dictDb.rawQuery("SELECT Description, " + attributeColumn + " FROM UPCDATA WHERE UPC_Number = ?",
					new String[]{upc});
			if (cursor.moveToFirst()) {
				result.description = cursor.getString(0);
				result.attributeType = cursor.getInt(1);
			}
		} catch (Exception e) {
			Log.e(TAG, "UPC lookup failed: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/** The text as a QR code (the device id on the more-options screen). */
	public Bitmap getQrCodeBitmap(String text) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
			Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.RGB_565);
			for (int x = 0; x < matrix.getWidth(); x++) {
				for (int y = 0; y < matrix.getHeight(); y++) {
					bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
			return bitmap;
		} catch (WriterException e) {
			Log.e(TAG, "QR code failed: " + e.getMessage());
			return null;
		}
	}
}
