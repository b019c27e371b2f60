/*
 * Tests SerialService with Robolectric's shadow Bluetooth device and socket. setUp grants the
 * connect and scan permissions, resets the shadow device state, and creates an RFCOMM socket for
 * the device before any connect; the tests write scanner bytes into that socket's input stream
 * feeder. The listener attached to the service turns each callback into a label in events, and
 * awaitEvents polls until enough labels arrive.
 */
package com.cysania.collection.barcode.btscan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.cysania.collection.application.BluetoothScannerReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.bluetooth.scan.ScanListener;

/**
 * The serial link to a Bluetooth scanner: connect, the codes read line by line, and its failures,
 * as the ScanListener (ScreenFragment) hears them.
 */
@RunWith(RobolectricTestRunner.class)
public class SerialServiceTest {
	/**
	 * Labels: onScanFinished adds "connected", onPairedDeviceFound adds the code, onConnectError
	 * adds "lost" and onScanError adds "failed"; assertions compare the whole list as text.
	 */
	private final List<String> events = new ArrayList<String>();
	private final ScanListener screen = new ScanListener() {
		@Override
		public void onScanFinished() {
			events.add("connected");
		}

		@Override
		public void onPairedDeviceFound(String code) {
			events.add(code);
		}

		@Override
		public void onConnectError(Exception error) {
			events.add("lost");
		}

		@Override
		public void onScanError(Exception error) {
			events.add("failed");
		}
	};
	private SerialService service;
	private BluetoothDevice device;
	private BluetoothSocket socket;

	@Before
	public void setUp() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		// Reset clears shadow device state left by an earlier test before the socket is created.
		ShadowBluetoothDevice.reset();
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		socket = device.createRfcommSocketToServiceRecord(BluetoothScannerReceiver.SPP_UUID);
		service = Robolectric.setupService(SerialService.class);
		service.attach(screen);
	}

	@After
	public void tearDown() {
		service.disconnect();
	}

	/**
	 * Polls for up to 10 seconds, idling the main looper every 20 ms so callbacks posted there
	 * run; on timeout it returns quietly and the next assertion fails.
	 */
	private void awaitEvents(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (events.size() < count && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void eachLineTheScannerSendsIsOneCode() throws Exception {
		service.connect(new BtConnectThread(RuntimeEnvironment.getApplication(), device));
		awaitEvents(1);
		OutputStream scanner = shadowOf(socket).getInputStreamFeeder();
		// One code arrives whole, and a second is split across two writes and ends with \n. The
		// final empty \r\n line yields no event, and \r never becomes part of a code.
		scanner.write("012345678905\r\n0498".getBytes());
		scanner.flush();
		scanner.write("76543210\n\r\n".getBytes());
		scanner.flush();
		awaitEvents(3);

		assertEquals("[connected, 012345678905, 049876543210]", events.toString());
	}

	@Test
	public void failedConnectAndLostLinkAreReported() throws Exception {
		// A closed socket cannot connect.
		socket.close();
		service.connect(new BtConnectThread(RuntimeEnvironment.getApplication(), device));
		awaitEvents(1);
		// A connect that fails reaches the listener as onScanError.
		assertEquals("[failed]", events.toString());

		events.clear();
		// The shadow state is reset and a fresh socket is created, since the closed one cannot be
		// reused.
		ShadowBluetoothDevice.reset();
		socket = device.createRfcommSocketToServiceRecord(BluetoothScannerReceiver.SPP_UUID);
		service.connect(new BtConnectThread(RuntimeEnvironment.getApplication(), device));
		awaitEvents(1);
		// Closing the feeder ends the input stream, which is reported as a lost link after
		// "connected".
		shadowOf(socket).getInputStreamFeeder().close();
		awaitEvents(2);
		assertEquals("[connected, lost]", events.toString());
	}
}
