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
    public void start() throws Exception {
        // the app's own stack traces go to a file, the screens to the console
        java.io.File log = java.io.File.createTempFile("startapp-", ".log");
        java.io.PrintStream err = System.err;
        System.setErr(new java.io.PrintStream(new java.io.FileOutputStream(log), true));
        System.out.println("sync server stand-in: " + System.getProperty("collection.server"));
        AppHost host = new AppHost();
        host.verbose = true;
        host.signIn();
        host.click("Expand all");
        host.show();
        System.setErr(err);
        System.out.println("(the app's error output: " + log + ")");
    }
}
