package com.cysania.collection.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cysania.collection.R;
import com.cysania.collection.ui.activities.IRIHelpActivity;
import com.cysania.collection.ui.activities.IRILoginActivity;
import com.cysania.collection.ui.activities.IRILogsActivity;
import com.cysania.collection.ui.activities.IRIMoreActivity;
import com.cysania.collection.ui.activities.IRISettingsActivity;
import com.cysania.collection.ui.activities.IRIStoreLandingActivity;
import com.cysania.collection.ui.activities.IRITaskHelpActivity;

import app.device.DeviceUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each job as a collector runs it, from the launcher, on the sync server stand-in's data
 * (stubs/server/data); each test is a new install (NewInstallRunner).
 */
@RunWith(NewInstallRunner.class)
public class JobsTest {

    private final AppHost host = new AppHost();

    private static String outbox() throws Exception {
        File f = new File(AppHost.uploads(), "outbox.txt");
        return f.isFile() ? new String(Files.readAllBytes(f.toPath())) : "";
    }

    @Test
    public void signInAfterRecoveringTheIdAndPasswordAndAWrongPassword() throws Exception {
        host.launch();
        host.clickLink("Forgot ID");
        host.type(R.id.collectorEmailIdValue, "ann.lee@example.com");
        host.type(R.id.collectorLastNameValue, "Lee");
        host.click("Submit");
        host.click("OK");
        assertTrue(host.top() instanceof IRILoginActivity);
        host.clickLink("password");
        host.type(R.id.collectorEmailIdValue, "ann.lee@example.com");
        host.type(R.id.collectorLoginIdValue, "100001");
        host.type(R.id.collectorLastNameValue, "Lee");
        host.click("Submit");
        host.click("OK");
        assertTrue(outbox().contains("user id reminder for 100001") && outbox().contains("password reminder for 100001"));

        host.type(R.id.collectorIdValue, "100001");
        host.type(R.id.passwordValue, "wrong");
        ((android.widget.CheckBox) host.top().findViewById(R.id.agreeTermsCheckbox)).setChecked(true);
        host.click("Log in");
        assertEquals(host.app.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        host.waitFor(() -> false, 2500); // the login button takes a new tap after two seconds

        assertTrue(host.texts(), host.signIn().getLocalClassName().endsWith("IRIStoreLandingActivity"));
        assertTrue(host.texts(), host.texts().contains("4 pending tasks | Corner Market | 4711"));
    }

    @Test
    public void syncFromTheDrawerSendsTheCollectedDataAndDownloadsTheChanges() throws Exception {
        host.signIn();
        host.clickId(R.id.actionBarDrawerIcon);
        host.click("Sync");
        host.click("OK");
        host.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(), 120_000);
        File[] sent = new File(AppHost.uploads(), DeviceUtil.getDeviceId(host.app)).listFiles((d, n) -> n.startsWith("device_sync_status"));
        assertTrue(sent != null && sent.length > 0 && new String(Files.readAllBytes(sent[0].toPath())).contains("100001"));
        assertTrue(host.texts(), host.texts().contains("4 pending tasks"));
    }

    @Test
    public void aTaskStartsFromTheLandingThroughItsHelp() {
        host.signIn();
        host.click("Expand all");
        host.click("SHELF(8101)");
        assertTrue(host.texts(), host.top() instanceof IRITaskHelpActivity);
        // the task's page of the help files the sync brought, unpacked for the help screen
        String page = host.top().getIntent().getStringExtra("HelpFile");
        assertTrue(page, page.endsWith("/TH008101.htm") && new File(page.substring("file://".length())).isFile());
        host.click("Done");
        host.click("Yes");
        assertTrue(host.top().getClass() != IRITaskHelpActivity.class);
    }

    @Test
    public void theDrawerOpensSettingsLogsHelpAndMore() {
        host.signIn();
        Class<?>[] screens = {IRISettingsActivity.class, IRILogsActivity.class, IRIHelpActivity.class, IRIMoreActivity.class};
        String[] items = {"Settings", "Logs", "Help", "More"};
        for (int i = 0; i < items.length; i++) {
            host.clickId(R.id.actionBarDrawerIcon);
            host.click(items[i]);
            assertTrue(items[i] + ": " + host.texts(), screens[i].isInstance(host.top()));
            host.back();
            assertTrue(host.texts(), host.top() instanceof IRIStoreLandingActivity);
        }
    }
}
