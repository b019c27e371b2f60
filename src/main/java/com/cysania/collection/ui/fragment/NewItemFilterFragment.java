/*
 * Lets the user edit four integer filters for the new item list (store, collected, found and
 * transmitted) and saves them as one colon-joined string in shared preferences. createContentView
 * reads the saved string into the four fields and savedFilterString, then builds the radio buttons
 * and three multi-state toggles from those fields. Click and value listeners update the fields as
 * the user edits. The checkmark, or confirming the discard dialog, rebuilds the string, and only a
 * string that differs from the loaded one is written and broadcast. createContentView must run
 * before saveFilters or isSaveNeeded, since both compare against savedFilterString.
 */
package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.ValueChangeLayout;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.IRIRadioButton;
import com.cysania.collection.ui.MultiStateToggleButton;

import app.camera.AppConfig;
import app.camera.DialogHelper;
import app.device.PrefsUtil;

import java.util.ArrayList;

/**
 * New item filter screen
 */
public class NewItemFilterFragment extends BaseNewItemScreenFragment {

    private static final String TAG3 = NewItemFilterFragment.class.getSimpleName();
    public static final String LOG_TAG = TAG3;

    private View rootView;
    private IRIRadioButton storeRadio1;
    private IRIRadioButton storeRadio2;
    private IRIRadioButton storeRadio3;
    /**
     * Filter string as loaded in createContentView, used as the baseline for change detection; it
     * is null before that method runs.
     */
    private String savedFilterString;
    private MultiStateToggleButton collectedToggle;
    private MultiStateToggleButton foundToggle;
    private MultiStateToggleButton transmittedToggle;
    private IRIButton resetButton;

    /**
     * Defaults match those in resetFilters and are overwritten by the parsed preference values in
     * createContentView.
     */
    private int storeFilter = 0;
    private int collectedFilter = 0;
    private int foundFilter = 2;
    private int transmittedFilter = 2;

    /**
     * onClickListener for store filter radio buttons and the reset button.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The three store radios are kept mutually exclusive by hand: the clicked one keeps
            // its own checked state and the other two are unchecked, with storeFilter set to 0, 1
            // or 2.
            switch (view.getId()) {
                case R.id.newitem_filter_store_radio1:
                    storeRadio2.setChecked(false);
                    storeRadio3.setChecked(false);
                    storeFilter = 0;
                    break;
                case R.id.newitem_filter_store_radio2:
                    storeRadio1.setChecked(false);
                    storeRadio3.setChecked(false);
                    storeFilter = 1;
                    break;
                case R.id.newitem_filter_store_radio3:
                    storeRadio1.setChecked(false);
                    storeRadio2.setChecked(false);
                    storeFilter = 2;
                    break;
                case R.id.newitem_reset:
                    resetFilters();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Convert current filter values to a string for saving
     *
     * @return string representation of filter.
     */
    private String toFilterString() {
        // The field order here must match the split indexes in createContentView; the defaults
        // give "0:0:2:2".
        return "" + storeFilter + ":" + collectedFilter + ":" + foundFilter + ":" + transmittedFilter;
    }

    /**
     * select store radio based on store filter value.
     *
     * @param index
     */
    private void selectStoreRadio(int index) {
        // An index outside 0 to 2 leaves all three radios unchanged.
        switch (index) {
            case 0:
                storeRadio1.setChecked(true);
                storeRadio2.setChecked(false);
                storeRadio3.setChecked(false);
                break;
            case 1:
                storeRadio1.setChecked(false);
                storeRadio2.setChecked(true);
                storeRadio3.setChecked(false);
                break;
            case 2:
                storeRadio1.setChecked(false);
                storeRadio2.setChecked(false);
                storeRadio3.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Reset filters to their default values.
     */
    private void resetFilters() {
        storeFilter = 0;
        collectedFilter = 0;
        foundFilter = 2;
        transmittedFilter = 2;


        // Mirrors the collected listener's value 0 branch: found and transmitted are disabled and
        // cleared. The same array is then reused so that collected shows its first option
        // selected, matching collectedFilter 0.
        boolean states[] = {false, false, false};
        foundToggle.setEnableButtons(states);
        foundToggle.setButtonSelectionStates(states);

        transmittedToggle.setEnableButtons(states);
        transmittedToggle.setButtonSelectionStates(states);

        states[0] = true;
        states[1] = false;
        states[2] = false;

        collectedToggle.setButtonSelectionStates(states);


        selectStoreRadio(storeFilter);

    }


    /**
     * Save filter changes to shared preferences.
     */
    private void saveFilters() {
        String filterString = toFilterString();
        // Only digits and colons are compared, so ignoring case has no effect. For example,
        // loading "0:0:2:2" and choosing store radio 2 gives "1:0:2:2", which is written and
        // broadcast; an unchanged string writes nothing.
        if (!savedFilterString.equalsIgnoreCase(filterString)) {
            PrefsUtil.putString(getActivity(), filterString, "NEW_ITEM_FILTER_SHARED_PREF_KEY");

            // filter has changed, notify the new item module
            Intent queryRequestIntent = new Intent("com.cysania.collection.android.INTENT_NEW_ITEM_MODULE_ACTION");
            // Restricting the intent to this app's package keeps the broadcast from reaching other
            // apps' receivers.
            queryRequestIntent.setPackage(getActivity().getPackageName());
            queryRequestIntent.putExtra("saveddborfilter", 2);
            getActivity().sendBroadcast(queryRequestIntent);
        }
    }

    /**
     * Swaps the action bar's settings image for the given drawable. A missing fragment or view, or
     * a failed cast, raises an exception that is logged instead of thrown.
     */
    private void setSettingsIcon(int resourceImageId) {
        try {
            ActionBarFragment actionBarFragment = (ActionBarFragment) getFragmentManager().findFragmentById(R.id.actionBarFragment);
            View actionBar = actionBarFragment.getView();

            ImageView settingsImageView = (ImageView) actionBar.findViewById(R.id.actionBarSettingsImageView);
            settingsImageView.setImageResource(resourceImageId);
            settingsImageView.setBackground(null);
            settingsImageView.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", TAG3, e.getMessage(), ILogManager.LogCategory.FAILURE_BOLD);
        }
    }

    /**
     * Yes saves and closes the activity, No closes without saving, and cancelling runs an empty
     * listener, so the screen stays open with its edits.
     */
    private void showDiscardDialog() {
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveFilters();
                getActivity().finish();
            }
        };

        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        };

        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        };

        // Show dialog.
        DialogHelper.showYesNoDialogFromResources(getActivity(), R.string.newstore_warning_title, R.string.newitem_filter_change,
                positiveListener, negativeListener, onCancelListener);
    }

    /**
     * Initialize the multi toggle buttons.
     */
    private void setupToggles() {
        // Each toggle is populated from a string array, with the current filter field as its
        // initial selection.
        collectedToggle = (MultiStateToggleButton) rootView.findViewById(R.id.multi_toggle_1);
        foundToggle = (MultiStateToggleButton) rootView.findViewById(R.id.multi_toggle_2);
        transmittedToggle = (MultiStateToggleButton) rootView.findViewById(R.id.multi_toggle_3);

        collectedToggle.setElements(R.array.newitem_array_collected, collectedFilter);
        foundToggle.setElements(R.array.newitem_array_found, foundFilter);
        transmittedToggle.setElements(R.array.newitem_array_transmitted, transmittedFilter);

        // On load with collected at 0, found and transmitted start disabled and unselected, but
        // foundFilter and transmittedFilter keep the values read from preferences.
        if (collectedFilter == 0) {
            boolean states[] = {false, false, false};


            foundToggle.setEnableButtons(states);
            foundToggle.setButtonSelectionStates(states);

            transmittedToggle.setEnableButtons(states);
            transmittedToggle.setButtonSelectionStates(states);
        }

        collectedToggle.setOnValueChangedListener(new ValueChangeLayout.OnValueChangedListener() {

            @Override
            public void onValueChanged(int value) {

                collectedFilter = value;
                boolean states[] = {true, true, true};

                // Collected value 0 disables both dependent toggles and forces their filters to 2.
                if (value == 0) {
                    states[0] = false;
                    states[1] = false;
                    states[2] = false;


                    foundFilter = 2;
                    transmittedFilter = 2;

                    foundToggle.setEnableButtons(states);
                    foundToggle.setButtonSelectionStates(states);

                    transmittedToggle.setEnableButtons(states);
                    transmittedToggle.setButtonSelectionStates(states);

                } else {


                    // For any other collected value, both dependent toggles are enabled again; a
                    // toggle with nothing selected gets its third option selected.
                    states[0] = true;
                    states[1] = true;
                    states[2] = true;


                    foundToggle.setEnableButtons(states);
                    boolean selectedStates[] = foundToggle.getSelectedStates();
                    // no selection counts as the last option
                    int selectedIndex = 2;

                    for (int i = 0; i < selectedStates.length; i++) {

                        if (selectedStates[i] == true) {
                            selectedIndex = i;
                            break;
                        }

                    }

                    if (selectedIndex == 2) {

                        states[0] = false;
                        states[1] = false;
                        states[2] = true;


                        foundToggle.setButtonSelectionStates(states);
                    }
                    // The shared array was overwritten above, so it is refilled before enabling
                    // the transmitted toggle.
                    states[0] = true;
                    states[1] = true;
                    states[2] = true;

                    transmittedToggle.setEnableButtons(states);
                    selectedStates = transmittedToggle.getSelectedStates();
                    selectedIndex = 2;

                    for (int i = 0; i < selectedStates.length; i++) {

                        if (selectedStates[i] == true) {
                            selectedIndex = i;
                            break;
                        }


                    }

                    if (selectedIndex == 2) {
                        states[0] = false;
                        states[1] = false;
                        states[2] = true;


                        transmittedToggle.setButtonSelectionStates(states);
                    }
                }
            }
        });

        // Found and transmitted only record the chosen value; none of the other toggles depends on
        // them.
        foundToggle.setOnValueChangedListener(new ValueChangeLayout.OnValueChangedListener() {

            @Override
            public void onValueChanged(int value) {
                foundFilter = value;
            }
        });

        transmittedToggle.setOnValueChangedListener(new ValueChangeLayout.OnValueChangedListener() {

            @Override
            public void onValueChanged(int value) {
                transmittedFilter = value;
            }
        });
    }

    @Override
    public void resetScanForm() {
        // Sets up the action bar with a back icon, a height of 60 and the filters title, and shows
        // a checkmark in place of the settings icon.
        super.resetScanForm();

        scanForm.leftImageResId = R.drawable.action_bar_icn_back_with_appicon;
        scanForm.height = 60;
        scanForm.line1Text = getString(R.string.filters_menu);

        setSettingsIcon(R.drawable.action_bar_icn_ok_checkmark);

    }

    @Override
    public void onSettingsClicked() {
        // The checkmark sits in the settings slot, so this click saves any change and closes the
        // screen.
        super.onSettingsClicked();
        saveFilters();
        this.getActivity().finish();
    }

    @Override
    public boolean isSaveNeeded() {

        // When the filters differ from the loaded string, this shows the discard dialog and
        // returns true, so the dialog decides whether to save before finishing. It returns false
        // when there is nothing to save.
        String filterString = toFilterString();
        if (!savedFilterString.equalsIgnoreCase(filterString)) {
            showDiscardDialog();
            return true;
        }

        return false;
    }

    @Override
    public ArrayList<Integer> buildMenuItems() {
        // The list is cleared first so repeated calls do not add the items twice.
        menuItemIds.clear();
        menuItemIds.add(R.string.help);
        menuItemIds.add(R.string.userinfo);
        return menuItemIds;
    }

    @SuppressLint("InflateParams")
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logAppMessage(getActivity().getApplicationContext(), "", LOG_TAG, "New Item Filter Screen Launched", ILogManager.LogCategory.INFO);
        // The layout is inflated without a parent, which is why the inflate-params lint warning is
        // suppressed.
        rootView = inflater.inflate(R.layout.newitem_filter_layout, null);

        storeRadio1 = (IRIRadioButton) rootView.findViewById(R.id.newitem_filter_store_radio1);
        storeRadio2 = (IRIRadioButton) rootView.findViewById(R.id.newitem_filter_store_radio2);
        storeRadio3 = (IRIRadioButton) rootView.findViewById(R.id.newitem_filter_store_radio3);
        resetButton = (IRIButton) rootView.findViewById(R.id.newitem_reset);

        storeRadio1.setOnClickListener(clickListener);
        storeRadio2.setOnClickListener(clickListener);
        storeRadio3.setOnClickListener(clickListener);
        resetButton.setOnClickListener(clickListener);

        // get current filter string from shared prefs
        savedFilterString = PrefsUtil.getString2(getActivity(), AppConfig.slotPattern, "NEW_ITEM_FILTER_SHARED_PREF_KEY");
        // The stored string is expected to hold four colon-separated integers in toFilterString
        // order. Fewer parts throw ArrayIndexOutOfBoundsException, and non-numeric parts throw
        // NumberFormatException.
        String[] filterArr = savedFilterString.split(":");

        // set the individual filter values
        storeFilter = Integer.parseInt(filterArr[0]);
        collectedFilter = Integer.parseInt(filterArr[1]);
        foundFilter = Integer.parseInt(filterArr[2]);
        transmittedFilter = Integer.parseInt(filterArr[3]);

        // The fields are parsed first because setupToggles and selectStoreRadio build the initial
        // UI state from them.
        setupToggles();
        selectStoreRadio(storeFilter);

        notifySettings(scanForm);
        return rootView;
    }

}
