/*
 * Resolves the Bluetooth scanner the app is set to use and answers questions about it. It matches
 * the scanner name from the stored scanner settings against the default adapter's bonded devices,
 * and compares device UUIDs with the receiver's SPP UUID. On Android S and above, the public
 * lookups first check BLUETOOTH_CONNECT and BLUETOOTH_SCAN on the held context, while private
 * helpers walk the bonded set and log any exception before returning a negative result. It also
 * reads the selected scanner type from the settings singleton, and it can write a selection built
 * from the name and address kept in preferences or switch the selection back to the camera
 * settings.
 */
package app.bluetooth.scan;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.cysania.collection.application.BluetoothScannerReceiver;
import com.cysania.collection.framework.scan.IScannerManager;
import com.cysania.collection.framework.settings.ISettingsManager;
import com.cysania.collection.framework.settings.ScannerSettings;
import com.cysania.collection.framework.settings.SettingsFactory;
import com.cysania.collection.framework.settings.SettingsManager;

import app.device.PrefsUtil;

import java.util.Set;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class  BtScanUtils {
    private Context context;
    /**
     * Reloaded from the default adapter on each findPairedDevice call; between calls it holds
     * whatever the last call left.
     */
    private Set<BluetoothDevice> bondedDevices;
    private BluetoothAdapter bluetoothAdapter;
    private static String TAG = "BtScanUtils";

    /**
     * The permission-guarded lookups skip their check when the context is null, but settings and
     * preference reads use it directly.
     */
    public BtScanUtils(Context context){
        this.context = context;
    }

    /**
     * Built from the package name, so package a.b gives a.b.BTScanServiceStatus.
     */
    public String getStatusAction(){
        return context.getPackageName() + ".BTScanServiceStatus";
    }

    /**
     * Gives null when no scanner settings are stored; findPairedDevice matches bonded device names
     * against this value.
     */
    public String getPairedDeviceName(){
        ScannerSettings settings = SettingsManager.getInstance().getScannerSettings(context);
        if(settings != null)
            return settings.getName();
        return null;
    }

    /**
     * Every path ends in findPairedDevice: the permission check passing, failing, being skipped
     * below S, or throwing.
     */
    public BluetoothDevice getScannerDevice(){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (context != null) {
                    int APP_SCOPE_PERMISSION_BLUETOOTH = context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT);
                    int APP_SCOPE_PERMISSION_BLUETOOTH_SCAN = context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN);
                    if (APP_SCOPE_PERMISSION_BLUETOOTH == PERMISSION_GRANTED
                        && APP_SCOPE_PERMISSION_BLUETOOTH_SCAN == PERMISSION_GRANTED) {
                            return findPairedDevice();
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return findPairedDevice();
    }

    /**
     * Walks the bonded devices for the first one whose name equals the saved scanner name, then
     * resolves that device through the adapter by its address. With no saved name, nothing bonded
     * or no match, the address is still null when it reaches getRemoteDevice.
     */
    private BluetoothDevice findPairedDevice(){
        // Holds the match; both fields stay null until a name matches.
        PairedDevice pairedDevice = new PairedDevice();
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            bondedDevices = bluetoothAdapter.getBondedDevices();

            String paireddeviceName = getPairedDeviceName();
            Log.d(TAG, "paireddeviceName  : "+paireddeviceName);
            // The size check skips the loop when nothing is bonded.
            if (paireddeviceName != null && bondedDevices.size() > 0) {
                for (BluetoothDevice pairDevice : bondedDevices) {
                    String deviceMAC = pairDevice.getAddress();
                    String deviceName = pairDevice.getName();
                    Log.d(TAG, "DeviceName is : "+deviceName);
                    Log.d(TAG, "paireddeviceName is : "+paireddeviceName);
                    // Compared saved-to-device, so a bonded device with a null name gives false
                    // instead of throwing.
                    if (paireddeviceName.equals(deviceName)) {
                        pairedDevice.name = deviceName;
                        pairedDevice.address = deviceMAC;
                        Log.d(TAG, "deviceName exists in pairedlist  : "+deviceName);
                        // Stops at the first match, so if two bonded devices share the name, the
                        // one the set yields first wins.
                        break;
                    }
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        // Looks up the default adapter again instead of using the field, then builds the device
        // from the stored address.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(pairedDevice.address);
    }

    /**
     * Returns at the first bonded device that has the name and at least one UUID, true only if its
     * first UUID is the SPP UUID. A name match with null or empty UUIDs is skipped and the walk
     * goes on. Only index 0 is compared, so a device listing SPP second gives false.
     */
    private boolean hasScannerUuidByName(String deviceName){
        try{
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
            for(BluetoothDevice device : pairedDevices){
                // deviceName must be non-null; isNamedScannerBonded checks this before calling.
                if(deviceName.equals(device.getName())){
                    if(device.getUuids() != null && device.getUuids().length > 0) {
                        return (device.getUuids()[0].getUuid().equals(BluetoothScannerReceiver.SPP_UUID));
                    }
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same first-UUID test on a given device. A null device, no UUIDs or an exception gives false.
     */
    private boolean hasScannerUuid(BluetoothDevice device){
        try {
            if (device != null && device.getUuids() != null && device.getUuids().length > 0) {
                return (device.getUuids()[0].getUuid().equals(BluetoothScannerReceiver.SPP_UUID));
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True once any bonded device has exactly this name. UUIDs are not checked, unlike
     * hasScannerUuidByName.
     */
    private boolean hasBondedDeviceNamed(String name){
        try{
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
            for(BluetoothDevice device : pairedDevices){
                if(name.equals(device.getName())){
                    return true;
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * As in getScannerDevice, every branch ends in hasScannerUuid, so the result depends only on
     * the device's UUIDs.
     */
    public boolean isScannerDevice(BluetoothDevice device){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (context != null) {
                    int APP_SCOPE_PERMISSION_BLUETOOTH = context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT);
                    int APP_SCOPE_PERMISSION_BLUETOOTH_SCAN = context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN);
                    if (APP_SCOPE_PERMISSION_BLUETOOTH == PERMISSION_GRANTED
                            && APP_SCOPE_PERMISSION_BLUETOOTH_SCAN == PERMISSION_GRANTED) {
                        return  hasScannerUuid(device);
                    }
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return  hasScannerUuid(device);
    }

    /**
     * Fetches the settings twice, using the first result only for the null check; the type must be
     * BLUETOOTH_SCANNER.
     */
    public boolean isBluetoothScanner(){
        return (SettingsManager.getInstance().getScannerSettings(context) != null
                && SettingsManager.getInstance().getScannerSettings(context).getType() == IScannerManager.ScannerType.BLUETOOTH_SCANNER);
    }

    /**
     * Same pattern, for DEVICE_CAMERA. With no stored settings, both this and isBluetoothScanner
     * return false.
     */
    public boolean isCameraScanner(){
        return (SettingsManager.getInstance().getScannerSettings(context) != null
                && SettingsManager.getInstance().getScannerSettings(context).getType() == IScannerManager.ScannerType.DEVICE_CAMERA);
    }

    /**
     * Unlike getScannerDevice, a missing permission on S and above returns false instead of
     * falling through. A null name, a null context or an exception also gives false. Below S, the
     * UUID check runs without any permission check.
     */
    public boolean isNamedScannerBonded(String deviceName){
        try {
            if (deviceName != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (context != null) {
                        int APP_SCOPE_PERMISSION_BLUETOOTH = context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT);
                        int APP_SCOPE_PERMISSION_BLUETOOTH_SCAN = context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN);
                        if (APP_SCOPE_PERMISSION_BLUETOOTH == PERMISSION_GRANTED
                                && APP_SCOPE_PERMISSION_BLUETOOTH_SCAN == PERMISSION_GRANTED) {
                            return  hasScannerUuidByName(deviceName);
                        }
                    }
                }
                else{
                    return hasScannerUuidByName(deviceName);
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same gating as isNamedScannerBonded, but it only needs a bonded device with that name,
     * whatever its UUIDs.
     */
    public boolean isDeviceNameBonded(String deviceName){
        try {
            if (deviceName != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (context != null) {
                        int APP_SCOPE_PERMISSION_BLUETOOTH = context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT);
                        int APP_SCOPE_PERMISSION_BLUETOOTH_SCAN = context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN);
                        if (APP_SCOPE_PERMISSION_BLUETOOTH == PERMISSION_GRANTED
                                && APP_SCOPE_PERMISSION_BLUETOOTH_SCAN == PERMISSION_GRANTED) {
                            return  hasBondedDeviceNamed(deviceName);
                        }
                    }
                }
                else{
                    return hasBondedDeviceNamed(deviceName);
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public boolean canHandleScanType(String st) {
        return false;
    }

    public boolean canHandleName(String nm) {
        return false;
    }

    public boolean canHandleDevice(String dv) {
        return false;
    }

    /**
     * Reads the vision-scan flag from preferences, passing false as the fallback argument.
     */
    public boolean isVisionScanEnabled(){
        return PrefsUtil.getBoolean2(context, false, "IS_SCAN_TYPE_VISION_SCAN");
    }

    /**
     * Writes a Bluetooth scanner selection only when both the name and the address preferences are
     * present. If either is missing, nothing is written and it returns false.
     */
    public boolean saveScannerSettings() {
        String sn = PrefsUtil.getString2(context, null, "Scanner_Name");
        String sa = PrefsUtil.getString2(context, null, "Scanner_Address");

        if(sn != null && sa != null){
            ScannerSettings s = (ScannerSettings) SettingsFactory.getSettings(ISettingsManager.SettingsType.SCANNER);
            s.setName(sn);
            s.setAddress(sa);
            s.setType(IScannerManager.ScannerType.BLUETOOTH_SCANNER);
            SettingsManager.getInstance().setScannerSelection(s, context, false);

            return true;
        }
        return false;
    }

    /**
     * Replaces the selection with the camera settings whenever a scanner name preference exists;
     * the address is not checked. With no name, it returns false and changes nothing.
     */
    public boolean clearScannerSettings() {
        String sn = PrefsUtil.getString2(context, null, "Scanner_Name");

        if(sn != null){
            ScannerSettings s = SettingsManager.getInstance().getCameraSettings();
            SettingsManager.getInstance().setScannerSelection(s, context, false);

            return true;
        }
        return false;
    }

    /**
     * Holds the result of findPairedDevice's search. Its fields are package-private and start
     * null.
     */
    public static class PairedDevice {
        String name;
        String address;
    }
}
