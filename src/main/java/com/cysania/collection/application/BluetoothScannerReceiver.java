/*
 * Keeps the saved scanner selection in step with Bluetooth pairing. onReceive checks the Bluetooth
 * runtime permissions on newer Android and passes the intent to handleBondStateChanged, which only
 * looks at devices that BtScanUtils recognises as scanners. Pairing such a device makes it the
 * selected default Bluetooth scanner. Unpairing the currently selected one switches to another
 * paired scanner, or deletes the scanner settings if none is left. Every exception is printed and
 * swallowed, so a bad broadcast never escapes the receiver.
 */
package com.cysania.collection.application;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import app.bluetooth.scan.BtScanUtils;

import com.cysania.collection.framework.scan.IScannerManager.ScannerType;
import com.cysania.collection.framework.settings.ISettingsManager.SettingsType;
import com.cysania.collection.framework.settings.ScannerSettings;
import com.cysania.collection.framework.settings.SettingsFactory;
import com.cysania.collection.framework.settings.SettingsManager;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class BluetoothScannerReceiver extends BroadcastReceiver {
    /**
     * Recreated from the incoming context on every broadcast before it is used, so no value
     * carries over from one broadcast to the next.
     */
    private BtScanUtils settingsHelper;
    /**
     * The standard Bluetooth Serial Port Profile service UUID.
     */
    public static final UUID SPP_UUID
            = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public BluetoothScannerReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // API 31 added the BLUETOOTH_CONNECT and BLUETOOTH_SCAN runtime permissions. If either
            // is not granted, or context is null, the broadcast is ignored; older versions always
            // proceed.
            if (Build.VERSION.SDK_INT >= 31) {
                if (context != null && context.checkSelfPermission(permission.BLUETOOTH_CONNECT)
                        == PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(
                        permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                    handleBondStateChanged(context, intent);
                }
            } else {
                handleBondStateChanged(context, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The lint suppression relies on onReceive having checked the permissions on API 31+. A null
     * action makes equals throw, and the catch below absorbs it. BOND_BONDING and other transient
     * states match neither branch and change nothing.
     */
    @SuppressLint("MissingPermission")
    private void handleBondStateChanged(Context context, Intent intent) {
        try {
            BluetoothDevice device;
            String action = intent.getAction();
            settingsHelper = new BtScanUtils(context);
            if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    if (settingsHelper.isScannerDevice(device)) {
                        // A newly bonded scanner replaces whatever was selected before and is
                        // marked as the default.
                        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                            ScannerSettings scannerSettings = (ScannerSettings) SettingsFactory
                                    .getSettings(SettingsType.SCANNER);
                            if (scannerSettings != null) {
                                scannerSettings.setName(device.getName());
                                scannerSettings.setAddress(device.getAddress());
                                scannerSettings.setType(ScannerType.BLUETOOTH_SCANNER);
                                scannerSettings.setDefault(true);
                                SettingsManager.getInstance()
                                        .setScannerSelection(scannerSettings, context, true);
                            }
                        } else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                            ScannerSettings scannerSettings =
                                    SettingsManager.getInstance().getScannerSettings(context);
                            if (scannerSettings != null) {
                                // Only acts when the unpaired device is the one currently saved as
                                // the Bluetooth scanner; unpairing any other scanner keeps the
                                // selection. A saved Bluetooth selection with a null address would
                                // make equals throw and end handling in the catch.
                                if (scannerSettings.getType()
                                        == ScannerType.BLUETOOTH_SCANNER) {
                                    if (scannerSettings.getAddress()
                                            .equals(device.getAddress())) {
                                        // Collects the scanners that remain bonded after this
                                        // unpairing.
                                        Set<BluetoothDevice> pairedDevices =
                                                BluetoothAdapter.getDefaultAdapter()
                                                        .getBondedDevices();
                                        ArrayList<BluetoothDevice> scannerDeviceList =
                                                new ArrayList<BluetoothDevice>();
                                        for (BluetoothDevice tmpDevice : pairedDevices) {
                                            if (tmpDevice != null) {
                                                if (settingsHelper.isScannerDevice(tmpDevice)) {
                                                    scannerDeviceList.add(tmpDevice);
                                                }
                                            }
                                        }
                                        // With no scanner left paired, the saved selection is
                                        // removed rather than left pointing at the unpaired
                                        // address.
                                        if (scannerDeviceList.size() == 0) {
                                            if (scannerSettings.getType()
                                                    == ScannerType.BLUETOOTH_SCANNER) {
                                                SettingsManager.getInstance()
                                                        .deleteScannerSettings(context);
                                            }
                                        } else {
                                            // The fallback takes the first scanner in the bonded
                                            // set's iteration order, which Set does not define.
                                            // For example, with scanners A and B paired and A
                                            // selected, unpairing A selects B as the new default.
                                            BluetoothDevice tmpDevice =
                                                    scannerDeviceList.get(0);
                                            ScannerSettings tmpSettings =
                                                    (ScannerSettings) SettingsFactory
                                                            .getSettings(SettingsType.SCANNER);
                                            tmpSettings.setName(tmpDevice.getName());
                                            tmpSettings.setAddress(tmpDevice.getAddress());
                                            tmpSettings
                                                    .setType(ScannerType.BLUETOOTH_SCANNER);
                                            tmpSettings.setDefault(true);
                                            SettingsManager.getInstance()
                                                    .setScannerSelection(tmpSettings, context,
                                                            true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
