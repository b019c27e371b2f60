package com.cysania.collection.start;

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
        host.signIn();
        host.click("Expand all");
        host.show();
    }
}
