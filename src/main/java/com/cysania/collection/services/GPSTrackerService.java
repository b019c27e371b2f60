/*
 * Runs as a bound service that looks for a location fix as soon as it is created, using GPS when
 * the device has that provider and the network provider when it does not. Each fix, whether the
 * last known one or one delivered to onLocationChanged, goes through updateCoordinates, which
 * keeps it in static fields and writes latitude and longitude as strings into the "integrity"
 * preferences. A GPS fix younger than ten seconds counts as locked and ends updates; an older one
 * schedules another updateLocation call on a handler after the update interval. Clients reach the
 * instance through LocalBinder and can coordinate competing requests with checkAndSetRequest.
 */
package com.cysania.collection.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.util.Log;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

/**
 * A service that tracks the device location and stores the last coordinates in shared preferences
 */
public class GPSTrackerService extends Service implements LocationListener {

    private static String TAG = GPSTrackerService.class.getName();

    private SharedPreferences prefs;
    boolean isGPSEnabled = false;
    boolean usingGPS = false;
    /**
     * Static, so the latest coordinates and fix are shared by every instance of the service and
     * outlive any one instance.
     */
    static double latitude;
    static double longitude;
    static Location lastLocation;
    /**
     * Delay before updateLocation retries after a stale GPS fix, 1000 * 60 * 1 = 60000 ms by
     * default; it is static, so setUpdateIntervalMinutes changes it for every instance.
     */
    private static long updateIntervalMillis = 1000 * 60 * 1;  //milliseconds
    /**
     * Time of the last known GPS fix, taken from Location.getTime; it keeps its earlier value (0
     * at first) when no fix is available.
     */
    private long lastUpdateTime; // last update in msec since 1970
    /**
     * Only ever assigned a provider name and never cleared, so a later call whose checks pick
     * nothing reuses the provider chosen earlier.
     */
    private String provider; // provider type here GPS or network
    /**
     * True once the current fix is recent enough (GPS) or merely present (network);
     * checkAndSetRequest reads it.
     */
    private boolean locked;
    /**
     * Static id of the request being served, where 0 means none; it is shared by every instance.
     */
    private static int activeRequest = 0; //by default no request

    /**
     * Parses the string as epoch milliseconds and formats it with the pattern; a non-numeric
     * string makes Long.parseLong throw NumberFormatException. With "dd/MM/yyyy hh:mm:ss", hh
     * gives a 12-hour clock with no AM/PM marker.
     */
    public String convertDate(String milliSeconds,String format){
        Log.d(TAG,"convertDate");
        Long timeStamp=Long.parseLong(milliSeconds);
        return DateFormat.format(format, timeStamp).toString();
    }

    public Location getLastLocation(){
        return lastLocation;
    }

    //determines which other calls will be locked
    public boolean checkAndSetRequest(int request){

        // Returns false only when no request was active, after claiming the slot for this one;
        // every other path returns true. Trace: activeRequest 0 and request 5 give false and set
        // activeRequest to 5; a repeat of 5 gives true; request 7 while locked gives true and
        // moves activeRequest to 7; request 7 while unlocked gives true and leaves 5 in place.
        if(activeRequest==0){ //means currently no other request activie so allow request
            activeRequest=request;
            return false;
        }
        else if(activeRequest==request){
            return true;
        }
        else if(activeRequest!=request)  //some other request is active
        {
            //simply replace activerequest with this request so no more updateLocation callbacks on prior calls are received
            if(locked){
                activeRequest=request;
                return locked;
            }
            else{
                return true; //we skip this request as prior call already received and being processed and not yet locked
            }
        }
        else{ //we shouldnt reach here
            return locked;
        }
    }

    /**
     * Blanks both stored coordinates rather than removing the keys, so readers find empty strings,
     * and then stops location updates; each put is committed on its own, synchronously.
     */
    public void clearCoordinates() {
        prefs.edit().putString("latitude", "").commit();
        prefs.edit().putString("longitude", "").commit();
        GPSTrackerService.this.stopUsingGPS();
    }

    public void stopUsingGPS() {
        Log.d(TAG,"stopUsingGPS");
        // The LocationManager is only fetched in updateLocation, so before that first call there
        // is nothing to unregister; removeUpdates drops this listener from whichever provider it
        // was registered with.
        if (locationManager != null) {
            locationManager.removeUpdates(GPSTrackerService.this);
        }
    }

    /**
     * Keeps the fix even when it is null, but only a non-null fix reaches the preferences, and on
     * null the static latitude and longitude keep their old values. Values are saved by string
     * concatenation, so a latitude of 12.5 is stored as "12.5".
     */
    public void updateCoordinates(Location location) {
        Log.d(TAG,"updateGPSCoordinates");
        lastLocation=location;
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            Log.d(TAG,"latitude is : " + latitude);
            Log.d(TAG,"longitude is : " + longitude);
            prefs.edit().putString("latitude", ""
                    + latitude).commit();
            prefs.edit().putString("longitude", ""
                    + longitude).commit();
        }

    }

    public void updateLocation() {
        Log.d(TAG,"updateLocation");
        try {
            // Fetched again on every call, including the delayed retries.
            locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
            // A device with no GPS provider at all falls back to the network provider, registering
            // it here with a 60000 ms minimum interval; if the network provider is disabled too,
            // provider keeps whatever value it had before.
            if(locationManager.getProvider(LocationManager.GPS_PROVIDER)==null){
                Log.d(TAG,"GPS PROVIDER IS NULL");
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    Log.d(TAG,"NETWORK_PROVIDER");
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 0, this);
                    Log.d("Network", "Gps not available so taking Network provicer location");
                    provider = LocationManager.NETWORK_PROVIDER;
                }
            }
            else {
                Log.d(TAG,"GPS PROVIDER NOT NULL");

                // getting GPS status
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                Log.d(TAG,"isGPSEnabled: " + isGPSEnabled);
                if (isGPSEnabled) {
                    usingGPS = true;
                    Log.d(TAG,"Application use GPS Service");
                    provider = LocationManager.GPS_PROVIDER;
                }
            }

            if (provider != null) {
                Log.d(TAG,"provider_info is not null: " + provider);

                if (!provider.isEmpty() && provider == LocationManager.GPS_PROVIDER) {
                    Log.d(TAG,"provider_info is : " + provider);
                    // Asks for GPS fixes every 2000 ms with no minimum distance; the registration
                    // stays active until stopUsingGPS runs.
                    locationManager.requestLocationUpdates(
                            provider, 2000, 0, this);

                    if (locationManager != null) {
                        lastLocation = locationManager.getLastKnownLocation(provider);
                        Log.d(TAG,"updateGPSCoordinates from GPS");

                        // Age check: a fix taken 4000 ms ago gives 4000 < 10000 and locks, while
                        // one taken 15000 ms ago does not and schedules a retry. With no
                        // last-known fix the check uses lastUpdateTime from an earlier call, which
                        // is 0 on the first call, so it fails and a retry follows.
                        long now = System.currentTimeMillis();
                        if(lastLocation!=null) {
                            GPSTrackerService.this.updateCoordinates(lastLocation);
                            lastUpdateTime=lastLocation.getTime();
                            Log.d(TAG,"lastUpdateTime is: "+convertDate(String.valueOf(lastUpdateTime),"dd/MM/yyyy hh:mm:ss"));
                            Log.d(TAG,"Current time is: "+convertDate(String.valueOf(now),"dd/MM/yyyy hh:mm:ss"));
                        }

                        if(( now - lastUpdateTime) < 10000) {
                            Log.d(TAG,"last updated time is less than  : "+(( now - lastUpdateTime) ));
                            LogUtil.logAppMessage(GPSTrackerService.this, "", TAG,
                                    "Location locked:" + lastLocation.toString(), ILogManager.LogCategory.INFO);
                            locked=true;
                        }
                        else {
                            locked=false; //it may be latched to false from a different request
                            // retry after the update interval
                            // updateLocationHandler is bound to the main looper, and the retry
                            // runs there after updateIntervalMillis.
                            updateLocationHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d(TAG,"Put updateLocation in a queue");
                                        // Each retry repeats the whole provider choice and
                                        // registers for updates again; rescheduling stops once a
                                        // call finds a fresh fix or onDestroy removes the pending
                                        // callbacks.
                                        updateLocation();
                                    }
                                }, updateIntervalMillis);

                        }

                        // Locking ends GPS updates, so onLocationChanged no longer refreshes the
                        // stored coordinates until updateLocation registers again.
                        if(locked) {
                            Log.d(TAG,"stop using gps as gps locked");
                            stopUsingGPS();
                        }
                    }
                } else if (!provider.isEmpty() && provider == LocationManager.NETWORK_PROVIDER) {
                    Log.d(TAG,"provider_info is network provider");
                    // Network updates are requested at most every 60000 ms and only after a move
                    // of at least 10 metres.
                    locationManager.requestLocationUpdates(
                            provider, 60000, 10, this);


                    if (locationManager != null) {
                        lastLocation = locationManager.getLastKnownLocation(provider);
                        Log.d(TAG,"updateGPSCoordinates from network provider 164");
                        GPSTrackerService.this.updateCoordinates(lastLocation);
                        // For the network provider any last-known fix counts as locked, whatever
                        // its age, and no retry is scheduled.
                        locked = lastLocation != null;
                        GPSTrackerService.this.updateCoordinates(lastLocation);
                        if (locked) {
                            LogUtil.logAppMessage(GPSTrackerService.this, "", TAG,
                                    "No GPS,Network Location Locked at :" + lastLocation.toString(), ILogManager.LogCategory.INFO);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as the SecurityException the location APIs throw when location
            // permission is missing, is logged here instead of reaching the caller.
            e.printStackTrace();
            Log.e(TAG, "Impossible to connect to LocationManager", e);
        }
    }

    public void setUpdateIntervalMinutes(float minutes){
        // Converts minutes to milliseconds, so 0.5 gives 30000; the value is truncated toward zero
        // and only affects retries posted after this call.
        this.updateIntervalMillis = (long)(60000.0f*minutes);
    }

    private IBinder binder = new LocalBinder();
    protected LocationManager locationManager;
    private final Handler updateLocationHandler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        Log.v(TAG, "in onBind");
        return binder;
    }

    /**
     * Lets a client bound in the same process get this service instance and call its public
     * methods directly.
     */
    public class LocalBinder extends Binder {
        public GPSTrackerService getService() {
            return GPSTrackerService.this;
        }
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
        // Preferences must be loaded before updateLocation, because a last-known fix is written to
        // them straight away; mode 0 is MODE_PRIVATE.
        prefs = getSharedPreferences("integrity", 0);
        updateLocation();
    }

    @Override
    public void onDestroy() {
        // Pending retries are removed first so that a queued updateLocation cannot register
        // listeners again after the service is gone.
        updateLocationHandler.removeCallbacksAndMessages(null);
        stopUsingGPS();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG,"onLocationChanged");
        // While updates are registered, each delivered fix overwrites the stored coordinates.
        GPSTrackerService.this.updateCoordinates(location);
        Log.i(TAG, " location changed");
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.i(TAG, " provider Disabled: " + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {

        Log.i(TAG, " provider enabled: " + provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.i(TAG, " status changed: " + status);

    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops updates once every client has unbound; pending retries on updateLocationHandler
        // are only removed in onDestroy.
        stopUsingGPS();
        return super.onUnbind(intent);
    }
}
