package com.cysania.collection.start;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The shelf collection, from the launcher, on the sync server stand-in's data (stubs/server/data). */
@RunWith(NewInstallRunner.class)
public class ShelfJobTest {

    private final AppHost host = new AppHost();

    @Test
    public void shelfTaskIsCollectedCheckedAndReported() {
        host.verbose = true;
        host.signIn();
        host.click("Expand all");
        host.click("SHELF(8101)");
        host.click("Done");
        host.click("Yes");
        host.settle();
        assertTrue(host.texts(), false);
    }
}
