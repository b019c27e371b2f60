/*
 * Builds and edits the report for one event. loadItems fetches the event report from TaskManager
 * and turns each UPCCollectionInfo into a CollectionEntry with five groups of label/value lines.
 * It also splits the entries into standard and shipper lists. createContentView binds whichever
 * adapter loadItems kept, and a long click on an entry goes through timeListener into
 * toggleItemSelection. That method flips the entry's visible flag, which serves as its selection
 * mark, and keeps selectedInfos in step. The select-all row and the move and delete buttons act on
 * selectedInfos, a tap opens IRIEditReportActivity with allInfos, and any reload through showItems
 * drops the current selection.
 */
package com.cysania.collection.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.ReportsExpandableAdapter;
import app.adapters.UpcAdapter;
import app.config.CollectionEntry;
import app.config.CollectionLine;
import app.config.SearchResult;
import app.task.SummaryResult;
import app.task.TaskManager;
import app.ui.shared.LongClickListener;

import com.cysania.collection.R;
import com.cysania.collection.framework.task.UPCCollectionInfo;
import com.cysania.collection.ui.activities.IRIEditReportActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Report screen for one event. Entries whose popPresent equals currentShipper are split into a
 * separate shipper group. With such a group the screen shows an ExpandableListView; without one it
 * shows a flat ListView. Only the adapter for the current mode is kept; the other is null.
 */
public class EventSpecificDetailsFragment extends ReportsBaseFragment implements View.OnClickListener {

    /**
     * Report returned by TaskManager in loadItems and replaced on every reload; the view, the
     * click handlers and the select-all count all read it.
     */
    private SummaryResult reportData;
    /**
     * Event number read from the "SelectedLocation" extra, -1 when the extra is absent; it is used
     * to fetch the report and is sent with the add broadcast.
     */
    private int eventNumber2;
    /**
     * Standard entries in report order, or every entry when none are standard; in flat mode its
     * indices match reportData.upcCollectionInfos one to one.
     */
    private List<CollectionEntry> allItems;
    /**
     * Shipper entries; a null or empty list means the screen runs in flat mode.
     */
    private List<CollectionEntry> shipperItems;
    /**
     * Infos of the currently marked entries. loadItems and the select-all handler replace this
     * list with a new one instead of clearing it, so do not keep a reference to it.
     */
    private ArrayList<UPCCollectionInfo> selectedInfos = new ArrayList<UPCCollectionInfo>();
    /**
     * List handed to the editor and to the move and delete helpers; it is in report order in flat
     * mode and in standard-then-shipper order in grouped mode, matching the group order.
     */
    private ArrayList<UPCCollectionInfo> allInfos = new ArrayList<UPCCollectionInfo>();
    private ArrayList<UPCCollectionInfo> standardInfos = new ArrayList<UPCCollectionInfo>();
    private ArrayList<UPCCollectionInfo> shipperInfos = new ArrayList<UPCCollectionInfo>();
    /**
     * Set in onCreate before loadItems, so each LongClickListener built there captures a non-null
     * callback.
     */
    private LongClickListener.LongCallback timeListener = null;
    private CheckBox selectAllCheckBox;
    private ListView listView;
    private ExpandableListView expandableListView;
    private UpcAdapter listAdapter;
    private ReportsExpandableAdapter expandableAdapter;
    private ImageView moveIcon = null;
    private ImageView deleteIcon = null;
    private TextView moveText = null;
    private TextView deleteText = null;
    private LinearLayout addLayout = null;
    private LinearLayout moveLayout = null;
    private LinearLayout deleteLayout = null;
    private LinearLayout selectAllLayout = null;
    private TextView upcCountText = null;
    /**
     * Shallow ArrayList clone of the list given to the expandable adapter, so both hold the same
     * SearchResult objects: index 0 is the standard group and index 1 the shipper group. loadItems
     * sets it only in grouped mode.
     */
    private ArrayList<SearchResult> groups;


    /**
     * Flips the selection of the entry whose serial matches the long-clicked timestamp, searching
     * the list that is on screen. It then syncs the select-all box and the action buttons and
     * refreshes the active adapter.
     */
    private void toggleItemSelection(long timestamp) {

        int selectedGroup = -1;
        int selectedChild = -1;

        // find entry selected

        if (hasShipperItems()) {
            // Walks the groups and their entries while counting positions; a match on the second
            // child of the shipper group, for example, leaves selectedGroup at 1 and selectedChild
            // at 1.
            selectedGroup = -1;
            for (SearchResult sResult : groups) {
                boolean found = false;
                selectedGroup++;
                selectedChild = -1;
                for (CollectionEntry item : sResult.entries) {
                    selectedChild++;
                    if (item.getSerial() == timestamp) {
                        found = true;
                        break;
                    }
                }
                if (found)
                    break;
            }
            // These entries are the same objects the expandable adapter shows, so the setVisible
            // calls below appear once notifyDataSetChanged runs.
            UPCCollectionInfo info1 = groups.get(selectedGroup).entries.get(selectedChild).info;

            if (groups.get(selectedGroup).entries.get(selectedChild).isVisible()) {
                // remove from selected infos
                selectedInfos.remove(info1);
                groups.get(selectedGroup).entries.get(selectedChild).setVisible(false);
                Log.d("Expandable list action", "@@@@ child remove  " + info1.upc);
            } else {
                // add to selected infos
                selectedInfos.add(info1);
                groups.get(selectedGroup).entries.get(selectedChild).setVisible(true);
                Log.d("Expandable list action", "@@@@ child add  " + info1.upc);
            }
        } else {
            int index = -1;
            for (CollectionEntry item : allItems) {
                index++;
                if (item.getSerial() == timestamp)
                    break;
            }
            if (index == -1)
                return;
            // The same index is valid in both lists because, in flat mode, either every entry is
            // standard or every entry was a shipper and allItems took them all, in report order
            // either way.
            UPCCollectionInfo info = reportData.upcCollectionInfos.get(index);
            if (allItems.get(index).isVisible()) {
                // remove from selected infos
                selectedInfos.remove(info);
                allItems.get(index).setVisible(false);
            } else {
                // add to selected infos
                selectedInfos.add(info);
                allItems.get(index).setVisible(true);
            }
        }

        // Select-all is checked only when the selection count equals the report size; 3 of 3
        // selected checks it, and 2 of 3 clears it.
        if (reportData.upcCollectionInfos.size() == selectedInfos.size()) {
            selectAllCheckBox.setChecked(true);
        } else {
            selectAllCheckBox.setChecked(false);
        }
        updateActionButtons();

        if (hasShipperItems()) {
            if (expandableAdapter != null) {
                expandableAdapter.notifyDataSetChanged();
            }
        } else {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * True only for a non-null, non-empty shipperItems. loadItems nulls the list when every entry
     * is a shipper, so that case uses the flat list.
     */
    private boolean hasShipperItems() {
        return !(shipperItems == null || shipperItems.size() <= 0);
    }

    /**
     * Rebuilds every list from a freshly fetched report, then updates the adapter it keeps or
     * creates one. All four info lists are replaced, so any selection is lost on each call.
     */
    private void loadItems() {
        selectedInfos = new ArrayList<UPCCollectionInfo>();
        allInfos = new ArrayList<UPCCollectionInfo>();
        standardInfos = new ArrayList<UPCCollectionInfo>();
        shipperInfos = new ArrayList<UPCCollectionInfo>();
        // Synchronous fetch for eventNumber2 using the inherited reportParams; every later step
        // reads this result.
        reportData = TaskManager.getInstance().getEventReport(getActivity(), reportParams, eventNumber2, null, true);
        List<UPCCollectionInfo> upcCollectionInfos = reportData.upcCollectionInfos;
        allItems = new ArrayList<CollectionEntry>();
        shipperItems = new ArrayList<CollectionEntry>();
        for (int i = 0; i < upcCollectionInfos.size(); i++) {
            UPCCollectionInfo upcCollectionInfo = upcCollectionInfos.get(i);
            ArrayList<CollectionLine> lines1 = new ArrayList<CollectionLine>();
            // Inventory and void show NA when the value is -1 or when isUnassigned returns false,
            // so real numbers appear only for unassigned entries.
            if (upcCollectionInfo.displayInventory == -1 || isUnassigned(upcCollectionInfo) == false) {
                lines1.add(new CollectionLine(getString(R.string.inventory_with_colon) + " ", "NA", Color.parseColor("#000000"), Color.parseColor("#000000")));
            } else {
                lines1.add(new CollectionLine(getString(R.string.inventory_with_colon) + " ", upcCollectionInfo.displayInventory + "", Color.parseColor("#000000"), Color.parseColor("#000000")));
            }
            if (upcCollectionInfo.voidCount == -1 || isUnassigned(upcCollectionInfo) == false) {
                lines1.add(new CollectionLine(getString(R.string.void_with_comma) + " ", "NA", Color.parseColor("#000000"), Color.parseColor("#557D58")));
            } else {
                lines1.add(new CollectionLine(getString(R.string.void_with_comma) + " ", upcCollectionInfo.voidCount + "", Color.parseColor("#000000"), Color.parseColor("#557D58")));
            }
            // Facings, deeps and high show NA only for -1; any other value, including 0, is shown
            // as a number.
            if (upcCollectionInfo.facings == -1) {
                lines1.add(new CollectionLine(getActivity().getResources().getString(R.string.facing_text_ui), "NA", Color.parseColor("#000000"), Color.parseColor("#AD7D4F")));
            } else {
                lines1.add(new CollectionLine(getActivity().getResources().getString(R.string.facing_text_ui), upcCollectionInfo.facings + "", Color.parseColor("#000000"), Color.parseColor("#AD7D4F")));
            }
            if (upcCollectionInfo.unitsDeep == -1) {
                lines1.add(new CollectionLine(getActivity().getResources().getString(R.string.deeps_text_ui), "NA", Color.parseColor("#000000"), Color.parseColor(getActivity().getResources().getString(R.string.color_deeps))));
            } else {
                lines1.add(new CollectionLine(getActivity().getResources().getString(R.string.deeps_text_ui), upcCollectionInfo.unitsDeep + "", Color.parseColor("#000000"), Color.parseColor(getActivity().getResources().getString(R.string.color_deeps))));
            }
            ArrayList<CollectionLine> lines2 = new ArrayList<CollectionLine>();
            if (upcCollectionInfo.unitsHigh == -1) {
                lines2.add(new CollectionLine(getActivity().getResources().getString(R.string.high_text_ui), "NA", Color.parseColor("#000000"), Color.parseColor(getActivity().getResources().getString(R.string.color_high))));
            } else {
                lines2.add(new CollectionLine(getActivity().getResources().getString(R.string.high_text_ui), upcCollectionInfo.unitsHigh + "", Color.parseColor("#000000"), Color.parseColor(getActivity().getResources().getString(R.string.color_high))));
            }
            // dips 1 shows the yes label, 0 shows no, and any other value shows "NA".
            if (upcCollectionInfo.dips == 1) {
                lines2.add(new CollectionLine(getActivity().getResources().getString(R.string.dips_with_comma), getActivity().getResources().getString(R.string.button_yes), Color.parseColor("#000000"), Color.parseColor(getActivity().getResources().getString(R.string.color_dips))));
            } else if (upcCollectionInfo.dips == 0) {
                lines2.add(new CollectionLine(getActivity().getResources().getString(R.string.dips_with_comma), getActivity().getResources().getString(R.string.button_no), Color.parseColor("#000000"), Color.parseColor(getActivity().getResources().getString(R.string.color_dips))));
            } else {
                lines2.add(new CollectionLine(getActivity().getResources().getString(R.string.dips_with_comma), "NA", Color.parseColor("#000000"), Color.parseColor(getActivity().getResources().getString(R.string.color_dips))));
            }
            lines2.add(new CollectionLine(getActivity().getResources().getString(R.string.display_with_comma), upcCollectionInfo.displayTypeName, Color.parseColor("#000000"), Color.parseColor(getActivity().getResources().getString(R.string.color_dips))));
            ArrayList<CollectionLine> lines3 = new ArrayList<CollectionLine>();
            lines3.add(new CollectionLine(getActivity().getResources().getString(R.string.pop_with_comma), upcCollectionInfo.popPresentName, Color.parseColor("#000000"), Color.parseColor(getActivity().getResources().getString(R.string.color_dips))));
            ArrayList<CollectionLine> lines4 = new ArrayList<CollectionLine>();
            // popDetail must be non-null here, since equals is called on it directly.
            if (upcCollectionInfo.subLocation == -1 || upcCollectionInfo.popDetail.equals("NA")) {
                lines4.add(new CollectionLine(getActivity().getResources().getString(R.string.pop_detail_with_comma), "NA", Color.parseColor("#000000"), Color.parseColor(getActivity().getResources().getString(R.string.color_dips))));
            } else {
                lines4.add(new CollectionLine(getActivity().getResources().getString(R.string.pop_detail_with_comma), upcCollectionInfo.popDetail, Color.parseColor("#000000"), Color.parseColor(getActivity().getResources().getString(R.string.color_dips))));
            }
            ArrayList<CollectionLine> lines5 = new ArrayList<CollectionLine>();
            lines5.add(new CollectionLine(getActivity().getResources().getString(R.string.peri_with_comma), upcCollectionInfo.perimeterName, Color.parseColor("#000000"), Color.parseColor(getActivity().getResources().getString(R.string.color_dips))));
            // The shipper row needs reportData.selected as well as a shipper popPresent, so an
            // entry can land in the shipper group without showing this row.
            if (reportData.selected && upcCollectionInfo.popPresent == currentShipper) {
                lines5.add(new CollectionLine(getActivity().getResources().getString(R.string.shipper_label),
                        getActivity().getResources().getString(R.string.yes_label), Color.parseColor("#000000"), Color.parseColor(getActivity().getResources().getString(R.string.color_dips))));
            }
            highlightInvalidLocations(lines1);
            highlightInvalidLocations(lines2);
            highlightInvalidLocations(lines3);
            highlightInvalidLocations(lines4);
            highlightInvalidLocations(lines5);
            // Each entry gets its own LongClickListener keyed by its timestamp;
            // toggleItemSelection later compares getSerial against that value.
            LongClickListener clickListener = new LongClickListener(timeListener, upcCollectionInfo.timestamp);
            CollectionEntry item = new CollectionEntry(upcCollectionInfo, upcCollectionInfo.upc, upcCollectionInfo.upcDescription, upcCollectionInfo.timestamp, lines1, lines2, lines3, lines4, lines5, clickListener, null);
            // The same popPresent test decides both the group and the shipper row above. allInfos
            // keeps the original report order for now.
            if (upcCollectionInfo.popPresent != currentShipper) {
                standardInfos.add(upcCollectionInfo);
                allItems.add(item);
            } else {
                shipperItems.add(item);
                shipperInfos.add(upcCollectionInfo);
            }
            allInfos.add(upcCollectionInfo);
        }

        // Example: popPresent values [a, currentShipper, b] give two standard entries and one
        // shipper entry, so the screen is grouped. If all three were shippers, allItems would be
        // empty, would take the shipper list, and the screen would show the flat list.
        if (allItems.size() == 0) {
            allItems = shipperItems;
            shipperItems = null;
        }
        // Falls back to the unknown-location string when no description exists for the code;
        // createContentView computes the same title again.
        String title = TaskManager.getInstance().getDescriptionByCode(collectionData.getPrimaryTile(), reportData.count);
        if (title.equals(""))
            title = getResources().getString(R.string.qc_unknown_location);

        if (hasShipperItems()) {
            SearchResult sResult = new SearchResult(allItems, title);
            SearchResult shipperResult = new SearchResult(shipperItems, "Shipper");
            ArrayList<SearchResult> searchResultList = new ArrayList<SearchResult>();
            searchResultList.add(sResult);
            searchResultList.add(shipperResult);
            groups = (ArrayList<SearchResult>) searchResultList.clone();
            // allInfos is rebuilt as standard entries followed by shipper entries, so its order
            // follows the groups the user sees.
            allInfos = new ArrayList<UPCCollectionInfo>();
            allInfos.addAll(standardInfos);
            allInfos.addAll(shipperInfos);
            listAdapter = null;
            // On the first load, called from onCreate, the list views do not exist yet, so the
            // adapter is only stored here and createContentView attaches it.
            if (expandableAdapter == null) {
                expandableAdapter = new ReportsExpandableAdapter(getActivity(), searchResultList);
                if (expandableListView != null)
                    expandableListView.setAdapter(expandableAdapter);
            } else {
                expandableAdapter.setGroups(searchResultList);
                expandableAdapter.notifyDataSetChanged();
            }
        } else {
            // The other mode's adapter is dropped so that only the current one is non-null;
            // createContentView, toggleItemSelection and onClick test for this.
            expandableAdapter = null;
            if (listAdapter == null) {
                listAdapter = new UpcAdapter(getActivity(), R.layout.reports_child_item_layout, allItems);
                if (listView != null) {
                    listView.setAdapter(listAdapter);
                }
            } else {
                listAdapter.replaceItems(allItems);
                listAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Tapping an entry opens the editor, unless its upcDescription is null or empty.
     */
    private void setItemClickListeners() {
        // position indexes reportData.upcCollectionInfos directly, which matches the report order
        // of the flat list shown in that mode.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                String upcDetails = reportData.upcCollectionInfos.get(position).upcDescription;
                if (upcDetails != null && upcDetails.length() > 0) {
                    final Bundle bundle = new Bundle();
                    // The editor gets the whole list plus the index of the tapped entry.
                    bundle.putParcelableArrayList("UPCCollectionInfo", allInfos);
                    bundle.putInt("upcposition", position);

                    final Intent intent = new Intent(getActivity(), IRIEditReportActivity.class);
                    writeExtras(intent);
                    intent.putExtras(bundle);
                    startActivityForResultWithState(intent, 0);
                } else {
                    Log.d("EventSpecificDetailsFragment", "Click is disabled for Unrecognised UPC's");
                }
            }
        });

        // Grouped children pass their timestamp and a "shipper" extra instead of a position,
        // because allInfos here is in standard-then-shipper order rather than report order.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // The child is cast straight to UPCCollectionInfo, so the adapter's getChild must
                // return the info object or this cast throws.
                UPCCollectionInfo upcCollectionInfo = (UPCCollectionInfo) expandableAdapter.getChild(groupPosition, childPosition);
                String upcDetails = upcCollectionInfo.upcDescription;
                if (upcDetails != null && upcDetails.length() > 0) {
                    final Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("UPCCollectionInfo", allInfos);

                    bundle.putLong("upcCollectionTime", upcCollectionInfo.timestamp);
                    bundle.putString("shipper", "shipper");
                    final Intent intent = new Intent(getActivity(), IRIEditReportActivity.class);
                    writeExtras(intent);
                    intent.putExtras(bundle);
                    startActivityForResultWithState(intent, 0);
                } else {
                    Log.d("EventSpecificDetailsFragment", "Click is disabled for Unrecognised UPC's");
                }
                // Returning false marks the click as not handled, so the list's own child-click
                // handling still runs.
                return false;
            }
        });
    }

    /**
     * Sets or clears the mark on every entry in both lists; callers must update selectedInfos and
     * notify the adapter themselves.
     */
    private void setAllSelected(boolean select) {
        for (CollectionEntry entry : allItems) {
            entry.setVisible(select);
        }
        if (hasShipperItems()) {
            for (CollectionEntry entry : shipperItems)
                entry.setVisible(select);
        }
    }

    /**
     * Listeners are attached only while something is selected, so the buttons ignore taps, not
     * just look disabled, when the selection is empty.
     */
    private void updateActionButtons() {
        if (selectedInfos.size() > 0) {
            moveLayout.setOnClickListener(this);
            deleteLayout.setOnClickListener(this);
            moveIcon.setImageResource(R.drawable.move_icon_enabled);
            deleteIcon.setImageResource(R.drawable.delete_icon_enabled);
            deleteText.setTextColor(getResources().getColor(R.color.white));
            moveText.setTextColor(getResources().getColor(R.color.white));
            moveLayout.setEnabled(true);
            deleteLayout.setEnabled(true);
        } else {
            moveLayout.setOnClickListener(null);
            deleteLayout.setOnClickListener(null);
            moveIcon.setImageResource(R.drawable.move_icon_disabled);
            deleteIcon.setImageResource(R.drawable.delete_icon_disabled);
            deleteText.setTextColor(getResources().getColor(R.color.grey_color));
            moveText.setTextColor(getResources().getColor(R.color.grey_color));
            moveLayout.setEnabled(false);
            deleteLayout.setEnabled(false);
        }
    }

    /**
     * The header shows a back arrow with the store name and address held by the base class.
     */
    @Override
    public void resetScanForm() {
        super.resetScanForm();
        scanForm.leftImageResId = R.drawable.back_arrow;
        scanForm.line1Text = storeName;
        scanForm.line2Text = storeAddress;
    }

    /**
     * Removes the reports item from the inherited menu so it is not offered on this screen.
     */
    @Override
    public boolean addMenuItems(ArrayList<Integer> menuItems) {
        super.addMenuItems(menuItems);
        removeMenuItem(R.string.menu_reports, menuItems);
        return true;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // This method reads reportData and binds the adapters, so loadItems must already have run
        // from onCreate.
        View view = inflater.inflate(R.layout.event_specific_details, parent, false);

        TextView countView = (TextView) view.findViewById(R.id.location_eventsCount);
        countView.setText(" " + String.valueOf(reportData.rank));

        TextView locationView = (TextView) view.findViewById(R.id.event_details_lobby);
        String title = TaskManager.getInstance().getDescriptionByCode(collectionData.getPrimaryTile(), reportData.count);
        if (title.equals(""))
            title = getResources().getString(R.string.qc_unknown_location);
        locationView.setText(title);

        upcCountText = (TextView) view.findViewById(R.id.location_upcsCount);
        upcCountText.setText(String.valueOf(reportData.upcCollectionInfos.size()));

        addLayout = (LinearLayout) view.findViewById(R.id.addLayout);
        moveLayout = (LinearLayout) view.findViewById(R.id.moveLayout);
        deleteLayout = (LinearLayout) view.findViewById(R.id.deleteLayout);

        addLayout.setOnClickListener(this);
        moveIcon = (ImageView) moveLayout.findViewById(R.id.moveImage);
        deleteIcon = (ImageView) deleteLayout.findViewById(R.id.deleteImage);
        moveText = (TextView) moveLayout.findViewById(R.id.moveTextView);
        deleteText = (TextView) deleteLayout.findViewById(R.id.deleteTextView);

        selectAllLayout = (LinearLayout) view.findViewById(R.id.selectAllLayout);
        selectAllLayout.setOnClickListener(this);

        selectAllCheckBox = (CheckBox) selectAllLayout.findViewById(R.id.chkBoxEvent);

        // Runs before any entry can be selected, which leaves move and delete disabled at first.
        updateActionButtons();

        listView = (ListView) view.findViewById(R.id.event_details_listview);
        // The expandable list has its dividers removed so the groups render without separators.
        expandableListView = (ExpandableListView) view.findViewById(R.id.expandable_list_view_shiper);
        expandableListView.setDividerHeight(0);
        expandableListView.setChildDivider(null);

        // Only the list that matches the mode chosen by loadItems is made visible and bound.
        if (hasShipperItems()) {

            expandableListView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            expandableListView.setAdapter(expandableAdapter);
        } else {
            listView.setVisibility(View.VISIBLE);
            expandableListView.setVisibility(View.GONE);

            listView.setAdapter(listAdapter);
        }
        // Each new view starts with nothing selected: selectedInfos is cleared, the box is
        // unchecked and every entry's mark is reset in whichever mode is active.
        selectedInfos.clear();
        selectAllCheckBox.setChecked(false);
        if (listAdapter != null) {
            for (CollectionEntry item : allItems) {
                item.setVisible(false);
            }
            listAdapter.notifyDataSetChanged();
        }

        if (expandableAdapter != null) {

            if (hasShipperItems())
                for (CollectionEntry item : shipperItems) {
                    item.setVisible(false);
                }

            for (CollectionEntry item : allItems) {
                item.setVisible(false);
            }
            expandableAdapter.notifyDataSetChanged();
        }

        // Click listeners are set on both lists whatever the mode; only the visible one receives
        // taps.
        setItemClickListeners();

        notifySettings(scanForm);

        return view;
    }

    @Override
    public void setLoading(boolean loading) {
        // OK sets RESULT_OK, broadcasts the state-changed and modified intents, and finishes the
        // activity.
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().setResult(Activity.RESULT_OK, null);

                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.cysania.collection.intent.COLLECTIONSTATE_CHANGED"));
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.cysania.collection.intent.COLLECTION_MODIFIED"));
                getActivity().finish();
            }
        };

        // Shows the delete result; setCancelable(false) keeps back presses and outside taps from
        // dismissing the dialog.
        showInfoDialog(R.string.delete_result, R.string.alldeletedmessage, okListener, null).setCancelable(false);
    }

    @Override
    public void setItemSelected(boolean moved, final int location) {

        // Like setLoading, but for a move: OK also returns the target location in the activity's
        // own intent as the result data.
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle data = new Bundle();
                data.putInt("location", location);
                final Intent intent = getActivity().getIntent().putExtras(data);
                getActivity().setResult(Activity.RESULT_OK, intent);

                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.cysania.collection.intent.COLLECTIONSTATE_CHANGED"));
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.cysania.collection.intent.COLLECTION_MODIFIED"));

                getActivity().finish();
            }
        };

        // Also not cancelable, so this result is dismissed only through its button.
        showInfoDialog(R.string.move_result, R.string.allmovedmessage, okListener, null).setCancelable(false);
    }

    /** Reloads the event's UPCs into the list that fits them (grouped when shippers are among them) and counts them. */
    private void showItems() {
        loadItems();
        if (hasShipperItems()) {
            // The visible list is switched after the reload because loadItems may change the mode,
            // for example when the last standard entry has left.
            expandableListView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            expandableListView.setVisibility(View.GONE);
        }
        // The count shown is the full report size, shipper entries included.
        upcCountText.setText(String.valueOf(reportData.upcCollectionInfos.size()));
    }

    @Override
    public void refreshUpcList(boolean moved, boolean thisEventDeleted) {

        // Reloads the report after a move or delete; this empties selectedInfos, so the next call
        // disables move and delete.
        showItems();

        updateActionButtons();

        // Other screens are told the collection changed before the toast names the action that
        // ran.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.cysania.collection.intent.COLLECTIONSTATE_CHANGED"));
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.cysania.collection.intent.COLLECTION_MODIFIED"));

        if (moved) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.move_result_message, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), R.string.delete_result_message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The report is reloaded only on a cancelled result, and only when a UPC was edited.
        if (resultCode == Activity.RESULT_CANCELED && eventUpcsEdited) {
            // showItems replaced selectedInfos with an empty list, so the checkbox and buttons are
            // reset to match.
            showItems();
            selectAllCheckBox.setChecked(false);
            updateActionButtons();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addLayout: {
                // Adding is handed off by local broadcast with the event number attached.
                Intent intent = new Intent("com.cysania.collection.intent.ADD_CLICKED");
                intent.putExtra("EventNumber", eventNumber2);
                LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
                broadcaster.sendBroadcast(intent);

            }
            break;
            case R.id.selectAllLayout: {
                // The checkbox state decides the direction. Selecting copies the full report list
                // into a new ArrayList, so later removals from selectedInfos leave reportData
                // untouched.
                if (selectAllCheckBox.isChecked()) {

                    selectAllCheckBox.setChecked(false);
                    setAllSelected(false);
                    selectedInfos = new ArrayList<UPCCollectionInfo>();

                } else {
                    selectAllCheckBox.setChecked(true);
                    setAllSelected(true);
                    selectedInfos = new ArrayList<UPCCollectionInfo>(reportData.upcCollectionInfos);
                }
                updateActionButtons();
                // Only one adapter is non-null at a time, so exactly one of these refreshes runs.
                if (expandableAdapter != null) {
                    expandableAdapter.notifyDataSetChanged();
                }
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }

            }
            break;
            case R.id.moveLayout: {
                // The selection and allInfos go to the base-class helper confirmMergeUpcs.
                confirmMergeUpcs(getActivity(), reportData, selectedInfos, allInfos);
                break;
            }
            case R.id.deleteLayout: {
                // The delete button calls the base-class helper confirmMoveUpcs with the same
                // arguments.
                confirmMoveUpcs(getActivity(), reportData, selectedInfos, allInfos);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned before loadItems because every entry built there captures this callback.
        timeListener = new LongClickListener.LongCallback() {
            @Override
            public void onClicked(long timestamp) {
                toggleItemSelection(timestamp);
            }
        };
        loadItems();
    }

    @Override
    public void readExtras(Intent intent) {
        super.readExtras(intent);
        // Reads the event number, with -1 as the default when the extra is missing.
        eventNumber2 = intent.getIntExtra("SelectedLocation", -1);
    }
}
