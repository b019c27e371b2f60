/*
 * Builds the time details list screen, restyles the shared action bar and status bar fragments
 * with white text on dark backgrounds, and opens a new time entry screen from a floating button.
 * The action bar settings filled by resetScanForm are pushed through notifySettings once the view
 * is built. When styling fails, the exception message is logged and the rest of that styling is
 * skipped, but the screen is still built.
 */
package com.cysania.collection.ui.timesheet;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.fragment.ActionBarFragment;
import com.cysania.collection.ui.fragment.ScreenFragment;
import com.cysania.collection.ui.fragment.StatusBarFragment;

import java.util.ArrayList;

import actionbar.ActionBarConfig;

public class TimeDetailsListFragment extends ScreenFragment {
    private final String tag = "TimeSheetHomeFragment";

    private View rootView;

    private ImageView floatingButton;

    public ActionBarConfig actionBarState = new ActionBarConfig();

    public TimeDetailsListFragment() {
        super();
    }

    /**
     * Starts IRINewTimeEntryActivity with no extras; the clicked view is not used.
     */
    private void openNewTimeEntry(View v) {
        Intent intent = new Intent(getActivity(),
                IRINewTimeEntryActivity.class);
        startActivity(intent);
    }


    private void styleActionBar() {
        try {
            // Looks the action bar up in the fragment manager that holds this fragment, not in its
            // child manager, so it must sit beside this fragment.
            ActionBarFragment actionBarFragment = (ActionBarFragment) getFragmentManager().findFragmentById(R.id.actionBarFragment);
            View actionBar = actionBarFragment.getView();

            actionBar.setBackground(getResources().getDrawable(R.drawable.action_bar_bkgrnd));
            // New wrap-content RelativeLayout params carry the top margin; getDimension returns
            // pixels as a float, and the cast drops any fraction.
            RelativeLayout.LayoutParams actionBarLayoutParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            actionBarLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.shelf_actionbar_topmargin);
            actionBar.setLayoutParams(actionBarLayoutParams);

            TextView actionBarHeaderTextView = actionBar.findViewById(R.id.line1HeaderTextView);
            actionBarHeaderTextView.setTextColor(getResources().getColor(R.color.color_white));

            ViewFlipper v = actionBar.findViewById(R.id.flipper);
            v.setVisibility(View.VISIBLE);
            TextView subHeaderTextView = actionBar.findViewById(R.id.line2HeaderTextView);
            subHeaderTextView.setTextColor(getResources().getColor(R.color.color_white));

            TextView actionBarRightTextView = actionBar.findViewById(R.id.actionBarRightTextView);
            actionBarRightTextView.setTextColor(getResources().getColor(R.color.color_white));
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(),
                    "", tag,  e.getMessage(),
                    ILogManager.LogCategory.ERROR);

        }
    }

    /**
     * Uses the same approach as the action bar: a black background and white text on the time,
     * battery, week number, notification and store number views.
     */
    private void styleStatusBar() {
        try {
            StatusBarFragment statusBarFragment = (StatusBarFragment) getFragmentManager().findFragmentById(R.id.statusBarFragment);
            View statusBar = statusBarFragment.getView();

            statusBar.setBackgroundColor(getResources().getColor(R.color.black_color));

            TextView timeTextView = (TextView) statusBar.findViewById(R.id.timeTextView);
            timeTextView.setTextColor(getResources().getColor(R.color.color_white));

            TextView batteryTextView = (TextView) statusBar.findViewById(R.id.batteryPercentageTextView);
            batteryTextView.setTextColor(getResources().getColor(R.color.color_white));

            ImageView wifiImage = (ImageView) statusBar.findViewById(R.id.wifiImageView);

            TextView weekNumberTextView = (TextView) statusBar.findViewById(R.id.weekNumberTextView);
            weekNumberTextView.setTextColor(getResources().getColor(R.color.color_white));

            TextView notificationTextView = (TextView) statusBar.findViewById(R.id.notificationTextView);
            notificationTextView.setTextColor(getResources().getColor(R.color.color_white));

            TextView storeNumberTextView = (TextView) statusBar.findViewById(R.id.storeNumberTextView);
            storeNumberTextView.setTextColor(getResources().getColor(R.color.color_white));


        } catch (Exception e) {
            // A failure logs the message at ERROR level and leaves the remaining status bar views
            // unstyled.
            LogUtil.logAppMessage(getActivity().getApplicationContext(),
                    "", tag,  e.getMessage(),
                    ILogManager.LogCategory.ERROR);

        }
    }


    @Override
    public void resetScanForm() {
        // The base reset runs first, so the values below are applied after it.
        super.resetScanForm();

        actionBarState.leftImageResId = R.drawable.action_bar_icn_back_with_appicon;
        // Uses the back icon that includes the app icon, a height of 60, the timesheet title and
        // an empty second line.
        actionBarState.height = 60;
        actionBarState.line1Text = getResources().getString(R.string.timesheet_screen_title);
        actionBarState.line2Text = "";
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        // attachToRoot is false, so the caller adds the returned view to the container.
        rootView = inflater.inflate(R.layout.timesheet_details_list_main_layout,
                container, false);

        floatingButton = rootView.findViewById(R.id.floatingActionButtonDrag);
        floatingButton.setOnClickListener((v) -> {
            openNewTimeEntry(v);
        });

        // The sibling action bar and status bar fragments must already have views when this runs;
        // if not, the catch blocks log and skip the styling.
        styleActionBar();
        styleStatusBar();

        // Pushes the action bar state after the styling has been applied.
        notifySettings(actionBarState);
        return rootView;
    }


    /**
     * Returns false and adds no menu entries.
     */
    @Override
    public boolean addMenuItems(ArrayList<Integer> opt_items) {
        return false;
    }
}
