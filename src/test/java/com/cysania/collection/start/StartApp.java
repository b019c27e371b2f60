package com.cysania.collection.start;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cysania.collection.R;
import com.cysania.collection.ui.activities.IRIStoreLandingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Starts the app: the sync server stand-in, then the launcher activity from the manifest with the
 * real IRIApplication, and prints what each screen shows as a collector signs in (100001 / pass1),
 * syncs for the first time and reaches the week's task list.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(NewInstallRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.out.println("sync server stand-in: " + System.getProperty("collection.server"));
        AppHost host = new AppHost();
        host.verbose = true;
        host.launch();
        Activity login = host.top();
        ((EditText) login.findViewById(R.id.collectorIdValue)).setText("100001");
        ((EditText) login.findViewById(R.id.passwordValue)).setText("pass1");
        ((CheckBox) login.findViewById(R.id.agreeTermsCheckbox)).setChecked(true);
        System.out.println("-- typed 100001 / pass1, ticked the terms, Log in");
        login.findViewById(R.id.loginButton).performClick();
        host.settle();
        host.click("Sync");
        host.show();
        host.click("OK");
        host.waitFor(() -> host.top() instanceof IRIStoreLandingActivity, 60_000);
        host.settle();
        host.click("Expand all");
        host.show();
    }
}
