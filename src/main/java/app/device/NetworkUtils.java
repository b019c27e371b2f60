/*
 * Reports cellular and Wi-Fi signal strength as text labels and checks real internet reachability
 * by fetching a fixed URL on an AsyncTask. The check methods store the caller's ConnectionCallback
 * in a static field, start a ConnectivityCheckTask and return at once. The task probes the URL in
 * the background, then hands its result on the main thread to whatever callback that field holds
 * at that moment. Starting a second check before the first completes therefore sends both results
 * to the second callback.
 */
package app.device;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.NetworkOnMainThreadException;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

public class NetworkUtils {
    /**
     * Shared by every check and overwritten on each checkGoogleAccess or checkBingAccess call.
     */
    private static ConnectionCallback callback;
    private static String logTag = "NetworkUtils";

    public static String getMobileSignalStrength(Context context) {
        String result = "";
        Log.d(logTag, "checkMobileSignalStrength");
        try {
            // "phone" is the telephony service name; getAllCellInfo can return null, or throw
            // SecurityException without location permission, and both cases give an empty string.
            List<CellInfo> list = ((TelephonyManager) context.getSystemService("phone")).getAllCellInfo();
            if (list == null) {
                return "";
            }
            if (list.size() == 0) {
                return "";
            }
            result = "";
            for (int index = 0; index < list.size(); index++) {
                // Only registered cells count, and each recognised one overwrites result, so the
                // last registered GSM, LTE or CDMA cell in list order decides the label; other
                // cell types leave it unchanged.
                if (list.get(index).isRegistered()) {
                    if (list.get(index) instanceof CellInfoGsm) {
                        Log.d(logTag, "CellInfoGsm");
                        CellSignalStrengthGsm cellSignalStrength = ((CellInfoGsm) list.get(index)).getCellSignalStrength();
                        cellSignalStrength.getDbm();
                        // getLevel() is the platform's 0 to 4 bucket, turned into text by
                        // getSignalStrengthLabel.
                        result = getSignalStrengthLabel(cellSignalStrength.getLevel());
                    } else if (list.get(index) instanceof CellInfoLte) {
                        Log.d(logTag, "CellInfoLte");
                        CellSignalStrengthLte cellSignalStrength2 = ((CellInfoLte) list.get(index)).getCellSignalStrength();
                        cellSignalStrength2.getDbm();
                        result = getSignalStrengthLabel(cellSignalStrength2.getLevel());
                        Log.d(logTag, "DBM: " + cellSignalStrength2.getDbm());
                        Log.d(logTag, "Level: " + cellSignalStrength2.getLevel());
                    } else if (list.get(index) instanceof CellInfoCdma) {
                        Log.d(logTag, "CellInfoCdma");
                        CellSignalStrengthCdma cellSignalStrength3 = ((CellInfoCdma) list.get(index)).getCellSignalStrength();
                        cellSignalStrength3.getDbm();
                        result = getSignalStrengthLabel(cellSignalStrength3.getLevel());
                    }
                }
            }
            Log.d(logTag, "result: " + result);
        } catch (SecurityException ignored) {
            return "";
        } catch (Exception e) {
            // Other failures are logged, and the label found so far is returned.
            Log.e(logTag, "Exception in  checkMobileSignalStrength " + e.getMessage());
        } catch (Throwable th) {
            Log.e(logTag, "Exception in  checkMobileSignalStrength " + th.getMessage());
        }
        return result;
    }

    public static String getWifiSignalStrength(Context context) {
        Log.d(logTag, "checkWifiSignalStrength");
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
            // Scan results are only logged; the label comes from the RSSI of the currently
            // connected network.
            for (ScanResult scanResult : wifiManager.getScanResults()) {
                Log.d(logTag, "Level is " + WifiManager.calculateSignalLevel(scanResult.level, 5) + " out of 5");
            }
            int rssi = wifiManager.getConnectionInfo().getRssi();
            int calculateSignalLevel = WifiManager.calculateSignalLevel(rssi, 5);
            Log.d(logTag, "rssi is " + rssi);
            Log.d(logTag, "Level is " + calculateSignalLevel + " out of 5");
            // Bands are in dBm: -65 gives Good, -75 gives Low and -90 gives Poor, while a positive
            // value or anything below -100 gives No Signal. The 0 to 4 level above is only logged.
            if (rssi <= 0 && rssi >= -50) {
                Log.d(logTag, "BEST SIGNAL " + rssi);
                return "Best Signal Strength";
            } else if (rssi < -50 && rssi >= -70) {
                Log.d(logTag, "GOOD SIGNAL " + rssi);
                return "Good Signal Strength";
            } else if (rssi < -70 && rssi >= -80) {
                Log.d(logTag, "LOW SIGNAL " + rssi);
                return "Low Signal Strength";
            } else if (rssi < -80 && rssi >= -100) {
                Log.d(logTag, "WEAK SIGNAL " + rssi);
                return "Poor Signal Strength";
            } else {
                Log.d(logTag, "NO SIGNAL " + rssi);
                return "No Signal Strength";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Level 2 yields "Moderate" here, while the Wi-Fi method yields "Low" for its third band, so
     * callers comparing labels must accept both; 0 or any negative level gives No Signal.
     */
    private static String getSignalStrengthLabel(int level) {
        String label = null;
        try {
            if (level >= 4) {
                Log.d(logTag, "BEST SIGNAL " + level);
                label = "Best Signal Strength";
            } else if (level == 3) {
                Log.d(logTag, "GOOD SIGNAL " + level);
                label = "Good Signal Strength";
            } else if (level == 2) {
                Log.d(logTag, "LOW SIGNAL " + level);
                label = "Moderate Signal Strength";
            } else if (level == 1) {
                Log.d(logTag, "WEAK SIGNAL " + level);
                label = "Poor Signal Strength";
            } else {
                Log.d(logTag, "NO SIGNAL " + level);
                label = "No Signal Strength";
            }
        } catch (Exception ignored) {
        }
        return label;
    }

    public static boolean checkGoogleAccess(Context context, ConnectionCallback connectionCallback) {
        try {
            callback = connectionCallback;
            new ConnectivityCheckTask(context, "https://www.google.com/").execute(new String[0]);
            // The result arrives later through the callback; this return value is false whether or
            // not the task started.
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean checkBingAccess(Context context, ConnectionCallback connectionCallback) {
        try {
            callback = connectionCallback;
            new ConnectivityCheckTask(context, "https://www.bing.com/").execute(new String[0]);
            // As in checkGoogleAccess, the callback carries the result; this probe shows no
            // progress dialog.
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void showProgressDialog(Context context, ProgressDialog progressDialog) {
        try {
            // Non-cancelable, so the user waits for the probe; any failure to show the dialog is
            // printed and the check continues without it.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Probes one URL and passes the outcome to onPostExecute as "true" or "false", which
     * Boolean.valueOf turns back into a Boolean.
     */
    private static class ConnectivityCheckTask extends AsyncTask<String, Void, String> {
        private final Context context;
        private String url;
        private ProgressDialog progressDialog;

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        public ConnectivityCheckTask(Context context, String url) {
            this.context = context;
            this.url = url;
            this.progressDialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            // Only the checkGoogleAccess probe shows the blocking dialog.
            if (this.url.contentEquals("https://www.google.com/")) {
                NetworkUtils.showProgressDialog(this.context, this.progressDialog);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection httpURLConnection = null;
            boolean hasInternet = false;
            try {
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.context.getSystemService("connectivity")).getActiveNetworkInfo();
                // Type 1 is ConnectivityManager.TYPE_WIFI and 0 is TYPE_MOBILE; other network
                // types, or a network that is not connected, skip the request and report false.
                if (activeNetworkInfo != null && (activeNetworkInfo.getType() == 1 || activeNetworkInfo.getType() == 0)) {
                    if (activeNetworkInfo.isConnected()) {
                        Log.d("SyncHandlerThread", "WIFI IS CONNECTED");
                        try {
                            httpURLConnection = (HttpURLConnection) new URL(this.url).openConnection();
                            // Connection: close asks the server not to keep the socket alive, and
                            // disconnect() in finally releases it on every path.
                            httpURLConnection.setRequestProperty("User-Agent", "test");
                            httpURLConnection.setRequestProperty("Connection", "close");
                            // Connect and read timeouts of 10 seconds each; the values are in milliseconds.
                            httpURLConnection.setConnectTimeout(10000);
                            httpURLConnection.setReadTimeout(10000);
                            httpURLConnection.connect();
                            // Only status 200 counts; any other code, a timeout, an unknown host
                            // or another exception leaves hasInternet false.
                            if (httpURLConnection.getResponseCode() == 200) {
                                hasInternet = true;
                            }
                            if (hasInternet) {
                                Log.d("SyncHandlerThread", "WIFI HAS INTERNET");
                            } else {
                                Log.d("SyncHandlerThread", "WIFI DOESNT HAVE INTERNET");
                            }
                        } catch (NetworkOnMainThreadException e) {
                            e.printStackTrace();
                        } catch (UnknownHostException ignored) {
                            Log.d("SyncHandlerThread", "WIFI DOESNT HAVE INTERNET UNKNOWN HOST EXCEPTION");
                        } catch (Exception e) {
                            Log.d("SyncHandlerThread", "WIFI DOESNT HAVE INTERNET MAIN");
                            e.printStackTrace();
                        } finally {
                            if (httpURLConnection != null) {
                                httpURLConnection.disconnect();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return String.valueOf(hasInternet);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d(NetworkUtils.logTag, "result is: " + result);
            try {
                // Dismisses only a dialog that is showing, which happens only for the
                // checkGoogleAccess probe; a failure here is printed and the callback still runs.
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.url.contentEquals("https://www.bing.com/")) {
                // The second argument tells the callback which check ran: TRUE when the task came
                // from checkBingAccess, FALSE when it came from checkGoogleAccess.
                NetworkUtils.callback.onCheckComplete(Boolean.valueOf(result), Boolean.TRUE);
            } else {
                NetworkUtils.callback.onCheckComplete(Boolean.valueOf(result), Boolean.FALSE);
            }
        }
    }
}
