package network;

import android.util.Log;

/**
 * The app version the server offers (download/appVersion): versionCode, versionName, and whether an
 * answer was received.
 */
public class VersionCheckResult
{
	private final int versionCode;
	private final String versionName;
	private final boolean received;

	public VersionCheckResult(int versionCode, String versionName, boolean received)
	{
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.received = received;
	}

	public int getVersionCode()
	{
		return versionCode;
	}

	/**
	 * Logs the version that was received.
	 */
	public void load()
	{
		Log.i("VersionCheckResult", "Server app version " + versionCode + " (" + versionName + "), received: " + received);
	}
}
