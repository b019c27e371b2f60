package com.cysania.collection.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SearchView;

import app.task.DisplayConfig;
import app.task.ShelfTaskSnapshot;

import com.cysania.collection.R;
import com.cysania.collection.ui.activities.IRIStoreLandingActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import syncstub.SyncServerStub;

/**
 * The landing screen after sign-in: the week's stores, each with its tasks, and the search over
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreLandingFragmentTest {

    private static SyncServerStub server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SignedInDevice.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        SignedInDevice.stopServer(server);
    }

    @Test
    public void listsTheWeeksStoreWithItsTasksAndSearchesThem() throws Exception {
        SignedInDevice.syncAndSignIn();
        IRIStoreLandingActivity landing = Robolectric.buildActivity(IRIStoreLandingActivity.class).setup().get();
        SignedInDevice.settle();

        ExpandableListView taskList = landing.findViewById(R.id.taskList);
        ExpandableListAdapter stores = taskList.getExpandableListAdapter();
        assertEquals(1, stores.getGroupCount());
        ShelfTaskSnapshot store = (ShelfTaskSnapshot) stores.getGroup(0);
        assertEquals(4711, store.taskId);
        // the four tasks assigned to the collector for this store and week, none collected yet
        assertEquals(4, stores.getChildrenCount(0));
        assertEquals(8000, ((DisplayConfig) stores.getChild(0, 0)).count);
        assertEquals("DISPLAY", ((DisplayConfig) stores.getChild(0, 0)).description);

        SearchView search = landing.findViewById(R.id.search);
        search.setQuery("zzz", false);
        assertEquals(0, taskList.getExpandableListAdapter().getGroupCount());
        assertEquals(View.VISIBLE, landing.findViewById(R.id.noresultTextView).getVisibility());

        search.setQuery("4711", false);
        assertEquals(1, taskList.getExpandableListAdapter().getGroupCount());
        assertEquals(View.GONE, landing.findViewById(R.id.noresultTextView).getVisibility());
    }
}
