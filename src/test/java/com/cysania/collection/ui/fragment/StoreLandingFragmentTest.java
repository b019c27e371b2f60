/*
 * Signs in through a shared AppHost, then drives the landing screen's search box and its all-tasks
 * tab. After each query it counts the groups in the task list's expandable adapter. It also checks
 * when the no-result text is shown.
 */
package com.cysania.collection.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SearchView;

import com.cysania.collection.R;
import com.cysania.collection.start.AppHost;
import com.cysania.collection.start.NewInstallRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The landing screen's week list after sign-in: the pending and all tabs and the search over the
 * stores (the stand-in's week holds store 4711, Corner Market, with four tasks).
 */
@RunWith(NewInstallRunner.class)
public class StoreLandingFragmentTest {

    private final AppHost host = new AppHost();

    /**
     * Re-reads the list from the current top screen on each call, so it sees the adapter as it
     * stands after the last query or tab change.
     */
    private int stores() {
        return ((ExpandableListView) host.top().findViewById(R.id.taskList)).getExpandableListAdapter().getGroupCount();
    }

    @Test
    public void searchKeepsTheMatchingStoresOnBothTabs() {
        host.signIn();
        // The screen's texts serve as the failure message, so a wrong count shows what was on
        // screen.
        assertEquals(host.texts(), 1, stores());
        SearchView search = host.top().findViewById(R.id.search);

        // Passing false sets the text without submitting it; settle lets the filter run before the
        // groups are counted.
        search.setQuery("zzz", false);
        host.settle();
        assertEquals(0, stores());
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.noresultTextView).getVisibility());

        // by name, street or store number
        for (String query : new String[]{"corner", "Main St", "4711"}) {
            search.setQuery(query, false);
            host.settle();
            assertEquals(query, 1, stores());
            assertEquals(View.GONE, host.top().findViewById(R.id.noresultTextView).getVisibility());
        }

        // Clears the query before switching tabs, so the all tab is first counted unfiltered.
        search.setQuery("", false);
        host.clickId(R.id.allTaskTextView);
        assertEquals(1, stores());
        assertTrue(host.texts(), host.texts().contains("Corner Market"));
        // The filter also applies on the all tab.
        search.setQuery("zzz", false);
        host.settle();
        assertEquals(0, stores());
    }
}
