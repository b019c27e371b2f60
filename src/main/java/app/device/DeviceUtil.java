/*
 * Gathers device and app facts for the rest of the program: an Android release label, the model
 * and a short info line, connectivity state, a stable device id and installed version codes.
 * getDeviceId joins two sources: a random id kept through PrefsUtil under PREF_UNIQUE_ID and, when
 * StorageManager.isApkCheckRequired allows it, a 15-digit number read from the first .ini file in
 * an MCSettings folder on external storage. The unique id and the crypto variant are static,
 * process-wide state, and the crypto variant lives only in memory. Reachability is tested by a
 * host name lookup whose wait is bounded by a timeout on a one-shot executor.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

import androidx.core.content.pm.PackageInfoCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Utility functions
 */
public class DeviceUtil {

	/**
	 * Accepts names that end with the suffix as given or fully upper-cased, so "ini" matches
	 * "a.ini" and "a.INI" but not "a.Ini"; the suffix carries no dot, so "a.xini" also matches.
	 */
	public static class ExtensionFilter implements FilenameFilter {

		private String suffix;

		public ExtensionFilter(String suffix) {
			this.suffix = suffix;
		}

		public boolean accept(File dir, String name) {
			return (name.endsWith(suffix) || name.endsWith(suffix
					.toUpperCase()));
		}
	}

	/**
	 * Kept only in memory. It is 0 on each process start until setCryptoVariant is called.
	 */
	private static int cryptoVariant;

	/**
	 * Picks the label by indexing the table at API-1, so API 1 reads the first entry and API 29
	 * the last; for example API 23 reads index 22, "MARSHMALLOW". Any level above 29 returns
	 * UNKNOWN_VERSION.
	 */
	public static String getAndroidVersionName() {
		String[] ANDROID_VERSIONS = new String[]{
				"ANDROID BASE",
				"ANDROID BASE 1.1",
				"CUPCAKE",
				"DONUT",
				"ECLAIR",
				"ECLAIR",
				"ECLAIR",
				"FROYO",
				"GINGERBREAD",
				"GINGERBREAD",
				"HONEYCOMB",
				"HONEYCOMB",
				"HONEYCOMB",
				"ICS",
				"ICS_MR1",
				"JELLYBEAN",
				"JELLY_BEAN",
				"JELLY_BEAN",
				"KITKAT",
				"KITKAT",
				"LOLLIPOP",
				"LOLLIPOP",
				"MARSHMALLOW",
				"NOUGAT",
				"NOUGAT",
				"OREO",
				"OREO",
				"PIE",
				"Q"
		};
		final int API = Build.VERSION.SDK_INT;
		if (API <= 29) {
			return ANDROID_VERSIONS[API-1];
		} else {
			return "UNKNOWN_VERSION";
		}
	}

	/**
	 * Returns the bare file name, not the full path, of the first match File.list gives, or ""
	 * when the folder is not a directory, cannot be listed or holds no match; callers test
	 * length() and prepend the folder themselves. File.list has no fixed order, so with several
	 * matches the one returned is not fixed.
	 */
	public static String findFileBySuffix(File match, String suffix) {
		String filePath = "";
		FilenameFilter finder = new ExtensionFilter(suffix);
		if (!match.isDirectory())
			System.out.println("Not a folder");
		else {
			String all[] = match.list(finder);
			if (all == null || all.length == 0) {
				System.out.println("no files end with : " + suffix);
			} else if (all.length > 0) {
				filePath = all[0];
			}
		}
		return filePath;
	} 
	
	/**
	 * Reads this app's versionName from the package manager; a failed package lookup leaves the
	 * result as "".
	 */
	private static String getAppVersionName(Context ctx) {
		String version = "";
		try {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			@SuppressWarnings("unused")
			int appVersionCode = pInfo.versionCode;
			version = pInfo.versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	/**
	 * In-memory copy of the persisted id; null until getUniqueId first runs in this process.
	 */
	private static String uniqueId;
	private static final String logTag = "h";

	/**
	 * Synchronized so two first calls cannot each create and store a different UUID. Lookup order
	 * is the memory cache, then the stored PREF_UNIQUE_ID value, then a new random UUID that is
	 * written back with a synchronous commit, so the same id comes back after restarts until app
	 * data is cleared.
	 */
	public synchronized static String getUniqueId(Context ctx) {
		if (uniqueId == null) {
			uniqueId = PrefsUtil.getString2(ctx,null, "PREF_UNIQUE_ID");
			if (uniqueId == null) {
				uniqueId = UUID.randomUUID().toString();
				PrefsUtil.putString(ctx, uniqueId, "PREF_UNIQUE_ID");
			}
		}
		return uniqueId;
	}

	/**
	 * Starts from the stored unique id and replaces it only with a 15-character value read from
	 * the settings file. Any exception while checking or reading is swallowed, so every failure
	 * falls back to the unique id.
	 */
	public static String getDeviceId(Context ctx) {
		String deviceId = getUniqueId(ctx);
		String imeiId = null;
		try {
			// Below API 29 this is true only while the configured check week has not been reached
			// and the MCSettings folder exists; from API 29 on it is false and no file is read.
			boolean mcDefined = StorageManager.getInstance().isApkCheckRequired();
			if (mcDefined) {
				String path = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/MCSettings/";
				String deviceConfigFilePath = DeviceUtil.findFileBySuffix(
						new File(path), "ini");
				// An empty name means no .ini file was found, so nothing is read.
				if (deviceConfigFilePath.length() > 0) {
					deviceConfigFilePath = path + deviceConfigFilePath;
					imeiId = readImeiFromFile(deviceConfigFilePath, ctx);
				}
			}
		} catch (Exception e) {
			// ignore exception
		}

		Log.e(logTag, "imeiId : " + imeiId);
		Log.e(logTag, "deviceId : " + deviceId);

		// readImeiFromFile returns either null or a 15-digit string, so here the length test
		// chiefly separates the null case.
		if (imeiId != null && imeiId.length() == 15) {
			// if imei id is valid then use it
			deviceId = imeiId;
		}

		return deviceId;
	}

	/**
	 * Returns Build.SERIAL; the context argument is not read.
	 */
	public static String getSerialNumber(Context ctx) {
		return Build.SERIAL;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * Builds "model | release | appVersion", with the model cut to its first 15 characters; a
	 * 20-character model keeps only 15.
	 */
	public static String getDeviceInfo(Context ctx) {

		String model = getDeviceModel();
		if (model.length() > 15) {
			model = model.substring(0, 15);
		}
		String info = "";
		info = model + " | " + Build.VERSION.RELEASE + " | "
				+ getAppVersionName(ctx);

		return info;
	}

	/**
	 * True only when the active network is of mobile type and in CONNECTED state; no active
	 * network gives false. Only the active network is tested, so a connected mobile link behind an
	 * active Wi-Fi network gives false.
	 */
	public static boolean isMobileConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_MOBILE
				&& netInfo.getState() == NetworkInfo.State.CONNECTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same test as isMobileConnected, applied to the Wi-Fi type.
	 */
	public static boolean isWifiConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI
				&& netInfo.getState() == NetworkInfo.State.CONNECTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Joins all lines with single spaces, splits on spaces and returns the first word that is
	 * exactly 15 characters and all digits, or null when none is found or the file cannot be read.
	 * The context argument is not read.
	 */
	public static String readImeiFromFile(String file, Context ctx) {
		File path = new File(file);
		String readString = "";
		StringBuilder stringBuilder = new StringBuilder();

		String strLine;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(path));
			while ((strLine = br.readLine()) != null) {
				// The trailing space per line keeps the last word of one line apart from the first
				// word of the next after the split.
				stringBuilder.append(strLine + " ");
			}

			br.close();
		} catch (IOException e) {
			Log.e(logTag, "Error occured while reading text file!!");
		} finally {
			// The second close in finally covers the path where readLine threw before the close
			// inside the try.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}

		readString = stringBuilder.toString();
		@SuppressWarnings("unused")
		String[] wordarray = readString.split(" ");
		for (int i = 0; i < wordarray.length; i++) {

			// blank lines and repeated spaces leave empty words
			if (wordarray[i].isEmpty()) {
				continue;
			}
			@SuppressWarnings("unused")
			char ch = wordarray[i].charAt(0);
			// For example "IMEI=356938035643809" is 20 characters and is skipped, while
			// "356938035643809" standing alone is returned.
			if (wordarray[i].length() == 15) {
				if (wordarray[i].matches("[0-9]+")) {
					String val = wordarray[i];
					return val;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the installed version code of the named package as a long through PackageInfoCompat,
	 * or -1 when that package is not installed.
	 */
	public static long getGmsVersionCode(Context ctx) {
		long versionCode = -1;
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo gmsPacakgeInfo = pm.getPackageInfo(
					"com.google.android.gms", 0);
			versionCode = PackageInfoCompat.getLongVersionCode(gmsPacakgeInfo);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Runs the host name lookup on a fresh single-thread executor so the wait can be bounded by
	 * timeOut milliseconds. True only when a non-null address arrives in time; a timeout,
	 * interrupt or lookup failure gives false. A resolved name shows name resolution works, not
	 * that a connection can be opened.
	 */
	private static boolean isInternetReachable(int timeOut) {
		{
			InetAddress address = null;
			try {
				ExecutorService newSingleThreadExecutor = Executors
						.newSingleThreadExecutor();
				Future<InetAddress> future = newSingleThreadExecutor
						.submit(new Callable<InetAddress>() {
							public InetAddress call() {
								try {
									return InetAddress.getByName("google.com");
								} catch (UnknownHostException e) {
								}

								return null;
							}
						});
				// shutdown lets the submitted lookup finish but takes no further tasks, so the
				// worker thread ends once the lookup returns.
				newSingleThreadExecutor.shutdown();

				address = future.get(timeOut, TimeUnit.MILLISECONDS);

				future.cancel(true);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			}

			if (address != null && !String.valueOf(address).equals("")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes one INFO log entry saying whether the default time zone uses daylight saving and, if
	 * it does, whether the current moment falls inside it.
	 */
	public static void logDaylightSaving(Context context) { 
		TimeZone tz = TimeZone.getDefault();
		if(tz.useDaylightTime()){
			if(tz.inDaylightTime(new Date())){
				LogUtil.logAppMessage(
						context,
						"",
						"Day Light saving time is applicable",
						" DST ON",
						ILogManager.LogCategory.INFO);
			} else{
				LogUtil.logAppMessage(
						context,
						"",
						"Day Light saving time is applicable",
						" DST OFF, So we will add 1 hour to get the iri week count",
						ILogManager.LogCategory.INFO);
			}
		} else{
			LogUtil.logAppMessage(
					context,
					"",
					"Day Light saving time is not applicable",
					" DST not applicable",
					ILogManager.LogCategory.INFO);
		}
	}

	/**
	 * Exact, case-sensitive match of Build.MODEL against the listed model strings.
	 */
	public static boolean isSamsungModelA() {
		List<String> modelList = new ArrayList<String>();
		modelList.add("SM-G7105");
		modelList.add("SM-G7100");
		modelList.add("SM-G7102");
		modelList.add("SM-G7108V");
		modelList.add("SM-G710K");
		String deviceModel = DeviceUtil.getDeviceModel();
		return modelList.contains(deviceModel);
	}

	/**
	 * Same exact-match test; each code is listed both bare and with a prefix, so either reported
	 * form matches, and repeated entries do not change the result.
	 */
	public static boolean isSamsungModelB() {
		List<String> modelList = new ArrayList<String>();
		modelList.add("SM-J320FN");
		modelList.add("SM-J320F");
		modelList.add("SM-J320DD");
		modelList.add("SM-J320F");
		modelList.add("SM-J320A");
		modelList.add("SM-J320P");
		modelList.add("SM-J320M");
		modelList.add("SM-J320P");
		modelList.add("SM-J320G");

		modelList.add("SAMSUNG-SM-J320FN");
		modelList.add("SAMSUNG-SM-J320F");
		modelList.add("SAMSUNG-SM-J320DD");
		modelList.add("SAMSUNG-SM-J320F");
		modelList.add("SAMSUNG-SM-J320A");
		modelList.add("SAMSUNG-SM-J320P");
		modelList.add("SAMSUNG-SM-J320M");
		modelList.add("SAMSUNG-SM-J320P");
		modelList.add("SAMSUNG-SM-J320G");

		String deviceModel = DeviceUtil.getDeviceModel();
		return modelList.contains(deviceModel);
	}
	
	/**
	 * Fixes the lookup timeout at 1500 ms; the context argument is not read, and any unchecked
	 * exception becomes false.
	 */
	public static boolean checkInternet(Context context) {
		try {
			return isInternetReachable(1500);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static int getCryptoVariant() {
		return cryptoVariant;
	}

	public static void setCryptoVariant(int cryptoVariant) {
		DeviceUtil.cryptoVariant = cryptoVariant;
	}

}
