/*
 * Runs sign-in, version check, upload and sync through SyncManager and HttpHelper against the
 * local sync server provided by the runner. One test starts its own socket server that answers
 * with an unknown status. collector builds each DeviceInfo with this device's id, and login goes
 * through SyncManager.fetchSyncResponse. Tests that need a signed-in user first write the id and
 * password into the "login" shared preferences.
 */
package com.cysania.collection.framework.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import app.csvexport.AreaTerritoryResult;
import app.device.DeviceUtil;
import app.messaging.DeviceInfo;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.log.LogEntry;
import com.cysania.collection.framework.log.LogManager;
import com.cysania.collection.framework.log.LogQuery;
import com.cysania.collection.framework.settings.ISettingsManager;
import com.cysania.collection.framework.settings.MasterDataSettings;
import com.cysania.collection.framework.settings.SettingsFactory;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.sync.net.HttpConfig;
import com.cysania.collection.framework.sync.net.HttpHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.cysania.collection.start.NewInstallRunner;

/**
 * Sign-in and sync of the app at the sync server stand-in (started on a free loopback port by
 * NewInstallRunner; each test is a new install).
 */
@RunWith(NewInstallRunner.class)
public class ServerSyncTest {

    private static DeviceInfo collector(String id, String password) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.collectorId = id;
        deviceInfo.password = password;
        deviceInfo.deviceId = DeviceUtil.getDeviceId(RuntimeEnvironment.getApplication());
        return deviceInfo;
    }

    private static AreaTerritoryResult login(String id, String password) {
        return SyncManager.getInstance(RuntimeEnvironment.getApplication()).fetchSyncResponse(collector(id, password));
    }

    @Test
    public void loginReturnsTheCollectorsAreaOrFailsOnAWrongPassword() {
        AreaTerritoryResult good = login("100001", "pass1");
        assertTrue(good.success);
        assertNotNull(good.marketInfo);
        // A valid sign-in returns the collector's area 4, territory 5 and market 123.
        assertEquals(4, good.marketInfo.getAreaId());
        assertEquals(5, good.marketInfo.getTerritoryId());
        assertEquals(123, good.marketInfo.getMarketId());

        AreaTerritoryResult bad = login("100001", "wrong");
        assertFalse(bad.success);
        // A wrong password gives success false with AUTHENTICATION_FAILURE, not a generic error.
        assertEquals(ISyncManager.SyncError.AUTHENTICATION_FAILURE, bad.error);
    }

    @Test
    public void versionCheckWithLogoutReadsTheVersionAndEndsTheSession() {
        Context context = RuntimeEnvironment.getApplication();
        // The saved id and password are written first, so checkVersion has a user to sign in with.
        context.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("PREF_KEY_USER_ID", "100001").putString("PREF_KEY_PWD", "pass1").commit();
        HttpHelper helper = new HttpHelper(context, null);
        // the stand-in offers versionCode 1 (stubs/server/data/app_version.properties)
        assertEquals(1, helper.checkVersion(null, true).getVersionCode());
        // the server took the logout, as the app's log tells
        LogQuery appLogs = new LogQuery(ILogManager.LogType.APP);
        // the first page as the log screen asks for it: its page size goes in as the offset
        appLogs.setOffset(100);
        // Setting the end time to now includes every log entry written so far.
        appLogs.setToTime(System.currentTimeMillis());
        String logged = "";
        // Messages are joined with "|" so a failing assertion shows all of them.
        for (LogEntry entry : LogManager.getInstance(context).readLogs(appLogs)) logged += entry.getMessage() + "|";
        assertTrue(logged, logged.contains("Logged out of the server session"));
        // the next check on the same helper logs in again
        assertEquals(1, helper.checkVersion(null, false).getVersionCode());
    }

    @Test
    public void uploadWithAMissingCollectedFileFailsForItAndStillSendsTheOthers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = Files.createTempDirectory("collected").toFile();
        Files.write(new File(dir, "answers.zip").toPath(), "answers".getBytes("UTF-8"));
        // a collected entry whose file is gone
        Files.createSymbolicLink(new File(dir, "gone.zip").toPath(), new File(dir, "nowhere").toPath());
        DeviceInfo deviceInfo = collector("100001", "pass1");
        // The upload as a whole reports failure, yet answers.zip still arrives in the uploads
        // folder under this device's id.
        HttpHelper.DownloadResult result = new HttpHelper(context, null).upload(deviceInfo, dir.getPath(), null);
        assertFalse(result.success);
        assertTrue(new File(System.getProperty("collection.server.uploads"), deviceInfo.deviceId + "/answers.zip").exists());
    }

    @Test
    public void loginAnsweredWithAnUnknownServiceStatusFailsAsAServerError() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a server that answers the login with a status code the app does not know
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
                int length = 0;
                // Headers are read until the blank line, taking the body length from
                // Content-Length ("content-length:" is 15 characters). The body is then skipped,
                // so the whole request is read before the reply.
                for (String line; !(line = in.readLine()).isEmpty(); ) {
                    if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
                }
                in.skip(length);
                // The reply is HTTP 200, but its SERVICE_STATUS header is 999.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nSERVICE_STATUS: 999\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        // The base URL is saved and restored in finally, and initialize runs after each change, so
        // later tests talk to the runner's server again.
        String baseUrl = HttpConfig.baseUrl;
        try {
            HttpHelper helper = new HttpHelper(context, null);
            HttpConfig.baseUrl = "http://127.0.0.1:" + server.getLocalPort() + "/";
            HttpConfig.initialize();
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.collectorId = "100001";
            deviceInfo.password = "pass1";
            AreaTerritoryResult result = helper.authenticate(deviceInfo, null);
            assertFalse(result.success);
            assertEquals(ISyncManager.SyncError.SERVER_ERROR, result.error);
        } finally {
            HttpConfig.baseUrl = baseUrl;
            HttpConfig.initialize();
            server.close();
        }
    }

    @Test
    public void syncWithAnExpiredPasswordFailsAtTheServerLogin() throws Exception {
        // a collector of this device whose session expired: the saved password is blank
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("PREF_KEY_USER_ID", "100001").putString("PREF_KEY_PWD", "").commit();
        // Area, territory and market are saved as master data before the sync starts.
        MasterDataSettings area = (MasterDataSettings) SettingsFactory.getSettings(ISettingsManager.SettingsType.MASTER_DATA);
        area.setAreaId(4);
        area.setTerritoryId(5);
        area.setMarketId(123);
        SettingsManager.getInstance().setMasterDataSettings(area, app);
        // A sticky battery broadcast at 100 of 100 means any later registration for
        // ACTION_BATTERY_CHANGED receives a full charge.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100));

        // Only onSyncError is recorded; the other callbacks are ignored.
        List<ISyncManager.SyncError> errors = new ArrayList<>();
        SyncManager manager = SyncManager.getInstance(app);
        manager.setSyncListener(new SyncListener() {
            @Override public void onSyncStateChanged(ISyncManager.SyncState state) { }
            @Override public void onUploadStateChanged(ISyncManager.SyncState state) { }
            @Override public void onDownloadStateChanged(ISyncManager.SyncState state) { }
            @Override public void onSyncError(ISyncManager.SyncError error) { errors.add(error); }
            @Override public void onSyncErrorWithData(ISyncManager.SyncError error, Object data) { }
            @Override public void onOperationProgress(int progress, ISyncManager.CurrentOperationInProgress op, String msg) { }
        });
        // startSync returns once the sync has begun, and errors arrive later, so the loop idles
        // the main looper every 50 ms for up to two minutes.
        assertTrue(manager.startSync(ISyncManager.SyncType.SYNC_DELTA));
        long end = System.currentTimeMillis() + 120_000;
        while (errors.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse("the sync ended without error", errors.isEmpty());
    }
}
