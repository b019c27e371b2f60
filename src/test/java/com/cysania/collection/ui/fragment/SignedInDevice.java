package com.cysania.collection.ui.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.settings.ISettingsManager;
import com.cysania.collection.framework.settings.MasterDataSettings;
import com.cysania.collection.framework.settings.SettingsFactory;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.sync.ISyncManager;
import com.cysania.collection.framework.sync.SyncListener;
import com.cysania.collection.framework.sync.SyncManager;
import com.cysania.collection.services.GPSTrackerService;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import syncstub.SyncServerStub;

/**
 * Test support: the sync server stand-in on a loopback port, and a device on which the stub's
 * collector 100001 has done a full sync and signed in, as the login and sync screens leave it.
 */
public final class SignedInDevice {

    private SignedInDevice() {
    }

    /** Call before the application starts (from @BeforeClass): IRIApplication reads the address. */
    public static SyncServerStub startServer() throws Exception {
        SyncServerStub server = new SyncServerStub(new File("stubs/server/data"), Files.createTempDirectory("stub-uploads").toFile());
        server.start(0);
        System.setProperty("collection.server", server.baseUrl());
        return server;
    }

    public static void stopServer(SyncServerStub server) throws Exception {
        server.stop();
        System.clearProperty("collection.server");
    }

    public static Application syncAndSignIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("PREF_KEY_USER_ID", "100001").putString("PREF_KEY_PWD", "pass1")
                .putBoolean("IS_SYNC_DONE", true).commit();
        MasterDataSettings area = (MasterDataSettings) SettingsFactory.getSettings(ISettingsManager.SettingsType.MASTER_DATA);
        area.setAreaId(4);
        area.setTerritoryId(5);
        area.setMarketId(123);
        SettingsManager.getInstance().setMasterDataSettings(area, app);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100));

        final boolean[] ended = {false, false};
        SyncManager manager = SyncManager.getInstance(app);
        manager.setSyncListener(new SyncListener() {
            @Override public void onUploadStateChanged(ISyncManager.SyncState state) { }
            @Override public void onDownloadStateChanged(ISyncManager.SyncState state) { }
            @Override public void onSyncErrorWithData(ISyncManager.SyncError error, Object data) { }
            @Override public void onOperationProgress(int progress, ISyncManager.CurrentOperationInProgress op, String msg) { }
            @Override public void onSyncStateChanged(ISyncManager.SyncState state) {
                if (state == ISyncManager.SyncState.IDLE) {
                    ended[0] = true;
                }
            }
            @Override public void onSyncError(ISyncManager.SyncError error) {
                ended[0] = true;
                ended[1] = true;
            }
        });
        try {
            assertTrue(manager.startSync(ISyncManager.SyncType.SYNC_FULL));
            long end = System.currentTimeMillis() + 120_000;
            while (!ended[0] && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertTrue("full sync did not end cleanly", ended[0] && !ended[1]);
        } finally {
            manager.setSyncListener(null);
        }
        AuthenticationManager.getInstance(app).login("100001", "pass1");
        assertNotNull(AuthenticationManager.getInstance(app).getCurrentEmployee());

        // the landing screen binds the GPS tracker in onStart
        GPSTrackerService gps = Robolectric.setupService(GPSTrackerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GPSTrackerService.class), gps.onBind(new Intent()));
        return app;
    }

    /** Runs the main looper and the app's background work (AsyncTasks) for a while. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
