package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Toast;

import app.adapters.UpcItemAdapter;
import app.camera.AppConfig;
import app.device.PrefsUtil;
import app.newitem.db.NewItemCollectionDao;
import app.task.UserProfile;

import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRIButton;
import com.cysania.collection.ui.IRITextView;
import com.cysania.collection.ui.activities.IRINewItemCameraActivity;
import com.cysania.collection.ui.activities.IRINewItemPurchaseActivity;
import com.cysania.collection.ui.activities.IRINewItemUPCActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewItemCategoryDetailFragment extends BaseNewItemScreenFragment implements
        SearchView.OnQueryTextListener, AdapterView.OnItemClickListener {

    private static final String CLASS_TAG = NewItemCategoryDetailFragment.class.getSimpleName();
    
    public static final String LOG_TAG = CLASS_TAG;

    private static final String ACTION_NEW_ITEM_MODULE_ACTION = "com.cysania.collection.android.INTENT_NEW_ITEM_MODULE_ACTION";
    
    /**
     * Loads upcs in background process.
     */
    private LoadItemsTask loadTask;

    /**
     * Broadcast receiver.
     */
    private ModuleActionReceiver receiver;

    /** The search view. */
    private SearchView searchView;

    /** The upc item adapter. */
    private UpcItemAdapter adapter;
    
    /** The main view. */
    private View rootView;

    /** The upc list. */
    private ArrayList<UserProfile> allItems = new ArrayList<UserProfile>();

    /** The filter upcs. */
    private ArrayList<UserProfile> filteredItems = new ArrayList<UserProfile>();

    /** The item selected from the list. */
    private UserProfile selectedItem;

    /** True if navigating the filtered list, false otherwise. */
    private boolean inFilteredList = false;

    /** The list view. */
    private ListView listView;

    /** The selected category name. */
    private String categoryName;
    
    private IRITextView categoryHeaderView;
    
    private IRITextView noResultView;

    public NewItemCategoryDetailFragment() {
    }

    /**
     * Inner class responsible for receiving the intents broadcasted.
     */
    private class ModuleActionReceiver extends BroadcastReceiver {
        /*
         * (non-Javadoc)
         * 
         * @see
         * android.content.BroadcastReceiver#onReceive(android.content.Context,
         * android.content.Intent)
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_NEW_ITEM_MODULE_ACTION.equals(intent.getAction())) {
                // allowNew is true only between onResume and onPause. A broadcast that arrives
                // while paused does not touch the views. It only sets forcedSignOff, so onResume
                // reloads the list once.
                if (allowNew) {
                    int saveddborfilter = intent.getExtras().getInt("saveddborfilter");
                    
                    // A value of 1 refreshes just the selected item when the filtered list is
                    // showing, and reloads everything otherwise. A value of 2 always reloads. Any
                    // other value, including 0 when the extra is absent, is ignored.
                    if (saveddborfilter == 1) { 
                        if (inFilteredList) {
                            // filteredItems holds the same objects as allItems, so updating the
                            // selected item here is seen through both lists.
                            refreshItemData(selectedItem);
                            updateEmptyState(filteredItems.size());
                            adapter.updateItems(filteredItems);
                            adapter.notifyDataSetChanged();
                        } else {
                            loadItems(context);
                        }
                    } else if (saveddborfilter == 2) {
                        loadItems(context);
                    }
               } else {
                    forcedSignOff = true;
                }
            }
        }
    }

    /**
     * Updates the state of the filter button.
     * 
     * @param filtering - Whether the current filter is the slot pattern.
     */
    private void updateFilterButton(boolean filtering) { 
        try {
            // Any exception here, such as a missing action bar fragment or view, is swallowed, and
            // the button is left as it was.
            IRIButton rightButton = (IRIButton) ((ActionBarFragment)getFragmentManager().findFragmentById(R.id.actionBarFragment)).getView().findViewById(R.id.actionBarRightButton);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setBackgroundResource(filtering ? R.drawable.action_bar_icn_no_filter : R.drawable.action_bar_icn_filter);
            
            // These are passed to LayoutParams as raw pixel values with no density scaling.
            int pixels48 = 48;
            int pixels24 = 24;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            // This overrides the WRAP_CONTENT size given to the constructor.
            layoutParams.width = pixels48;
            layoutParams.height = pixels48;
            layoutParams.setMargins(pixels24, pixels24, 0, pixels24);
            rightButton.setLayoutParams(layoutParams);
        } catch(Exception ex) {}
    }     
    
    /**
     * Returns whether item matches query. 
     * @param item - UPC item.
     * @param query - Search string.
     * @return true if string contained in attribute, false otherwise.
     */
    private boolean matchesQuery(UserProfile item, String query) { 
        // A null item never matches. Numeric fields match as plain substrings and only when
        // greater than zero, so a field equal to 0 never matches the query "0". Text fields match
        // ignoring case. For example, store number 12345 matches "234". Each if/else pair falls
        // through, so the whole method is an OR over all ten fields.
        if(item != null) {
            if(item.getStoreNumber() > 0 && String.valueOf(item.getStoreNumber()).contains(query)) {
                return true;
            } else if(item.getStoreCity1() != null && item.getStoreCity1().toUpperCase().contains(query.toUpperCase())) {
                return true;
            }
            if(item.getStoreNumber2() > 0 && String.valueOf(item.getStoreNumber2()).contains(query)) {
                return true;
            } else if(item.getStoreCity2() != null && item.getStoreCity2().toUpperCase().contains(query.toUpperCase())) {
                return true;
            }
            if(item.getStoreNumber3() > 0 && String.valueOf(item.getStoreNumber3()).contains(query)) {
                return true;
            } else if(item.getStoreCity3() != null && item.getStoreCity3().toUpperCase().contains(query.toUpperCase())) {
                return true;
            }
            if(item.getStoreNumber4() > 0 && String.valueOf(item.getStoreNumber4()).contains(query)) {
                return true;
            } else if(item.getStoreCity4() != null && item.getStoreCity4().toUpperCase().contains(query.toUpperCase())) {
                return true;
            }
            if(item.getStoreNumber5() > 0 && String.valueOf(item.getStoreNumber5()).contains(query)) {
                return true;    
            } else if(item.getStoreCity5() != null && item.getStoreCity5().toUpperCase().contains(query.toUpperCase())) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Opens camera activity based on item selected from list.
     * @param position - Item position in list.
     */
    private void openCameraActivity(int position) {
        UserProfile item = (filteredItems.size() > 0 ? filteredItems : allItems).get(position);
        
        // Start camera activity.
        Intent intent = new Intent(getActivity(), IRINewItemCameraActivity.class);
        intent.putExtra("category_id", selectedFilter);
        intent.putExtra("find_timestamp", System.currentTimeMillis());
        intent.putExtra("start_timestamp", System.currentTimeMillis());
        intent.putExtra("iri_upc_number", item.getIriUpcNumber());
        intent.putExtra("upc_number", item.getUpcNumber());
        intent.putExtra("upc_state", item.getCount());
        intent.putExtra("transmitted_state", item.isEnabled());
        intent.putExtra("item_type", item.getItemType());
        // writeExtras runs after the item extras here, so it wins on any shared key. In
        // openPurchaseActivity and openUpcActivity it runs first, so the item extras win there.
        writeExtras(intent);
        
        startActivity(intent);
    }
    
    /**
     * Loads upcs in background process.
     * @param context - Context.
     */
    private void loadItems(Context context) { 
        // A cancelled AsyncTask does not run onPostExecute, so only the newest task replaces
        // allItems.
        if (loadTask != null) {
            // Cancel the currently Loading Task
            loadTask.cancel(true);
            if (loadTask.progressDialog != null) {
                loadTask.progressDialog.dismiss();
            }
        }
        
        String filter = PrefsUtil.getString2(context, AppConfig.slotPattern,
                "NEW_ITEM_FILTER_SHARED_PREF_KEY");
        
        // The button shows the no-filter icon when the stored filter equals AppConfig.slotPattern,
        // ignoring case.
        updateFilterButton(filter.equalsIgnoreCase(AppConfig.slotPattern));
        
        loadTask = new LoadItemsTask(getActivity(), filter);
        loadTask.execute();
    } 

    /**
     * Sets up the adapter with all upcs associated with selected category.
     */
    private void setupAdapter() {
        adapter = new UpcItemAdapter(getActivity(), allItems, this);
        listView.setAdapter(adapter);
    }      
    
    /**
     * Filters list of upcs by search text.
     * @param searchString - Search string to filter by.
     */
    private void filterItems(String searchString) {
        // The no-result text is hidden first and shown again only for a non-empty query with zero
        // matches.
        noResultView.setVisibility(View.GONE);
        
        // An empty query shows the full list again.
        if (searchString.length() == 0) {
            filteredItems.clear();
            if ((allItems != null) && (adapter != null)) {
                adapter.updateItems(allItems);
                adapter.notifyDataSetChanged();
            }
            
        } else {
            filteredItems.clear();
            
            for (UserProfile item : allItems) {
                if (item !=  null) {
                    boolean add = false;
                    
                    // Brand and dictionaryUpcDescription match ignoring case. upcNumber matches as a plain digit
                    // substring and only when greater than zero.
                    if( (item.getBrand() != null && String.valueOf(item.getBrand()).toUpperCase().contains(searchString.toUpperCase())) || 
                            (item.getDictionaryUpcDescription() != null && String.valueOf(item.getDictionaryUpcDescription()).toUpperCase().contains(searchString.toUpperCase())) ||
                            (item.getUpcNumber() > 0 && String.valueOf(item.getUpcNumber()).contains(searchString)) ){
                        add = true;
                    }
                    else if (matchesQuery(item, searchString)) {
                        add = true;
                    }
                    
                    // Each item is visited once, so this check only removes entries in allItems
                    // that are equal to each other.
                    if (add && !filteredItems.contains(item)) {
                        filteredItems.add(item);
                    }
                }
            } 
            
            if (filteredItems.size() == 0) {
                noResultView.setVisibility(View.VISIBLE);
                String noSearchResult = getActivity().getString(R.string.no_search_result);
                noResultView.setText(noSearchResult);
            }

            if (adapter != null) {
                adapter.updateItems(filteredItems);
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Refreshes item data.
     * @param item - Item entry.
     */
    private void refreshItemData(UserProfile item) { 
        boolean isEnabled = database.isItemTransmitted(getActivity(),          
                collectionKey, selectedFilter, item.getUpcNumber(), item.getCollectionType(), item.getItemType()
                ); 
         
        // The transmitted state is stored in the enabled flag. onItemClick reads it to choose
        // between opening a screen and showing the already-transmitted toast.
        item.setEnabled(isEnabled);   
    }
    
    /**
     * Draws view based on count of items.
     * @param count - Item count.
     */
    private void updateEmptyState(int count) { 
        // INVISIBLE keeps the list's layout space, while the empty-state text uses GONE.
        listView.setVisibility((count == 0) ? ListView.INVISIBLE : ListView.VISIBLE);
        noResultView.setVisibility((count == 0) ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Configures the action bar icon and titles.
     */
    @Override
    public void resetScanForm() {
        super.resetScanForm();

        scanForm.leftImageResId = R.drawable.action_bar_icn_back_with_appicon;
        scanForm.height = 60;
        scanForm.line1Text = storeName;
        scanForm.line2Text = storeAddress;
        // For example, task number 7 named "Audit" gives "7 - Audit".
        scanForm.line3Text = taskNumber + " - " + taskName;
    }
    
    @Override
    public ArrayList<Integer> buildMenuItems() {
        // Clearing first keeps repeated calls from adding the same entries twice.
        menuItemIds.clear();

        menuItemIds.add(Integer.valueOf(R.string.help));
        menuItemIds.add(Integer.valueOf(R.string.menu_user_info)); 
        
        return menuItemIds;
    }

    @SuppressLint("InflateParams")
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) { 
        LogUtil.logAppMessage(getActivity().getApplicationContext(), "", LOG_TAG, "New Item Category Detail Screen Launched", ILogManager.LogCategory.INFO);
        
        // With a null root, the layout params on the layout's root element are ignored. This is
        // why InflateParams is suppressed.
        rootView = inflater.inflate(R.layout.newitem_category_expand_layout, null);
        
        listView = (ListView) rootView.findViewById(R.id.newitem_category_explistview);
        listView.setOnItemClickListener(this);

        searchView = ((SearchView) rootView.findViewById(R.id.category_searchview));
        searchView.setOnQueryTextListener(this);
        
        noResultView = (IRITextView) rootView.findViewById(R.id.noResultTextView);
        noResultView.setVisibility(View.GONE);
        
        categoryHeaderView = ((IRITextView) rootView.findViewById(R.id.categoryheaderview));
        // categoryName is set in readExtras and defaults to an empty string when the extra is
        // absent.
        categoryHeaderView.setText(String.format(getString(R.string.category_header), categoryName));
        categoryHeaderView.setSelected(true);

        searchView.setOnSearchClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The header is hidden while the search view is expanded so the search
                        // view can take the full width. onClose restores both.
                        categoryHeaderView.setVisibility(View.GONE);
                        
                        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                
                        searchView.setLayoutParams(param);
                    }
                });
        
        searchView.setOnCloseListener(new SearchView.OnCloseListener() { 
            @Override
            public boolean onClose() {
                categoryHeaderView.setVisibility(View.VISIBLE);
                
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
                searchView.setLayoutParams(param);
                // Returning false lets SearchView run its default close handling.
                return false;
            }
        });
        
        notifySettings(scanForm);
        setupAdapter();
        
        return rootView;
    }
    
    /**
     * Opens purchase activity based on item selected from list. 
     * @param position - Item position in list.
     */
    public void openPurchaseActivity(int position) {
        
        UserProfile selectedItem = (filteredItems.size() > 0 ? filteredItems : allItems).get(position);
        
        Intent i = new Intent(getActivity(), IRINewItemPurchaseActivity.class);
        writeExtras(i);
        i.putExtra("category_id", selectedItem.getKeycatNumber());
        i.putExtra("upc_number", selectedItem.getUpcNumber());
        i.putExtra("upc_state", selectedItem.getCount());
        i.putExtra("storenumber_one", selectedItem.getStoreNumber());
        // The purchase result comes back to this fragment with request code 103.
        startActivityForResult(i, 103);
    }
    
    /**
     * Opens upc view activity based on item selected from list. 
     * @param position - Item position in list.
     * @param selectedUPC - Item entry.
     */
    public void openUpcActivity(int position, UserProfile selectedUPC) {
        Intent i = new Intent(getActivity(), IRINewItemUPCActivity.class);
        writeExtras(i);
        i.putExtra("category_id", selectedUPC.getKeycatNumber());
        i.putExtra("upc_state", selectedUPC.getCount());
        i.putExtra("upc_number", selectedUPC.getUpcNumber()); 
        i.putExtra("storenumber_one", selectedUPC.getStoreNumber());
        // The UPC result comes back to this fragment with request code 102.
        startActivityForResult(i, 102);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) { 
        /*
         * Register the intent action to be received by the action broadcast
         * receiver.
         */
        receiver = new ModuleActionReceiver();
        // The receiver stays registered from onCreate to onDestroy, so broadcasts also arrive
        // while the fragment is paused. Setting forcedSignOff here makes the first onResume load
        // the item list.
        IntentFilter filter = new IntentFilter(ACTION_NEW_ITEM_MODULE_ACTION);
        getActivity().registerReceiver(receiver, filter); 
        forcedSignOff = true;
        super.onCreate(savedInstanceState);
    }    
    
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Exceptions during cleanup, such as an unregistered receiver, are swallowed so
        // super.onDestroy still runs.
        try {
            /*
             * Unregister intent action broadcast receiver.
             */
            if (receiver != null) {
                getActivity().unregisterReceiver(receiver);
            }
            
            // Cancelling keeps a pending load from updating views after destroy.
            if ((loadTask != null) && (!loadTask.isCancelled())) {
                loadTask.cancel(true);
                if (loadTask.progressDialog != null) {
                    loadTask.progressDialog.dismiss();
                }
            }

            loadTask = null;
        } catch (Exception e) {
        }

        super.onDestroy();
    }
    
    /**
     * Handles activity specific item clicks inside the listview.
     * @param parent - The AdapterView where the click happened.
     * @param view - The view within the AdapterView that was clicked.
     * @param position - The position of the view in the list.
     * @param id - The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
        /*
         * Keep track of which list (non-filtered or filtered) we are using and
         * which upc the user selected.
         */
        if (filteredItems.size() > 0) { 
            selectedItem = filteredItems.get(position);
            inFilteredList = true;
        } else { 
            inFilteredList = false;
            selectedItem = allItems.get(position);
        }

        /*
         * Open the screen matching the item's state.
         */
        if (!selectedItem.isEnabled()) { 
            if (selectedItem.getCount() == 1) { 
                if (selectedItem.getCollectionType() == 2) {
                    openPurchaseActivity(position);
                
                } else if (selectedItem.getCollectionType() == 3) {
                    openCameraActivity(position);
                }
                
            } else { 
                openUpcActivity(position, selectedItem);
            }
        } else {
            if (selectedItem.getCount() == 2) { 
                openUpcActivity(position, selectedItem);
                
            }else {
                Toast.makeText(getActivity(), getResources().getString(R.string.data_already_transmitted),Toast.LENGTH_SHORT).show();
            }
        }
    }    
    
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        // While paused, broadcasts only mark forcedSignOff instead of reloading.
        allowNew = false;
        super.onPause();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.widget.SearchView.OnQueryTextListener#onQueryTextChange(java
     * .lang.String)
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // Filter the list as per typed characters.
        filterItems(newText);

        // Returning false keeps SearchView's default handling of text changes.
        return false;
    }    
    
    /*
     * (non-Javadoc)
     * 
     * @see android.widget.SearchView.OnQueryTextListener#onQueryTextSubmit(java
     * .lang.String)
     */
    @Override
    public boolean onQueryTextSubmit(String query) { 
        filterItems(query);
        // Clearing focus hides the soft keyboard after submit.
        searchView.clearFocus();

        return false;
    } 
    
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Fragment#onResume()
     */ 
    @Override
    public void onResume() {
        allowNew = true; 
        // A reload runs once per flag set, either from onCreate or from a broadcast received while
        // paused.
        if (forcedSignOff) {
            forcedSignOff = false;
            
            /** Reload UPC data */
            loadItems(getActivity());
        } 
        super.onResume();
    } 

    @Override
    public void readExtras(Intent i) {
        super.readExtras(i);

        // getInt returns 0 when category_id is absent.
        selectedFilter = i.getExtras().getInt("category_id");
        categoryName = i.getExtras().getString("category_name", "");
    }
    
    /**
     * Opens the filters when the action bar's right button is clicked.
     */
    @Override
    public void onRightButtonClicked() { 
        super.onRightButtonClicked();
        openFilters();
    }     
    
    /**
     * Loads items in background process.
     */
    private class LoadItemsTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;

        private Activity activity;
        
        /** Filter on items. */
        private String filter;
        
        /** The list for all collected data items. */
        private ArrayList<UserProfile> results = null;

        public LoadItemsTask(Activity activity, String filter) {
            super();
            this.activity = activity;
            this.filter = filter;
            results = new ArrayList<UserProfile>();
        }

        @Override
        protected Void doInBackground(String... params) { 
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
             
            NewItemCollectionDao dao = NewItemCollectionDao.getInstance();
            
            // If the DAO returns null, results stays empty. onPostExecute then clears allItems and
            // shows the empty state.
            HashMap<Integer, ArrayList<UserProfile>> upcListDB = dao.getItemsGrouped(getActivity(), collectionKey, selectedFilter, filter);
            if(upcListDB == null) { 
                return null;
            }
            
            // The grouped map is flattened into one list. HashMap iteration order is unspecified,
            // so groups are not guaranteed to appear in key order.
            for(Map.Entry<Integer, ArrayList<UserProfile>> entry : upcListDB.entrySet()) { 
                ArrayList<UserProfile> list = entry.getValue(); 
                for (int j = 0; j < list.size(); j++) { 
                    UserProfile upc = list.get(j);
                    results.add(upc); 
                }
            }
            
            return null;
        }

        @Override
        protected void onPostExecute(Void result) { 
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // clear and addAll keep the same list instance that setupAdapter gave to the adapter.
            allItems.clear();
            filteredItems.clear();
            allItems.addAll(results);
            
            updateEmptyState(allItems.size());
            
            adapter.setItems(allItems);
            adapter.notifyDataSetChanged(); 
            // Re-applies the filter button state after every completed load.
            updateFilterButton(filter.equalsIgnoreCase(AppConfig.slotPattern));
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            progressDialog = new ProgressDialog(activity);
            // The dialog cannot be dismissed by the user. It blocks input until onPostExecute, or
            // the code that cancels this task, closes it.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(activity.getResources().getString(R.string.please_wait));
            progressDialog.show();
        }
    }
}
