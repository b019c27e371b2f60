package com.cysania.collection.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cysania.collection.R;
import com.cysania.collection.application.BluetoothScannerReceiver;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.ui.activities.IRICollectionSummaryActivity;
import com.cysania.collection.ui.activities.IRICustomMainActivity;
import com.cysania.collection.ui.activities.IRIHelpActivity;
import com.cysania.collection.ui.activities.IRILoginActivity;
import com.cysania.collection.ui.activities.IRILogsActivity;
import com.cysania.collection.ui.activities.IRIMoreActivity;
import com.cysania.collection.ui.activities.IRISettingsActivity;
import com.cysania.collection.ui.activities.IRIStoreLandingActivity;
import com.cysania.collection.ui.activities.IRITaskHelpActivity;
import com.cysania.collection.ui.activities.IRITimesheetActivity;
import com.cysania.collection.ui.activities.IRIUserInformationActivity;

import app.csvexport.ServerUrls;
import app.device.DeviceUtil;
import app.task.TaskManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Each job as a collector runs it, from the launcher, on the sync server stand-in's data
 * (stubs/server/data); each test is a new install (NewInstallRunner).
 */
@RunWith(NewInstallRunner.class)
public class JobsTest {

    /**
     * JUnit creates a new test instance for each test method, so each test gets its own AppHost.
     */
    private final AppHost host = new AppHost();

    /**
     * Returns an empty string when no mail has been sent, so a contains check fails instead of the
     * read throwing.
     */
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
        // outbox() reads the file again on each call, so both reminders must have been written by
        // the time the second Submit has been confirmed.
        assertTrue(outbox().contains("user id reminder for 100001") && outbox().contains("password reminder for 100001"));

        host.type(R.id.collectorIdValue, "100001");
        host.type(R.id.passwordValue, "wrong");
        ((android.widget.CheckBox) host.top().findViewById(R.id.agreeTermsCheckbox)).setChecked(true);
        host.click("Log in");
        // The wrong password ends in the login_failed toast, not in a dialog or a screen change.
        assertEquals(host.app.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // the login button takes a new tap after two seconds

        // signIn() returns the screen it ends on, and its class name is matched by suffix only.
        assertTrue(host.texts(), host.signIn().getLocalClassName().endsWith("IRIStoreLandingActivity"));
        assertTrue(host.texts(), host.texts().contains("4 pending tasks | Corner Market | 4711"));
    }

    @Test
    public void aLoginScreenClosedBeforeTheServerAnswersShowsNoAnswer() {
        // The login screen is kept so it can be used after it has been finished, when host.top()
        // would no longer return it.
        Activity login = host.launch();
        List<Runnable> network = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(network::add); // the login's network work waits
        host.type(R.id.collectorIdValue, "100001");
        host.type(R.id.passwordValue, "wrong");
        ((CheckBox) login.findViewById(R.id.agreeTermsCheckbox)).setChecked(true);
        // The tap queues the login's background work in network instead of running it, so nothing
        // has reached the server yet.
        login.findViewById(R.id.loginButton).performClick();
        login.finish();
        host.settle();
        // finish() plus settle() has to fully destroy the screen before the queued work runs, or
        // the test would only check an ordinary failed login.
        assertTrue(login.isDestroyed());
        network.forEach(Runnable::run); // the server answers the closed screen
        // Idling the main looper runs whatever the finished work posted back, such as its result
        // handling; the null toast then shows that the destroyed screen displayed nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncFromTheDrawerSendsTheCollectedDataAndDownloadsTheChanges() throws Exception {
        // the device also holds the assistant app, whose service the sync waits for
        android.content.pm.PackageInfo assistant = new android.content.pm.PackageInfo();
        assistant.packageName = "com.cysania.collection.services";
        assistant.applicationInfo = new android.content.pm.ApplicationInfo();
        assistant.applicationInfo.packageName = assistant.packageName;
        // Only the package entry is registered, which makes the assistant app look installed to
        // the package manager.
        shadowOf(host.app.getPackageManager()).installPackage(assistant);
        // the office (the stand-in's data) turns messaging on and asks for Ann's diagnostic reports
        java.nio.file.Path office = new File(System.getProperty("collection.server.data")).toPath();
        for (String[] change : new String[][] {{"taskdb/collection_configuration.csv", "messaging_feature_status,0", "messaging_feature_status,1"}, {"users.csv", "IL,1,0", "IL,1,1"}}) {
            // A plain text replace: if the old text is not in the file, the file is written back
            // unchanged and the sync below downloads no change.
            Files.write(office.resolve(change[0]), new String(Files.readAllBytes(office.resolve(change[0]))).replace(change[1], change[2]).getBytes());
        }
        java.util.List<Intent> assistantRuns = new java.util.ArrayList<>();
        // Each time the app starts the assistant, the intent is recorded and a
        // TriggerServiceReciver broadcast with ISSERVICESTOPPED set to true is sent back, which
        // the sync waits for before it can end.
        host.otherApps.put(assistant.packageName, started -> {
            assistantRuns.add(started);
            host.deliver(new Intent().setClassName(host.app, "com.cysania.collection.application.TriggerServiceReciver")
                    .putExtra("ISSERVICESTOPPED", true));
        });
        host.signIn();
        // The sign-in's own sync has already started the assistant, so the list is cleared to
        // count only the drawer sync's run.
        assistantRuns.clear();
        // then adds a message, while the device's dictionary loses a UPC
        Files.write(office.resolve("messages.csv"), "2,Office,Shelf reset,Aisle 4 moved,1,-1,30,100001,A\n".getBytes(), java.nio.file.StandardOpenOption.APPEND);
        // Removing one UPC row from the device's dictionary makes its count differ from the
        // server's count, which the log check at the end looks for.
        app.db.DatabaseManager.getInstance().getDictDb().delete("UPCDATA", "UPC_Number = ?", new String[] {"12345678912"});
        // Taken before the sync starts, so a next sync time at or after this value can only have
        // been written by this sync.
        long start = System.currentTimeMillis();
        host.clickId(R.id.actionBarDrawerIcon);
        host.click("Sync");
        host.click("OK");
        // the sync ends after the assistant app has run, and is recorded as the last good one
        com.cysania.collection.framework.sync.SyncManager sync = com.cysania.collection.framework.sync.SyncManager.getInstance(host.app);
        // All three conditions must hold together: exactly one assistant run, the progress dialog
        // closed, and the sync time stored; the wait allows up to two minutes.
        host.waitFor(() -> assistantRuns.size() == 1 && !ShadowDialog.getLatestDialog().isShowing() && sync.getNextSyncTime() >= start, 120_000);
        File[] sent = new File(AppHost.uploads(), DeviceUtil.getDeviceId(host.app)).listFiles((d, n) -> n.startsWith("device_sync_status"));
        // The device status upload has to carry the device id followed by the collector id 100001,
        // which is why the check includes the commas on both sides.
        assertTrue(sent != null && sent.length > 0 && new String(Files.readAllBytes(sent[0].toPath())).contains("," + DeviceUtil.getDeviceId(host.app) + ",100001,"));
        // The four pending tasks are still listed after the sync, as they were after sign-in.
        assertTrue(host.texts(), host.texts().contains("Pending - 4"));
        assertTrue(sync.getNextSyncTime() >= start);
        assertEquals(1, assistantRuns.size());
        // the sync brought the message; the diagnostic reports reached the office; the dictionary check found
        // the lost UPC and the next sync downloads the dictionary whole
        android.database.Cursor message = app.db.DatabaseManager.getInstance().getCollectionDb().rawQuery("SELECT Subject FROM TOPAZ_Message_Master WHERE MessageID = 2", null);
        assertTrue(message.moveToFirst() && message.getString(0).equals("Shelf reset"));
        // Report folders are named with the collector id, then the device id, each followed by an
        // underscore; each must hold the dictionary as UPC_DATA.zip.
        File[] reports = new File(AppHost.uploads(), "Diagnostics/Android").listFiles((d, n) -> n.startsWith("100001_" + DeviceUtil.getDeviceId(host.app) + "_"));
        assertTrue(reports != null && reports.length > 0 && new File(reports[0], "UPC_DATA.zip").isFile());
        // A last UPC sync time of zero is what makes the next sync fetch the whole dictionary
        // instead of only its changes.
        assertEquals(0, sync.getLastUpcSyncTime());
        host.clickId(R.id.actionBarDrawerIcon);
        host.click("Logs");
        assertTrue(host.texts(), host.texts().contains("failed due to dictionary count mismatch"));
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
        // Confirming the help screen's question leaves it for the task's own screen.
        assertTrue(host.top().getClass() != IRITaskHelpActivity.class);
    }

    @Test
    public void theDrawerOpensSettingsLogsHelpAndMore() throws Exception {
        host.signIn();
        // The two arrays are parallel: items[i] is the drawer entry that should open screens[i].
        Class<?>[] screens = {IRISettingsActivity.class, IRILogsActivity.class, IRIHelpActivity.class, IRIMoreActivity.class};
        String[] items = {"Settings", "Logs", "Help", "More"};
        for (int i = 0; i < items.length; i++) {
            host.clickId(R.id.actionBarDrawerIcon);
            host.click(items[i]);
            assertTrue(items[i] + ": " + host.texts(), screens[i].isInstance(host.top()));
            // the log of the sign-in's sync, read back through the log provider
            assertTrue(host.texts(), i != 1 || host.texts().contains("End of sync process - SUCCESS"));
            if (i == 2) {
                // the general help pages of the help download: General as Help opens, then each once chosen
                assertTrue(helpPage(R.id.helpGeneralView).contains("<h1>General help</h1>"));
                host.click("Collection type");
                assertTrue(helpPage(R.id.helpCollectionTypeView).contains("<h1>Collection types</h1>"));
                host.click("General");
                assertTrue(helpPage(R.id.helpGeneralView).contains("<h1>General help</h1>"));
            }
            // Going back to the landing after each entry is needed because the next pass opens the
            // drawer from there.
            host.back();
            assertTrue(host.texts(), host.top() instanceof IRIStoreLandingActivity);
        }
    }

    /** The page a help web view shows, read from the unpacked help files. */
    private String helpPage(int view) throws Exception {
        String url = shadowOf((android.webkit.WebView) host.top().findViewById(view)).getLastLoadedUrl();
        return new String(Files.readAllBytes(new File(url.replaceFirst("^file:/+", "/")).toPath()));
    }

    /** Assignments: the collector takes the Village Grocer's survey from the area's open tasks. */
    private void takeTheOpenSurvey() {
        // Shows the area's open tasks, not only the assigned ones, so Village Grocer's survey can
        // be picked.
        host.clickId(R.id.actionBarDrawerIcon);
        host.click("Assignments");
        host.clickId(R.id.assignmentManagerAllTask);
        host.click("Village Grocer");
        host.click("SURVEY (8202)");
        host.click("Assign");
    }

    /** From the assignments' menu, a new store of the given number, saved. */
    private void enterNewStore(String number) {
        // The form is opened from the assignments screen's menu, so the collector must already be
        // on that screen.
        host.clickId(R.id.actionBarSettingsImageView);
        host.click("New store");
        host.type(R.id.storenumber_edittext, number);
        host.type(R.id.storename_edittext, "Fresh Foods");
        host.type(R.id.storeaddress_edittext, "2 Oak Ave");
        host.type(R.id.city_edittext, "Springfield");
        host.type(R.id.zip_edittext, "62701");
        ((android.widget.Spinner) host.top().findViewById(R.id.outlettype_spinner)).setSelection(0);
        host.click("Save");
    }

    @Test
    public void anOpenTaskIsTakenAndANewStoreSaved() {
        host.signIn();
        // the survey's box ticked, then Assign
        host.clickId(R.id.actionBarDrawerIcon);
        host.click("Assignments");
        host.clickId(R.id.assignmentManagerAllTask);
        host.click("Village Grocer");
        // The checkbox is looked up in the row that holds the survey's label, because every row
        // has a checkbox with the same id.
        android.widget.CheckBox box = ((android.view.View) host.locate("SURVEY (8202)").getParent()).findViewById(R.id.assignmentManagerWeeklyDisplayCheckbox);
        // A touch-down is dispatched to the box before the click, so the box sees a touch first
        // and then the click.
        box.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        box.performClick();
        host.click("Assign");
        // The toast starts with the number of tasks assigned, here 1.
        assertEquals("1 " + host.app.getString(R.string.task_successfully_assigned), ShadowToast.getTextOfLatestToast());
        host.clickId(R.id.assignmentManagerAssignedTask);
        assertTrue(host.texts(), host.texts().contains("Corner Market | 4711 | Corner Market | Springfield, IL | 4 tasks | Village Grocer"));

        // a store number is taken once only
        enterNewStore("4712");
        assertTrue(host.texts(), host.texts().contains(host.app.getString(R.string.newstore_created_message)));
        host.click("OK");
        // The store is checked in the task data as well as by its message.
        assertTrue(TaskManager.getInstance().isStoreExisting(host.app, 4712));
        // Saving the same number again must show the error message instead of creating a second
        // store.
        enterNewStore("4712");
        assertTrue(host.texts(), host.texts().contains(host.app.getString(R.string.newstore_error_message)));
        host.click("OK");
        // After the error the form stays open; Cancel closes it.
        host.click("Cancel");

        host.clickId(R.id.actionBarSettingsImageView);
        host.click("User info");
        assertTrue(host.texts(), host.top() instanceof IRIUserInformationActivity && host.texts().contains("100001 | Name | Lee, Ann"));
    }

    @Test
    public void aTaskWithTheLocationCheckStartsAtTheStore() {
        host.signIn();
        takeTheOpenSurvey();
        host.back();
        LocationManager location = (LocationManager) host.app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        // The GPS provider is turned on because the fixes from at() are reported for that
        // provider.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        host.click("Village Grocer");
        // across town, at the Corner Market: the collector is asked to confirm being at the store
        shadowOf(location).simulateLocation(at(39.80, -89.64));
        host.click("SURVEY(8202)");
        // The check asks the collector to confirm being at the store, giving the store's address
        // on file as its street, city and zip.
        assertTrue(host.texts(), host.texts().contains(host.app.getString(R.string.gps_setting_two_dialog_msg, "9 Elm St,Springfield,62702")));
        host.click("No");
        assertTrue(host.texts(), host.top() instanceof IRIStoreLandingActivity);
        // 20 m from the store: the task goes on to its help
        shadowOf(location).simulateLocation(at(39.7902, -89.65));
        host.click("SURVEY(8202)");
        assertTrue(host.texts(), host.top() instanceof IRITaskHelpActivity);
        // answered and signed off, the survey goes on to the time sheet
        host.click("Done");
        host.click("Yes");
        // waitForScreen returns the survey screen once it is on top, and its first question's
        // entry is found by its tag.
        EditText aisles = host.waitForScreen(IRICustomMainActivity.class).getWindow().getDecorView().findViewWithTag("ANSWERPREFIX_0_1");
        aisles.setText("3");
        aisles.onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.settle();
        // The answered survey's last question offers to finish; the sign-off and its confirmation
        // then lead to the time sheet.
        host.click("Yes");
        host.click("Sign off");
        host.click("Yes");
        assertTrue(host.texts(), host.top() instanceof IRITimesheetActivity);
    }

    private static Location at(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix gets the current time along with its coordinates, so it is reported as taken
        // now.
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Test
    public void reportsAndTheWeeklyTimesheetShowTheWeek() {
        host.signIn();
        host.clickId(R.id.actionBarDrawerIcon);
        host.click("Reports");
        assertTrue(host.texts(), host.top() instanceof IRICollectionSummaryActivity);
        host.click("Corner Market");
        // Each task of the store is listed with its type; the display task has no records yet.
        assertTrue(host.texts(), host.texts().contains("DISPLAY(8000) | Type: UPC"));
        assertTrue(host.texts(), host.texts().contains("Records: 0"));
        host.back();
        host.clickId(R.id.actionBarDrawerIcon);
        host.click("Timesheets");
        // The weekly time sheet lists the numbers 2468 and 2469.
        assertTrue(host.texts(), host.top() instanceof IRITimesheetActivity && host.texts().contains("2468 | 2469"));
        host.click("In-store activity");
        assertTrue(host.texts(), host.texts().contains("Corner Market"));
    }

    @Test
    public void aScannerPairedInTheSettingsBecomesTheSelectedOne() {
        host.signIn();
        host.clickId(R.id.actionBarDrawerIcon);
        host.click("Settings");
        host.click("Scanner settings");
        // Before any pairing, the phone's camera is the selected scanner.
        assertEquals("Camera", SettingsManager.getInstance().getScannerSettings(host.app).getName());
        host.click("Pair scanner");
        // the collector pairs the scanner in the system's Bluetooth settings
        BluetoothDevice scanner = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(scanner).setName("SCN-1");
        // The device must advertise the serial port UUID that BluetoothScannerReceiver checks, and
        // it must be bonded and among the adapter's bonded devices, before the bond broadcast is
        // delivered.
        shadowOf(scanner).setUuids(new android.os.ParcelUuid[] {new android.os.ParcelUuid(BluetoothScannerReceiver.SPP_UUID)});
        shadowOf(scanner).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(java.util.Collections.singleton(scanner));
        host.deliver(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, scanner));
        // The broadcast alone has to switch the selection, because the test never picks the
        // scanner in the list.
        assertEquals("SCN-1", SettingsManager.getInstance().getScannerSettings(host.app).getName());
        host.back();
        host.clickId(R.id.actionBarDrawerIcon);
        host.click("Settings");
        host.click("Scanner settings");
        // The scanner list shows the name joined to the start of the device address, and the new
        // scanner is marked as the default.
        assertTrue(host.texts(), host.texts().contains("SCN-1_00:11 | Default"));
    }

    @Test
    public void anInstalledUpgradeRemovesTheDownloadedPackages() throws Exception {
        host.launch();
        File upgrade = new File(ServerUrls.appPackageUrl, "IRIApplication-2.apk");
        // Both calls must return true, so the package folder must not exist yet on the fresh
        // install.
        assertTrue(upgrade.getParentFile().mkdirs() && upgrade.createNewFile());
        // A replace broadcast for another package must leave the downloaded package where it is.
        host.deliver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.fromParts("package", "com.example.other", null)));
        assertTrue(upgrade.exists());
        // Only the app's own package being replaced deletes the downloaded package.
        host.deliver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.fromParts("package", host.app.getPackageName(), null)));
        assertFalse(upgrade.exists());
    }
}
