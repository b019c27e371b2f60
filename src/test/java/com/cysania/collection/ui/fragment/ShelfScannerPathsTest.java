/*
 * Checks the three scanner routes by which a barcode reaches the shelf collection screen: the
 * built-in reader, a Bluetooth serial scanner and a Bluetooth scanner driven through the scanner
 * SDK. setUp opens the task, places the collector at a detail section and leaves one dictionary
 * row for the UPC. Each test selects a scanner through the settings before start(), because the
 * screen connects to the scanner selected when it starts. Success is always one saved row for the
 * UPC at aisle 3, shelf 1. The serial test polls with short sleeps and looper drains, because the
 * connection and the read run off the main thread.
 */
package com.cysania.collection.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.os.ParcelUuid;

import com.cysania.collection.application.BluetoothScannerReceiver;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.barcode.btscan.SerialService;
import com.cysania.collection.framework.scan.IScannerManager;
import com.cysania.collection.framework.settings.ISettingsManager;
import com.cysania.collection.framework.settings.ScannerSettings;
import com.cysania.collection.framework.settings.SettingsFactory;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.ui.activities.IRIShelfCollectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

import app.camera.BarcodeHelper;
import app.db.DatabaseManager;

/**
 * A barcode read by a device scanner reaches the shelf collection screen through the scanner
 * hub, is looked up in the dictionary and saved at the current shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfScannerPathsTest {
	/**
	 * The keyed form, with its leading zero; it is counted as 12345678905.
	 */
	private static final String UPC = "012345678905";

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(IRIApplication.permissions.toArray(new String[0]));
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		// Clears the shadow's device state so devices from an earlier test do not linger.
		ShadowBluetoothDevice.reset();
		ShelfTask.open(app);
		ShelfTask.atSection(app, 11930);
		// Leaves the dictionary with exactly one row, the UPC the tests scan, so the lookup finds
		// it.
		DatabaseManager.getInstance().getDictDb().execSQL("DELETE FROM UPCDATA");
		DatabaseManager.getInstance().getDictDb().execSQL(
				"INSERT INTO UPCDATA (UPC_Number, Description, Walmart_Outlet_Attribute) VALUES (12345678905, 'COLA 12OZ', 1)");
	}

	private void select(IScannerManager.ScannerType type, String name) {
		ScannerSettings scanner = (ScannerSettings) SettingsFactory.getSettings(ISettingsManager.SettingsType.SCANNER);
		scanner.setType(type);
		scanner.setName(name);
		// pairScanner uses the same address for its remote device, so the selection points at the
		// paired scanner.
		scanner.setAddress("00:11:22:33:44:55");
		SettingsManager.getInstance().setScannerSelection(scanner, app, false);
	}

	private IRIShelfCollectionActivity start() {
		IRIShelfCollectionActivity activity = Robolectric
				.buildActivity(IRIShelfCollectionActivity.class, ShelfTask.intent(app, IRIShelfCollectionActivity.class))
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Rows saved for the UPC at aisle 3, shelf 1 (none while the task's collection table is not created yet). */
	private static int saved() {
		// The collection table is dropped by ShelfTask.open and comes into being only with the
		// first save, so the query can fail before that.
		try {
			return ShelfTask.count("SELECT COUNT(*) FROM IC00" + ShelfTask.TASK + " WHERE UPC_NUMBER = ? AND AISLE = 3 AND SHELF = 1",
					"12345678905");
		} catch (SQLiteException noTableYet) {
			// A missing table counts as zero rows, which lets the polling loop in the serial test
			// keep waiting instead of failing.
			return 0;
		}
	}

	@Test
	public void builtInReaderScanIsSaved() {
		select(IScannerManager.ScannerType.INTERNAL_SCANNER, "internal");
		IRIShelfCollectionActivity activity = start();

		// Hands the UPC to the reader as if the built-in reader had decoded it.
		BarcodeHelper.getReader(activity).trigger(UPC);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, saved());
	}

	/** A paired serial (SPP) scanner, selected as the Bluetooth scanner; the system binds the serial service. */
	private BluetoothDevice pairScanner() {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("RS5100");
		// Advertising the serial port profile UUID marks the device as a serial scanner.
		shadowOf(device).setUuids(new ParcelUuid[] {new ParcelUuid(BluetoothScannerReceiver.SPP_UUID)});
		// The scanner must be among the bonded devices to be found as paired.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
		select(IScannerManager.ScannerType.BLUETOOTH_SCANNER, "RS5100");
		// Bind requests for SerialService receive the binder of a real service instance, so
		// binding succeeds.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SerialService.class),
				Robolectric.setupService(SerialService.class).onBind(null));
		return device;
	}

	@Test
	public void bluetoothSerialScannerScanIsSaved() throws Exception {
		BluetoothDevice device = pairScanner();
		// The loop below waits until this socket reports connected before feeding data into it.
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(BluetoothScannerReceiver.SPP_UUID);
		start();
		// Connecting happens off the main thread, so the test polls for at most ten seconds,
		// sleeping briefly and draining the main looper on each pass.
		long end = System.currentTimeMillis() + 10000;
		while (!socket.isConnected() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		// The barcode is sent as one line ending in CR LF, as the scanner would write it over the
		// serial link.
		shadowOf(socket).getInputStreamFeeder().write((UPC + "\r\n").getBytes());
		end = System.currentTimeMillis() + 10000;
		// The read and the save also complete asynchronously, so the test polls again until a row
		// appears or the time is up.
		while (saved() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(1, saved());
	}

	@Test
	public void bluetoothSdkScannerScanIsSaved() {
		pairScanner();
		IRIShelfCollectionActivity activity = start();

		activity.executeScannerCommand(1);
		shadowOf(Looper.getMainLooper()).idle();
		// On the SDK route the barcode arrives through IRIApplication.scannerSdk rather than the
		// serial socket.
		IRIApplication.scannerSdk.scan(1, UPC);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, saved());
	}
}
