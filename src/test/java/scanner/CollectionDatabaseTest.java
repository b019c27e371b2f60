/*
 * Tests the CollectionDatabase hub under Robolectric. Setup seeds the dictionary's UPCDATA table
 * with one row, fetches the hub and registers a listener that records each lookup result as
 * "valid|message|upc". Codes arrive by direct submission, through a Bluetooth scanner config whose
 * scan API is told a device read, and through a camera config fed drawn preview frames. The
 * assertions compare the recorded list's toString. tearDown closes the hub after each test.
 */
package scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cysania.collection.R;
import com.cysania.collection.framework.scan.IScannerManager;
import com.cysania.collection.framework.utils.ScanType;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.db.DatabaseManager;
import app.device.StorageManager;
import app.scanapi.ScanApiHelper;
import app.scanner.ScannerConfigFactory;

/**
 * A code reaches the screen's ScannerListener through the scanner hub, looked up in the
 * dictionary database.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionDatabaseTest {
	/**
	 * The row is inserted as the number 12345678905, yet this twelve-digit string still finds it,
	 * as the first test asserts.
	 */
	private static final String KNOWN_UPC = "012345678905";

	private Context context;
	private CollectionDatabase hub;
	/**
	 * Guarded by its own monitor: onLookupResult adds and notifies, and the Bluetooth test waits
	 * on it for a result that may come later.
	 */
	private final List<String> results = new ArrayList<String>();
	/**
	 * Released by onScannerReady; the Bluetooth test waits on it before asking for a scan.
	 */
	private final CountDownLatch ready = new CountDownLatch(1);

	/**
	 * Only lookup results and readiness are recorded; the other callbacks are ignored.
	 */
	private final ScannerListener screen = new ScannerListener() {
		@Override
		public void onLookupResult(boolean valid, String message, String upc) {
			synchronized (results) {
				results.add(valid + "|" + message + "|" + upc);
				results.notifyAll();
			}
		}

		@Override
		public void onScanResult(boolean valid, String message, String upc, boolean found) {
		}

		@Override
		public void onScannerError(IScannerManager.ScannerError error) {
		}

		@Override
		public void onScannerReady() {
			ready.countDown();
		}

		@Override
		public void onScannerPaired() {
		}
	};

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		StorageManager.getInstance().context = context;
		SQLiteDatabase dictDb = DatabaseManager.getInstance().getDictDb();
		// Emptying the table first leaves exactly one known row, so lookups do not depend on
		// earlier contents.
		dictDb.execSQL("DELETE FROM UPCDATA");
		// Grocery attribute 2 and Walmart attribute 3: lookups with "G" give 2, with "W" give 3,
		// and with any other letter such as "X" give 0.
		dictDb.execSQL("INSERT INTO UPCDATA (UPC_Number, Description, Grocery_Outlet_Attribute, Walmart_Outlet_Attribute)"
				+ " VALUES (12345678905, 'COLA 12OZ', 2, 3)");
		// The hub is fetched again for each test and closed in tearDown.
		hub = CollectionDatabase.getInstance(context);
		hub.setScannerListener(screen);
	}

	@After
	public void tearDown() {
		hub.close();
	}

	private String unrecognized() {
		return context.getString(R.string.unrecognized_upc);
	}

	@Test
	public void scannedCodeIsReportedWithItsDictionaryEntry() {
		hub.submitCode(KNOWN_UPC, "S");
		// An unknown code is still reported as valid, with the unrecognized-UPC text as its
		// message.
		hub.submitCode("99999", "S");

		// Both results are already present in submission order, so submitCode delivers before it
		// returns.
		assertEquals("[true|COLA 12OZ|" + KNOWN_UPC + ", true|" + unrecognized() + "|99999]", results.toString());
		assertEquals(3, hub.lookupUpc(KNOWN_UPC, "W").attributeType);
		assertEquals(2, hub.lookupUpc(KNOWN_UPC, "G").attributeType);
		assertEquals(0, hub.lookupUpc(KNOWN_UPC, "X").attributeType);
		assertEquals(unrecognized(), hub.lookupUpc("99999", "W").description);
	}

	@Test
	public void codeThatIsNoNumberIsRejectedUnlessTakenRaw() {
		// With these flags the non-numeric 12AB is reported invalid. The submitScan call, with its
		// flags, trims the spaces and reports AB-12 as both message and code.
		hub.submitBarcode("12AB", "K", false, true);
		hub.submitScan(" AB-12 ", "K", true, true, true);

		assertEquals("[false|" + context.getString(R.string.invalid_upc) + "|12AB, true|AB-12|AB-12]",
				results.toString());
	}

	@Test
	public void resultWithoutScreenWaitsForTheNextOneUnlessCleared() {
		// With no listener the result is held, then delivered as soon as a listener is set again.
		hub.setScannerListener(null);
		hub.submitCode(KNOWN_UPC, "I");
		hub.setScannerListener(screen);
		assertEquals("[true|COLA 12OZ|" + KNOWN_UPC + "]", results.toString());

		hub.setScannerListener(null);
		hub.submitCode(KNOWN_UPC, "I");
		// Clearing the pending scan drops the held result, so the count stays at one.
		hub.setPendingScan(null);
		hub.setScannerListener(screen);
		assertEquals(1, results.size());
	}

	@Test
	public void bluetoothScannerCodeReachesTheScreen() throws Exception {
		// The screen's handler takes the decoded code under "UPC" and submits it, as the
		// collection fragments' scan handlers do.
		ScannerConfigFactory.BluetoothScannerConfig config = (ScannerConfigFactory.BluetoothScannerConfig)
				ScannerConfigFactory.getInstance().createConfig(IScannerManager.ScannerType.BLUETOOTH_SCANNER);
		config.address = "00:11:22:33:44:55";
		config.name = "Collection";
		// Runs on the main looper and takes the decoded code from the message's "UPC" extra.
		config.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				hub.submitCode(msg.getData().getString("UPC"), "S");
			}
		});
		hub.connectScanner(config);

		// The scan must wait for readiness. deviceScan only queues an event for the API to hand
		// out later.
		assertTrue(ready.await(10, TimeUnit.SECONDS));
		ScanApiHelper.getInstance().getScanApi().deviceScan(KNOWN_UPC);
		synchronized (results) {
			// Waits up to ten seconds in 200 ms slices, re-checking after each wake-up from
			// notifyAll.
			long end = System.currentTimeMillis() + 10000;
			while (results.isEmpty() && System.currentTimeMillis() < end) {
				results.wait(200);
			}
		}
		assertEquals("[true|COLA 12OZ|" + KNOWN_UPC + "]", results.toString());
		// The scanner stays connected after delivering its code.
		assertNotNull(hub.getConnectedScanner());
	}

	@Test
	public void cameraCaptureReadsTheBarcodeInTheFrame() throws Exception {
		// The activity gives the camera config a context to inflate the scanner layout into.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ScannerConfigFactory.CameraScannerConfig config = (ScannerConfigFactory.CameraScannerConfig)
				ScannerConfigFactory.getInstance().createConfig(IScannerManager.ScannerType.DEVICE_CAMERA);
		config.layoutId = R.layout.scanner_layout;
		config.viewfinderId = R.id.viewfinder_view;
		config.previewId = R.id.preview_view;
		config.setContext(activity);
		hub.connectScanner(config);
		hub.startScan(ScanType.STOP_SCAN);

		SurfaceView preview = (SurfaceView) activity.findViewById(R.id.preview_view);
		// Robolectric's fake holder creates no surface by itself, so each registered callback is
		// told the surface exists.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		// The shadow of the camera the hub opened lets the test push preview frames by hand.
		ShadowCamera camera = shadowOf(hub.captureScreen.camera);
		Camera.Size size = hub.captureScreen.camera.getParameters().getPreviewSize();
		// A frame with no bars gives no result.
		camera.invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		assertTrue(results.isEmpty());

		// EAN-13 0012345678905 is UPC-A 012345678905.
		camera.invokePreviewCallback(frameShowing("001234567890", size));
		assertEquals("[true|COLA 12OZ|" + KNOWN_UPC + "]", results.toString());
		// A successful read releases the camera and removes the preview view from the activity.
		assertTrue(camera.isReleased());
		assertEquals(null, activity.findViewById(R.id.preview_view));
	}

	/** An NV21 preview frame whose luminance shows the EAN-13 barcode of the code across its middle. */
	private static byte[] frameShowing(String code, Camera.Size size) {
		// The bars are drawn three quarters of the frame wide and half its height.
		BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, size.width * 3 / 4, size.height / 2);
		// NV21 size is the luminance plane (width × height) plus half as much again for chroma;
		// 640×480 gives 307200 + 153600 = 460800 bytes. Only luminance is written here.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Offsets that centre the bars; with a width of 640 and bars 480 wide, the bars start at x
		// = 80.
		int left = (size.width - bars.getWidth()) / 2;
		int top = (size.height - bars.getHeight()) / 2;
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				int bx = x - left;
				int by = y - top;
				// Pixels outside the matrix stay white.
				boolean black = bx >= 0 && by >= 0 && bx < bars.getWidth() && by < bars.getHeight() && bars.get(bx, by);
				// Row-major luminance: 0 for a bar, 255 for the background.
				frame[y * size.width + x] = (byte) (black ? 0 : 255);
			}
		}
		return frame;
	}
}
