/*
 * Draws a status bar showing the clock, the battery icon and percentage, and a Wi-Fi signal icon.
 * It also shows store number, week number and notification text that other code pushes in through
 * the public setters. Views are found in onCreateView, and each setter does nothing while its view
 * is still null. onResume registers three broadcast receivers for time, network and battery
 * changes, and each receiver calls the matching update method. onStop unregisters them, and
 * onDestroy does so too if they are still registered. The receiversRegistered flag keeps each
 * register and unregister from happening twice.
 */
package com.cysania.collection.ui.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysania.collection.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StatusBarFragment extends Fragment {

    private View rootView = null;
    private TimeReceiver timeReceiver = null;
    private NetworkReceiver networkReceiver = null;
    private BatteryReceiver batteryReceiver = null;
    private ConnectivityManager connectivityManager;
    private WifiManager wifiManager;

    /**
     * calculateSignalLevel with 5 levels returns 0 to 4. updateNetworkIcon adds 1 so the result
     * lines up with the wifi_1 to wifi_5 icons.
     */
    private final int maxSignalLevel = 5;
    // Set the max signal level for validation

    private TextView timeTextView = null;
    private TextView batteryPercentageTextView = null;
    private TextView weekNumberTextView = null;
    private TextView notificationTextView = null;
    private TextView storeNumberTextView = null;
    private ImageView batteryLevelImageView = null;
    private ImageView wifiImageView = null;

    private final String timeFormat24 = "HH:mm";
    private final String timeFormat12 = "hh:mm aa";
    /**
     * Set in onResume and cleared in onStop, so receivers are registered once per resume and
     * released once.
     */
    private boolean receiversRegistered = false;

    /**
     * Invoked when battery is updated
     */
    private void updateBattery(Intent intent) {
        // set the status of the charging
        boolean charging;
        // A status of FULL also counts as charging, so a full device on power shows the charging
        // icon.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Integer division, so level 45 with scale 100 gives 45, and level 199 with scale 200
        // gives 99. A missing extra reads as -1, which gives a negative value and falls into the
        // lowest band.
        int percentage = (level * 100) / scale;

        // set the battery level
        if (percentage == 100) {
            Log.d("Status Bar fragment", "inside battery percentage");
            if (charging)
                batteryLevelImageView.setImageResource(R.drawable.battery_charge_100);
            else
                batteryLevelImageView.setImageResource(R.drawable.battery_full_green);
        } else if (percentage < 100 && percentage > 80) {
            if (charging)
                batteryLevelImageView.setImageResource(R.drawable.battery_charge_100);
            else
                batteryLevelImageView.setImageResource(R.drawable.battery_full_blue);
        } else if (percentage <= 80 && percentage > 60) {
            if (charging)
                batteryLevelImageView.setImageResource(R.drawable.battery_charge_80);
            else
                batteryLevelImageView.setImageResource(R.drawable.battery_80);
        } else if (percentage <= 60 && percentage > 40) {
            if (charging)
                batteryLevelImageView.setImageResource(R.drawable.battery_charge_60);
            else
                batteryLevelImageView.setImageResource(R.drawable.battery_60);
        } else if (percentage <= 40 && percentage > 20) {
            if (charging)
                batteryLevelImageView.setImageResource(R.drawable.battery_charge_40);
            else
                batteryLevelImageView.setImageResource(R.drawable.battery_40);
        } else if (percentage <= 20) {
            if (charging)
                batteryLevelImageView.setImageResource(R.drawable.battery_charge_below_twenty);
            else
                batteryLevelImageView.setImageResource(R.drawable.battery_below_twenty);
        } else {
            Log.d("Status Bar", "Battery Resource not found");
        }
        // The number is shown with the percentage string resource appended, for example "45" plus
        // that suffix.
        batteryPercentageTextView.setText("" + percentage + getActivity().getResources().getString(R.string.percentage));
    }

    /*
     * Invoked when system time is updated
     */
    private void updateTime() {

        // The first format is always replaced. A 24-hour system shows "HH:mm", such as 14:05, and
        // otherwise "hh:mm aa", such as 02:05 PM.
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat();

        // set the time formate based on system settings
        if (android.text.format.DateFormat.is24HourFormat(getActivity()))
            format = new SimpleDateFormat(timeFormat24);
        else
            format = new SimpleDateFormat(timeFormat12);

        timeTextView.setText(format.format(date));
    }

    private void updateWifiIcon(int signalLevel) {
        // Only levels 1 to 5 have icons. Any other level clears the image by setting resource 0.
        if (signalLevel == 5) {
            wifiImageView.setImageResource(R.drawable.wifi_5);
        } else if (signalLevel == 4) {
            wifiImageView.setImageResource(R.drawable.wifi_4);
        } else if (signalLevel == 3) {
            wifiImageView.setImageResource(R.drawable.wifi_3);
        } else if (signalLevel == 2) {
            wifiImageView.setImageResource(R.drawable.wifi_2);
        } else if (signalLevel == 1) {
            wifiImageView.setImageResource(R.drawable.wifi_1);
        }

        else {
            wifiImageView.setImageResource(0);
            Log.d("setWifiStatusr", "Battery Resource not found");
        }
    }

    private void updateNetworkIcon() {
        // The icon is drawn only when the active network is Wi-Fi and connected. The strength
        // comes from the RSSI of the current connection. No network, a non-Wi-Fi network, or a
        // Wi-Fi link that is not connected all clear the icon.
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();

        if (ni != null) {
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {

                if (ni.getState() == NetworkInfo.State.CONNECTED) {

                    int signalLevel = WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(),
                            maxSignalLevel);
                    updateWifiIcon(signalLevel + 1);

                } else { // not connected
                    wifiImageView.setImageResource(0);
                }
            } else { // not a wifi connection
                wifiImageView.setImageResource(0);
            }
        } else { // No Connectivity
            wifiImageView.setImageResource(0);
        }
    }

    public void setNotificationText(String message) {
        if (notificationTextView != null) {

            // A null or empty message hides the view, and any other message shows it.
            if (message != null && !message.equals("")) {
                notificationTextView.setVisibility(View.VISIBLE);
                notificationTextView.setText(message);
            } else {
                notificationTextView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Sets the store number in UI
     */
    public void setStoreNumber(String storeNumber) {
        // A null store number is ignored and the previous text is kept.
        if (storeNumberTextView != null && storeNumber != null) {
            storeNumberTextView.setText(storeNumber);
        }
    }

    /**
     * Sets the week number in UI
     */
    public void setWeekNumber(String weekNumber) {
        // A null week number is ignored and the previous text is kept.
        if (weekNumberTextView != null && weekNumber != null) {
            weekNumberTextView.setText(weekNumber);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receivers are created here but registered only in onResume. The network icon is
        // refreshed here only if its view has already been found.
        timeReceiver = new TimeReceiver();
        networkReceiver = new NetworkReceiver();
        batteryReceiver = new BatteryReceiver();
        connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiImageView != null)
            updateNetworkIcon();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Not attached to the container here; the fragment framework adds the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_statusbar, container, false);

        timeTextView = (TextView) rootView.findViewById(R.id.timeTextView);
        batteryPercentageTextView = (TextView) rootView.findViewById(R.id.batteryPercentageTextView);
        batteryLevelImageView = (ImageView) rootView.findViewById(R.id.batteryLevelImageView);
        wifiImageView = (ImageView) rootView.findViewById(R.id.wifiImageView);
        weekNumberTextView = (TextView) rootView.findViewById(R.id.weekNumberTextView);
        notificationTextView = (TextView) rootView.findViewById(R.id.notificationTextView);
        storeNumberTextView = (TextView) rootView.findViewById(R.id.storeNumberTextView);

        return rootView;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {

        // The flag stops a second unregister when onStop has already released the receivers.
        if (receiversRegistered) {
            getActivity().unregisterReceiver(timeReceiver);
            getActivity().unregisterReceiver(networkReceiver);
            getActivity().unregisterReceiver(batteryReceiver);
        }

        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        if (!receiversRegistered) {

            IntentFilter timeFilter = new IntentFilter();
            timeFilter.addAction(Intent.ACTION_TIME_TICK);
            timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
            timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

            // The time receiver is registered before updateTime runs, so minute ticks and clock or
            // time-zone changes keep the text current after the first draw.
            getActivity().registerReceiver(timeReceiver, timeFilter);

            IntentFilter networkFilter = new IntentFilter();
            networkFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            networkFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            networkFilter.addAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
            networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            getActivity().registerReceiver(networkReceiver, networkFilter);

            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

            // For the battery action, registerReceiver returns the current battery intent, which
            // is drawn right away instead of waiting for the next change.
            updateBattery(getActivity().registerReceiver(batteryReceiver, batteryFilter));

            // Draws the time once now, because a minute tick may not arrive for up to a minute.
            updateTime();
            receiversRegistered = true;
        }
        super.onResume();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Fragment#onStop()
     */
    @Override
    public void onStop() {
        if (receiversRegistered) {
            getActivity().unregisterReceiver(timeReceiver);
            getActivity().unregisterReceiver(networkReceiver);
            getActivity().unregisterReceiver(batteryReceiver);
            receiversRegistered = false;
        }
        super.onStop();
    }

    /**
     * Listens to Time changes
     */
    private class TimeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // compareTo returning 0 means the action matches exactly. Only the three actions in
            // the time filter refresh the clock.
            if ((intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0)
                    || (intent.getAction().compareTo(Intent.ACTION_TIME_CHANGED) == 0)
                    || (intent.getAction().compareTo(Intent.ACTION_TIMEZONE_CHANGED) == 0))
                updateTime();
        }

    }

    /**
     * Listens to Network changes
     */
    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any of the four network actions rereads the whole connection state rather than the
            // intent's contents.
            updateNetworkIcon();
        }

    }

    /**
     * Listens to Battery changes
     */
    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The received battery intent carries the status, level and scale that updateBattery
            // reads.
            updateBattery(intent);
        }

    }

}
