package com.cysania.collection.barcode.btscan;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

import app.bluetooth.scan.ScanListener;

/**
 * Holds the serial (SPP) link to a Bluetooth scanner. The scanner sends each code as a line; every
 * line read is handed to the attached ScanListener on the main thread: onScanFinished when the
 * link is up, onPairedDeviceFound per code, onScanError when connecting fails, onConnectError
 * when the link is lost.
 */
public class SerialService extends Service {
	public class SerialBinder extends Binder {
		public SerialService getService() {
			return SerialService.this;
		}
	}

	private final IBinder binder = new SerialBinder();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();
	private ScanListener listener;
	private BtConnectThread link;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		disconnect();
		super.onDestroy();
	}

	public void attach(ScanListener listener) {
		this.listener = listener;
	}

	/** Drops any current link and opens the given one. */
	public void connect(BtConnectThread link) {
		disconnect();
		this.link = link;
		link.open(this);
	}

	public void disconnect() {
		if (link != null) {
			link.close();
			link = null;
		}
		line.reset();
	}

	void onConnect(final BtConnectThread from) {
		post(from, new Runnable() {
			@Override
			public void run() {
				listener.onScanFinished();
			}
		});
	}

	void onConnectFailed(final BtConnectThread from, final Exception error) {
		post(from, new Runnable() {
			@Override
			public void run() {
				listener.onScanError(error);
			}
		});
	}

	void onLinkLost(final BtConnectThread from, final Exception error) {
		post(from, new Runnable() {
			@Override
			public void run() {
				listener.onConnectError(error);
			}
		});
	}

	/** Bytes as read from the link: each CR- or LF-ended, non-empty line is one code. */
	synchronized void onRead(BtConnectThread from, byte[] data, int length) {
		for (int i = 0; i < length; i++) {
			if (data[i] == '\r' || data[i] == '\n') {
				final String code = line.toString().trim();
				line.reset();
				if (code.length() > 0) {
					post(from, new Runnable() {
						@Override
						public void run() {
							listener.onPairedDeviceFound(code);
						}
					});
				}
			} else {
				line.write(data[i]);
			}
		}
	}

	/** Events of a link that was dropped meanwhile, or with no listener attached, are discarded. */
	private void post(final BtConnectThread from, final Runnable event) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (from == link && listener != null) {
					event.run();
				}
			}
		});
	}
}
