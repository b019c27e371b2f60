package com.cysania.collection.framework.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.csvexport.AreaTerritoryResult;
import app.device.DeviceUtil;
import app.messaging.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.cysania.collection.start.NewInstallRunner;

/**
 * Sign-in of the app at the sync server stand-in (started on a free loopback port by
 * NewInstallRunner; each test is a new install).
 */
@RunWith(NewInstallRunner.class)
public class ServerSyncTest {

    private static AreaTerritoryResult login(String id, String password) {
        Context context = RuntimeEnvironment.getApplication();
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.collectorId = id;
        deviceInfo.password = password;
        deviceInfo.deviceId = DeviceUtil.getDeviceId(context);
        return SyncManager.getInstance(context).fetchSyncResponse(deviceInfo);
    }

    @Test
    public void loginReturnsTheCollectorsAreaOrFailsOnAWrongPassword() {
        AreaTerritoryResult good = login("100001", "pass1");
        assertTrue(good.success);
        assertNotNull(good.marketInfo);
        assertEquals(4, good.marketInfo.getAreaId());
        assertEquals(5, good.marketInfo.getTerritoryId());
        assertEquals(123, good.marketInfo.getMarketId());

        AreaTerritoryResult bad = login("100001", "wrong");
        assertFalse(bad.success);
        assertEquals(ISyncManager.SyncError.AUTHENTICATION_FAILURE, bad.error);
    }
}
