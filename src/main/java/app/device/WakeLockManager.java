/*
 * Holds one FULL_WAKE_LOCK for the whole process behind a lazily built singleton, passing acquire
 * and release straight to it. The context given to the first getInstance call builds the lock, and
 * contexts passed later are ignored.
 */
package app.device;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockManager {

	PowerManager powerManager;
	PowerManager.WakeLock wakeLock;

	// single wake lock shared by the whole process
	private static WakeLockManager instance = null;

	private WakeLockManager(Context context) {

		powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MyWakelockTag");
	}

	public static WakeLockManager getInstance(Context context) {
		if (instance == null) {
			synchronized (WakeLockManager.class) {
				if (instance == null) {
					instance = new WakeLockManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * The lock is reference-counted by default, so each acquire needs its own release, and a
	 * release with no hold throws RuntimeException.
	 */
	public void acquireWakeLock() {
		wakeLock.acquire();
	}

	public void releaseWakeLock() {
		wakeLock.release();
	}

}
