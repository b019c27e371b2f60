/*
 * Runs one scanner connection on its own thread. Open stores the SerialService and starts run,
 * which connects, reports onConnect and then passes each chunk read to onRead until close is
 * called or the stream ends. A connect failure is reported as onConnectFailed, a later failure as
 * onLinkLost.
 */
package com.cysania.collection.barcode.btscan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.cysania.collection.application.BluetoothScannerReceiver;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the RFCOMM (SPP) socket to a paired scanner and reads from it until closed, reporting to
 * the SerialService that opened it.
 */
public class BtConnectThread extends Thread {
	private final BluetoothDevice device;
	private SerialService service;
	private BluetoothSocket socket;
	/**
	 * Volatile so a close on another thread stops the read loop; a read blocked on the socket ends
	 * when close shuts the socket.
	 */
	private volatile boolean closed;

	public BtConnectThread(Context context, BluetoothDevice device) {
		this.device = device;
	}

	/**
	 * Call once only: start throws on a thread already started.
	 */
	void open(SerialService service) {
		this.service = service;
		start();
	}

	void close() {
		closed = true;
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException ignored) {
		}
	}

	@Override
	public void run() {
		InputStream in;
		try {
			socket = device.createRfcommSocketToServiceRecord(BluetoothScannerReceiver.SPP_UUID);
			socket.connect();
			in = socket.getInputStream();
		} catch (Exception e) {
			close();
			service.onConnectFailed(this, e);
			return;
		}
		service.onConnect(this);
		byte[] buffer = new byte[1024];
		try {
			int length;
			while (!closed && (length = in.read(buffer)) >= 0) {
				service.onRead(this, buffer, length);
			}
			if (!closed) {
				throw new IOException("Scanner closed the link");
			}
			close();
		} catch (IOException e) {
			// An IOException after close comes from shutting the socket, so it is not reported.
			if (!closed) {
				close();
				service.onLinkLost(this, e);
			}
		}
	}
}
