/*
 * Shows the images found in the sub-directories of a directory as a horizontal thumbnail strip
 * with one large zoomable image, and lets the user delete a chosen set of them. readExtras must
 * run first, since createContentView reads thumbnailDirectory when it calls loadItems to build the
 * ShippingInfo list that the adapter, the listeners and the delete flow all index into. Thumbnails
 * are decoded off the UI thread by BitmapLoadTask, and each task is tied to its ImageView through
 * an AsyncDrawable, so a reused view drops a stale result. Selection lives in three pieces of
 * shared state: selectedIndex, selectionMode and each item's selected flag. Confirming a delete
 * removes the selected files, records the deletions in the task data source, then reloads the list
 * and refreshes the view.
 */
package com.cysania.collection.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.camera.AppConfig;
import app.camera.DialogHelper;
import app.camera.ImageUtils;
import app.config.ShippingInfo;
import app.task.ShelfItemDetail;
import app.task.TaskDataSource;
import app.task.TaskManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.TouchImageView;
import com.cysania.collection.util.NewItemGalleryHorizontalListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NewItemGalleryFragment extends BaseNewItemScreenFragment {

    private static final String TAG = NewItemGalleryFragment.class
            .getSimpleName();

    private View rootView;
    /**
     * Rebuilt from disk by loadItems. selectedIndex, every adapter position and the selected flags
     * all refer to positions in this list.
     */
    private ArrayList<ShippingInfo> items = new ArrayList<ShippingInfo>();
    private NewItemGalleryHorizontalListView listView = null;
    private TouchImageView mainImageView = null;
    /**
     * Position of the image shown in the large view. It also picks which thumbnail gets the
     * highlighted background.
     */
    private int selectedIndex = 0;
    private String thumbnailDirectory = null;
    /**
     * Written into the note of every deletion record. It is also compared with PROACTIVE and
     * SEASONAL to choose the status update code.
     */
    private String itemType;
    /**
     * Holds the same extra as itemType. indexOfItem matches it against item paths to choose the
     * first image shown.
     */
    private String initialItemType;
    private int categoryId;
    private String imageQuestionText;
    /**
     * Stamped just before the deletions are saved and then passed to sendStatusUpdate.
     */
    private long lastSendTime = 0; // used for both item and category send
    /**
     * Set in onAttach when the hosting activity implements IdleCallback, and left null otherwise.
     */
    protected IdleCallback idleCallback = null;
    /**
     * Becomes true after a long press. While true, checkboxes are shown and a tap toggles an
     * item's selected flag instead of replacing the selection.
     */
    private boolean selectionMode = false;
    /**
     * True when the SubTaskType extra equals "PRO". This makes the action bar show the UPC line
     * even when the task type is not ITEMSEND.
     */
    public boolean isProItem = false;


    public static final String LOG_TAG = TAG;

    /**
     * Returns true when a new load should start for imageView. That is the case when no task is
     * attached, or when the attached task's path is null or is not the same String instance as
     * data, in which case that task is cancelled. It returns false when a task for that path is
     * already attached.
     */
    public static boolean cancelPotentialWork(String data,
                                              ImageView imageView) {
        final BitmapLoadTask bitmapLoadTask = getBitmapLoadTask(imageView);

        if (bitmapLoadTask != null) {
            // imagePath is only assigned in doInBackground, so a task that has not started yet
            // reports null here and gets cancelled.
            final String bitmapData = bitmapLoadTask.imagePath;
            if (bitmapData == null || bitmapData != data) {
                bitmapLoadTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Keyed by the image's absolute path. It holds the 170x170 thumbnails decoded by
     * BitmapLoadTask.
     */
    private LruCache<String, Bitmap> bitmapCache;

    /**
     * Blank 170x170 bitmap drawn by every AsyncDrawable while its load runs. It is recycled in
     * onDestroy.
     */
    private Bitmap placeholderBitmap;

    private boolean thumbnailsVisible = true;

    /**
     * Implemented by the hosting activity. onIdle is called on the UI thread once a delete is
     * confirmed, and again from the background thread when that delete changed rows.
     */
    public interface IdleCallback {
        void onIdle();

    }

    @Override
    public void resetScanForm() {
        super.resetScanForm();

        // configure action bar
        this.scanForm.leftImageResId = R.drawable.action_bar_icn_back_with_appicon;
        scanForm.height = 60;

        if (this.taskType.equals("ITEMSEND") || isProItem) {
            // startTime holds the upc_number extra. %012d left-pads it with zeros to twelve
            // digits, for example 4011 becomes 000000004011, before formatCode is applied.
            String upc12Digit = String.format("%012d", this.startTime);
            upc12Digit = formatCode(upc12Digit);
            this.scanForm.line1Text = "UPC# " + upc12Digit;
        } else {
            this.scanForm.line1Text = imageQuestionText;
        }
        setActionBarIcon(R.drawable.image_delete);
    }

    /**
     * Builds the layout, loads the items and shows the initial image. Any exception ends the
     * activity. This includes an empty directory: LruCache rejects a max size of zero, and
     * showItemAt(0) would throw on items.get.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        LogUtil.logAppMessage(getActivity().getApplicationContext(), "", LOG_TAG, "New Item Gallery Screen launching",
                ILogManager.LogCategory.INFO);
        try {

            this.rootView = inflater.inflate(
                    R.layout.newitem_gallery_layout, null);
            this.listView = (NewItemGalleryHorizontalListView) this.rootView
                    .findViewById(R.id.listview);
            this.mainImageView = (TouchImageView) this.rootView
                    .findViewById(R.id.itemImage);
            this.mainImageView.setCallbackListner(this);
            final Animation slideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.thumbnail_list_slide_out_bottom);
            final Animation slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.thumbnail_list_slide_in_bottom);
            // Tapping the large image toggles the thumbnail strip, hiding it with the slide-out
            // animation or showing it with the slide-in one.
            this.mainImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (thumbnailsVisible) {
                        listView.setVisibility(View.GONE);
                        listView.startAnimation(slideOut);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        listView.startAnimation(slideIn);
                    }
                    thumbnailsVisible = !thumbnailsVisible;

                }
            });

            // placeholder for the thumbnail images
            this.placeholderBitmap = Bitmap.createBitmap(170, 170,
                    Bitmap.Config.ARGB_8888);

            // Must run before the cache is sized and before indexOfItem, because both read the
            // item list it fills.
            loadItems(this.thumbnailDirectory);

            // Max entries equal the item count at this moment, and each bitmap counts as one
            // entry. With 12 images, up to 12 thumbnails stay cached.
            this.bitmapCache = new LruCache<String, Bitmap>(
                    this.items.size());
            this.selectedIndex = indexOfItem(this.initialItemType);
            this.listView.setAdapter(this.thumbnailAdapter);
            this.listView.setOnItemClickListener(this.itemClickListener);
            this.listView.setOnItemLongClickListener(this.itemLongClickListener);
            notifySettings(this.scanForm);

            showItemAt(this.selectedIndex, false);
            // Marking the shown image as selected lets the delete action work on it even when
            // selection mode was never entered.
            this.items.get(this.selectedIndex).setSelected(true);

            Point size = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(size);
            // Width and gap of one thumbnail, the same 180 and 10 that moveSelection and
            // refreshAfterDelete use for scrolling.
            int obj_width = 180;
            int obj_margin = 10;

            // scroll the thumbnail strip when the selected item is off screen
            if (((obj_width * (this.selectedIndex + 1))
                    + (obj_margin * (this.selectedIndex + 1)) > size.x)) {
                this.listView.setScrollPosition((this.selectedIndex * obj_width)
                        + (this.selectedIndex * obj_margin));
            }

            this.thumbnailAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            // no items were found in the directory
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", LOG_TAG, "No data to launch gallery",
                    ILogManager.LogCategory.ERROR);
            getActivity().finish();

        }
        return this.rootView;

    }

    /**
     * A tap makes the item the current one. In selection mode it also toggles that item's selected
     * flag and shows the count. Otherwise the tapped item becomes the only selected one.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View v,
                                int index, long id) {
            try {
                if (NewItemGalleryFragment.this.selectedIndex != index) {
                    showItemAt(index, true);
                }

                NewItemGalleryFragment.this.selectedIndex = index;
                String count = "";
                if (isSelectionMode()) {
                    NewItemGalleryFragment.this.items.get(index).setSelected(
                            !NewItemGalleryFragment.this.items.get(index)
                                    .isSelected());
                    int cnt = NewItemGalleryFragment.this.countSelected();
                    if (NewItemGalleryFragment.this.countSelected() > 0) {
                        count = getResources().getQuantityString(
                                R.plurals.newitem_selected_desc, cnt, cnt);
                    }
                } else {
                    updateSelectionState();

                }

                NewItemGalleryFragment.this.scanForm.line2Text = count; // shows number selected

                notifySettings(NewItemGalleryFragment.this.scanForm);
                NewItemGalleryFragment.this.thumbnailAdapter
                        .notifyDataSetChanged();

            } catch (Exception e) {
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", LOG_TAG, e.getMessage(),
                        ILogManager.LogCategory.ERROR);
            }
        }
    };

    /**
     * The first long press enters selection mode with the pressed item as the only selection and
     * the count shown as one. While selection mode is already on, a long press changes nothing.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View v,
                                       int index, long id) {

            try {
                if (isSelectionMode()) {
                    return false;
                }
                NewItemGalleryFragment.this.selectionMode = true;
                if (NewItemGalleryFragment.this.selectedIndex != index) {
                    showItemAt(index, true);
                }

                NewItemGalleryFragment.this.selectedIndex = index;
                updateSelectionState();
                String count = getResources().getQuantityString(
                        R.plurals.newitem_selected_desc, 1, 1);
                NewItemGalleryFragment.this.scanForm.line2Text = count;

                notifySettings(NewItemGalleryFragment.this.scanForm);
                NewItemGalleryFragment.this.thumbnailAdapter
                        .notifyDataSetChanged();

            } catch (Exception e) {
                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", LOG_TAG, e.getMessage(),
                        ILogManager.LogCategory.ERROR);
            }
            return false;
        }

    };

    /**
     * Leaves selection mode, keeping only the current item selected, and redraws the strip so the
     * checkboxes disappear.
     */
    private void clearSelection() {
        this.selectionMode = false;
        updateSelectionState();
        this.thumbnailAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the delete task's background thread. It clears the list, then adds one record for
     * each selected item whose file existed and was deleted. Files that could not be removed get
     * no record and reappear when loadItems rereads the directory.
     */
    private void collectSelectedItems(
            ArrayList<ShelfItemDetail> shelfItemDetailList) {
        shelfItemDetailList.clear();
        ShelfItemDetail item;
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).isSelected()) {
                ShippingInfo shippingInfo = this.items.get(i);
                // only files that could be deleted are collected
                File file = new File(shippingInfo.getCode());
                if (file.exists()) {
                    if (file.delete()) {
                        item = new ShelfItemDetail();
                        String itemTitle = shippingInfo.getCode();
                        // The path is split on the separator, so a path such as
                        // /data/cat/img_1.jpg yields the subtitle img_1.jpg.
                        String[] parts = itemTitle.split(File.separator);
                        item.setSubtitle(parts[parts.length - 1]); // short file name
                        item.setTitle(itemTitle);
                        item.setStartDate(this.startTime); // upc
                        item.setMaxCount(this.categoryId);
                        item.setName(this.employeeId);
                        item.setExpiryTime(this.storeNumber);
                        item.setState(this.taskNumber);
                        item.setLimitValue(this.weekNumber);
                        item.setNote(this.itemType);
                        shelfItemDetailList.add(item);

                    }
                }
            }
        }

    }

    /**
     * Finds the load attached to the view through its drawable. It returns null when the view is
     * null, when the drawable is not an AsyncDrawable because a finished load replaced it, or when
     * the task has been collected.
     */
    private static BitmapLoadTask getBitmapLoadTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTaskReference();
            }
        }
        return null;
    }

    /**
     * Counts the items whose selected flag is set, in selection mode or not.
     */
    private int countSelected() {
        int count = 0;
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).isSelected()) {
                count++;
            }
        }
        return count;

    }

    /**
     * Returns the index of the item with the given path, or 0 when not found.
     */
    private int indexOfItem(String itemFileName) {
        // Compares against each full absolute path, ignoring case, and the first match wins. A
        // null name never matches, so it yields 0.
        int i = 0;
        while (i < this.items.size()) {
            if (this.items.get(i).getCode().equalsIgnoreCase(itemFileName)) {
                break;
            }
            i++;
        }
        if (i >= this.items.size()) {
            i = 0;
        }
        return i;
    }

    /**
     * Shows the cached thumbnail at once, or clears the view when there is none, then starts a
     * fresh load for the same path. Because the view now holds a plain bitmap, an earlier load for
     * the large view is not found to cancel. Its result is dropped in onPostExecute instead, since
     * the view then references the new task.
     */
    private void showItemAt(int index, boolean smoothScroll) {
        if (index <= this.items.size()) {
            ShippingInfo shippingInfo = this.items.get(index);
            Bitmap cached = getCachedBitmap(shippingInfo.getCode());
            this.mainImageView.setImageBitmap(cached);
            loadThumbnail(shippingInfo.getCode(), this.mainImageView, true);
        }

    }

    private void updateSelectionState() {
        for (int i = 0; i < this.items.size(); i++) {
            if (i == this.selectedIndex) {
                this.items.get(i).setSelected(true);
            } else {
                this.items.get(i).setSelected(false);
            }
        }
        this.scanForm.line2Text = "";
        notifySettings(this.scanForm);
    }

    /**
     * Looks up the settings image inside the action bar fragment. Any failure, such as a missing
     * fragment or view, is only logged.
     */
    private void setActionBarIcon(int imgId) {
        ImageView img;
        try {
            img = (ImageView) ((ActionBarFragment) getFragmentManager()
                    .findFragmentById(R.id.actionBarFragment)).getView()
                    .findViewById(R.id.actionBarSettingsImageView);
            img.setImageResource(imgId);
            img.setBackground(null);
            img.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", LOG_TAG, e.getMessage(),
                    ILogManager.LogCategory.FAILURE_BOLD);
        }
    }

    /**
     * Keeps the first bitmap stored for a path and ignores later ones. It is called from
     * BitmapLoadTask's background thread, and LruCache synchronizes its own operations.
     */
    public void cacheBitmap(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            Bitmap cached = getCachedBitmap(url);
            if (cached == null) {
                this.bitmapCache.put(url, bitmap);
            }
        }
    }

    /**
     * Returns null for an unknown path. A hit also marks the entry as recently used.
     */
    public Bitmap getCachedBitmap(String url) {
        return this.bitmapCache.get(url);

    }

    public boolean isSelectionMode() {
        return this.selectionMode;
    }

    /**
     * Shows the image at the given path; a full size image is loaded when
     * placeHolderBitmap is true, a cached thumbnail otherwise.
     */
    public void loadThumbnail(String path, ImageView imageView,
                              boolean placeHolderBitmap) {
        // Does nothing when a load for the same path is already attached. With placeHolderBitmap
        // true the cache is skipped, so a decode always starts. The AsyncDrawable is attached
        // before execute, so later calls for this view find the running task.
        if (cancelPotentialWork(path, imageView)) {
            Bitmap bitmap = null;
            if (!placeHolderBitmap) {
                bitmap = getCachedBitmap(path);
            }
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);

            } else {
                final BitmapLoadTask task = new BitmapLoadTask(imageView,
                        placeHolderBitmap);
                final AsyncDrawable asyncDrawable = new AsyncDrawable(
                        getResources(), this.placeholderBitmap, task);
                imageView.setImageDrawable(asyncDrawable);
                task.execute(path);
            }
        }

    }

    /**
     * Bound to the delete icon. With nothing selected it shows an error dialog; otherwise it asks
     * for confirmation, naming the count.
     */
    @Override
    public void onSettingsClicked() {
        int itemCount = countSelected();
        if (itemCount < 1) {
            DialogHelper.showOkDialog(getActivity(), getActivity()
                            .getResources().getString(R.string.shelf_error_title),
                    getActivity().getResources().getString(
                            R.string.newitem_delete_select), null, null);
            return;
        } else {
            String msg = getResources().getQuantityString(
                    R.plurals.newitem_delete_desc, itemCount, itemCount);
            DialogInterface.OnClickListener strategyListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // doInBackground deletes the files and saves the deletion records.
                    // onPostExecute, which runs on the UI thread, then reloads the list, drops the
                    // cached thumbnails of the deleted paths and refreshes the view.
                    new AsyncTask<Void, Void, Void>() {
                        private ArrayList<ShelfItemDetail> shelfItems = new ArrayList<ShelfItemDetail>();

                        @Override
                        protected void onPostExecute(Void result) {
                            NewItemGalleryFragment.this.selectionMode = false;
                            loadItems(
                                    NewItemGalleryFragment.this.thumbnailDirectory);
                            // Each record's title is the full path, the same key the cache uses.
                            for (int i = 0; i < this.shelfItems.size(); i++) {
                                NewItemGalleryFragment.this.bitmapCache
                                        .remove(this.shelfItems.get(i)
                                                .getTitle());
                            }
                            refreshAfterDelete();
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                collectSelectedItems(this.shelfItems);
                                TaskDataSource database;


                                NewItemGalleryFragment.this.lastSendTime = System
                                        .currentTimeMillis();
                                AppConfig.ready = true;
                                int rowsAffected = 0;

                                database = TaskManager.getDataSource();

                                // ITEMSEND tasks save item image deletions; every other task type
                                // saves category image deletions.
                                if (NewItemGalleryFragment.this.taskType.equals("ITEMSEND")) {
                                    rowsAffected = database
                                            .saveItemImageDeletions(getActivity(),
                                                    this.shelfItems,
                                                    NewItemGalleryFragment.this.collectionKey);
                                } else {
                                    rowsAffected = database
                                            .saveCategoryImageDeletions(getActivity(),
                                                    this.shelfItems,
                                                    NewItemGalleryFragment.this.collectionKey);

                                }
                                // The collection refresh, the status update and the idle callback
                                // only happen when the save reports affected rows. A null itemType
                                // would throw here, and the exception is logged below.
                                if (rowsAffected > 0) {

                                    NewItemGalleryFragment.this.database
                                            .refreshCollection(getActivity(),
                                                    NewItemGalleryFragment.this.collectionKey);

                                    if (NewItemGalleryFragment.this.taskType.equals("ITEMSEND")) {
                                        if (NewItemGalleryFragment.this.itemType
                                                .equalsIgnoreCase("PROACTIVE") ||
                                                NewItemGalleryFragment.this.itemType
                                                        .equalsIgnoreCase("SEASONAL")) {
                                            sendStatusUpdate(NewItemGalleryFragment.this.lastSendTime, 5226);
                                        } else {
                                            sendStatusUpdate(NewItemGalleryFragment.this.lastSendTime, 5227);
                                        }
                                    }

                                    // Unlike the call after execute, this onIdle call runs on the
                                    // background thread.
                                    if (NewItemGalleryFragment.this.idleCallback != null) {
                                        Log.d(TAG, "Starting idle timer.");
                                        NewItemGalleryFragment.this.idleCallback
                                                .onIdle();
                                    }

                                }

                            } catch (Exception e) {
                                LogUtil.logAppMessage(getActivity().getApplicationContext(), "", LOG_TAG, e.getMessage(),
                                        ILogManager.LogCategory.ERROR);
                            }
                            return null;
                        }
                    }.execute((Void) null);

                    // Runs as soon as execute returns, so it happens before the background
                    // deletion has finished.
                    AppConfig.enabled = true;
                    if (NewItemGalleryFragment.this.idleCallback != null) {
                        Log.d(TAG, "Starting idle timer.. SaveUPC number");
                        NewItemGalleryFragment.this.idleCallback.onIdle();
                    }
                }
            };

            // Cancelling the dialog does nothing, so the selection and selection mode stay as they
            // were.
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            };

            DialogHelper.showYesNoContentDialog(getActivity(), getActivity()
                            .getString(R.string.newitem_delete), msg, strategyListener,
                    null, cancelListener);

        }


    }

    /**
     * Reads the images of every sub-directory of the given directory into the
     * item list.
     */
    protected void loadItems(String imageDirectory) {
        // Only one level of sub-directories is read, and files lying directly in the directory are
        // skipped. The sub-directory name becomes the category.
        File file = new File(imageDirectory);
        String heading = "";
        this.items.clear();

        if (file.exists() && (file.isDirectory() && file.listFiles().length > 0)) {
            // counts items across all sub-directories
            int itemNumber = 0;
            for (File dir : file.listFiles()) {
                if (dir.isDirectory()) {
                    File[] dirFiles = dir.listFiles();
                    for (int i = 0; i < dirFiles.length; i++) {
                        File item = dirFiles[i];
                        try {
                            ShippingInfo info = new ShippingInfo();
                            info.setSize(itemNumber);
                            info.setCode(item.getAbsolutePath());
                            String category = item.getParentFile().getName();
                            // Names are split on underscores, and the fourth part must be an
                            // integer. For img_x_y_7_z.jpg in directory Cat the label is "Cat 7",
                            // while a name whose fourth part is not a number is logged and
                            // skipped.
                            String parts[] = item.getName().split("\\_");
                            heading = category + " " + Integer.parseInt(parts[3]);
                            info.setLabel(heading);
                            // Uses the 1-based position in the directory listing, counting skipped
                            // files too, so the third file listed becomes "Cat 3". File.listFiles
                            // does not promise any order.
                            info.setTitle(category + " " + String.valueOf(i + 1));
                            this.items.add(info);
                            itemNumber++;
                        } catch (Exception e) {
                            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", LOG_TAG, item.getName() + ":Error:" + e.getMessage(),
                                    ILogManager.LogCategory.ERROR);
                            e.printStackTrace();
                        }

                    }
                }
            }
        }
    }

    /**
     * Moves the selection to the next item when direction is 2, otherwise to
     * the previous one.
     */
    public void moveSelection(int direction) {
        // Any direction other than 2 moves backward. At either end the index stays put, and the
        // selected flags are left unchanged.
        if (direction == 2) {
            if (this.items != null) {
                if (this.items.size() - 1 > this.selectedIndex) {
                    this.selectedIndex += 1;
                    showItemAt(this.selectedIndex, true);
                    this.thumbnailAdapter.notifyDataSetChanged();
                }
            }
        } else {
            if (this.items != null && this.items.size() >= 0) {
                if (this.selectedIndex != 0) {
                    this.selectedIndex -= 1;
                    showItemAt(this.selectedIndex, true);
                    this.thumbnailAdapter.notifyDataSetChanged();
                }
            }
        }

        // Scrolls whether or not the index moved. Index 4 scrolls to 4*180+4*10 = 760.
        this.listView.postDelayed(new Runnable() {

            @Override
            public void run() {
                NewItemGalleryFragment.this.listView
                        .smoothScrollTo((NewItemGalleryFragment.this.selectedIndex * 180)
                                + (NewItemGalleryFragment.this.selectedIndex * 10));

            }
        }, 50);

    }

    /**
     * Refreshes the gallery after a delete and finishes the activity when no
     * images remain.
     */
    public void refreshAfterDelete() {
        // Clamps the index to the shrunken list: with 5 items at index 4, deleting 2 leaves 3, so
        // the index becomes 2. That item is marked selected, so the delete action works on it
        // again. With no items left, the activity ends.
        this.scanForm.line2Text = "";
        notifySettings(this.scanForm);

        int count = this.items.size();
        if (count > 0) {
            if (this.selectedIndex >= count) {
                this.selectedIndex = count - 1;
            }
            this.items.get(this.selectedIndex).setSelected(true);
            Point size = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(size);
            showItemAt(this.selectedIndex, true);
            this.thumbnailAdapter.notifyDataSetChanged();
            this.listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NewItemGalleryFragment.this.listView
                            .smoothScrollTo((NewItemGalleryFragment.this.selectedIndex * 180)
                                    + (NewItemGalleryFragment.this.selectedIndex * 10));

                }
            }, 50);
        } else {
            // no images left
            getActivity().finish();
        }
    }

    public void finishWithResult() {
        // Only sets result code 201 and does not finish the activity.
        getActivity().setResult(201);
    }

    /**
     * Loads a bitmap for an ImageView in the background.
     */
    class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Assigned on the background thread and read by cancelPotentialWork on the UI thread.
         */
        private String imagePath = null;
        /**
         * Weak, so a pending load does not keep a discarded view alive.
         */
        private final WeakReference<ImageView> imageViewReference;
        /**
         * When true, the image is decoded with 0,0 sizes and is not cached. When false, it is
         * decoded at 170x170 and cached under its path.
         */
        private boolean isPlaceholderLoad = false;

        public BitmapLoadTask(ImageView iv, boolean isPlaceholderLoad) {
            this.imageViewReference = new WeakReference<ImageView>(iv);
            this.isPlaceholderLoad = isPlaceholderLoad;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // retrieve the path for the file thumbnail
            this.imagePath = params[0];
            Bitmap bitmap;
            if (this.isPlaceholderLoad) {
                bitmap = ImageUtils.decodeThumbnail(this.imagePath, 0, 0);
            } else {
                bitmap = ImageUtils.decodeThumbnail(this.imagePath, 170, 170);
                NewItemGalleryFragment.this.cacheBitmap(this.imagePath, bitmap);

            }
            return bitmap;

        }

        @Override
        protected void onPostExecute(Bitmap value) {

            // A cancelled task never draws its result.
            if (isCancelled()) {
                value = null;
            }

            // The bitmap is applied only if the view still holds this task's drawable. This stops
            // a recycled row from showing another path's image. The zoom of a TouchImageView is
            // reset, so the new image starts unzoomed.
            if (this.imageViewReference != null && value != null) {
                final ImageView imageView = this.imageViewReference.get();
                final BitmapLoadTask bitmapWorkerTask = NewItemGalleryFragment
                        .getBitmapLoadTask(imageView);
                // Change bitmap only if this process is still associated with
                // it
                if (this == bitmapWorkerTask && imageView != null) {
                    if (imageView instanceof TouchImageView){
                        ((TouchImageView) imageView).resetZoom();
                    }
                    imageView.setImageBitmap(value);
                }
            }

        }
    }

    /**
     * A custom Drawable that will be attached to the imageView while the work
     * is in progress.
     *
     */
    static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the drawable does not keep a finished task alive.
         */
        private final WeakReference<BitmapLoadTask> taskReference;

        public AsyncDrawable(Resources resources, Bitmap bitmap,
                             BitmapLoadTask bitmapWorkerTask) {
            super(resources, bitmap);
            this.taskReference = new WeakReference<BitmapLoadTask>(
                    bitmapWorkerTask);
        }

        /**
         * Returns null once the task has been collected, which getBitmapLoadTask treats as no
         * task.
         */
        public BitmapLoadTask getTaskReference() {
            return this.taskReference.get();
        }
    }

    /**
     * The holder pattern uses a static class with references to the widgets
     * contained in each row.
     */
    static class ViewHolder {
        TextView titleView;
        ImageView thumbnail;
        CheckBox checkBox;
        /**
         * Records the position the row was last bound to.
         */
        int position;

    }

    /**
     * AdapterView Adapter for items(bitmaps) being used.
     */
    private BaseAdapter thumbnailAdapter = new BaseAdapter() {

        @Override
        public ShippingInfo getItem(int position) {
            return NewItemGalleryFragment.this.items.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Every row reports the same id, 0.
            return 0L;
        }

        @Override
        public int getCount() {
            return NewItemGalleryFragment.this.items.size();

        }

        // Inflates a row only when none is recycled and keeps its widgets in a ViewHolder tag.
        // Every bind reloads the thumbnail, which cancels a load for another path on a reused row,
        // and resets the title, checkbox and background. An exception is printed, and the row is
        // returned as it stands.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.newitem_galleryitem, null);
                    ViewHolder holder = new ViewHolder();
                    RelativeLayout item = (RelativeLayout) convertView
                            .findViewById(R.id.gelleryItemRelativeLayout);
                    holder.thumbnail = (ImageView) item
                            .findViewById(R.id.galleryThumbnail);
                    holder.titleView = (TextView) item
                            .findViewById(R.id.thumbnailTitle);
                    holder.checkBox = (CheckBox) convertView
                            .findViewById(R.id.chk_box);
                    holder.checkBox
                            .setButtonDrawable(R.drawable.newitem_gallery_checkbox_selector);
                    convertView.setTag(holder);
                }

                ViewHolder holder = (ViewHolder) convertView.getTag();
                holder.position = position;
                loadThumbnail(getItem(position).getCode(), holder.thumbnail,
                        false);
                holder.titleView.setText(getItem(position).getTitle());
                if (NewItemGalleryFragment.this.selectionMode) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    if (getItem(position).isSelected()) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                        holder.thumbnail
                                .setBackground(getResources().getDrawable(R.drawable.newitem_filmstrip_white));
                    }
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }

                // This runs last, so the current item's highlight replaces the white background
                // set above for an unchecked row.
                if (position == NewItemGalleryFragment.this.selectedIndex) {
                    holder.thumbnail.setBackground(getResources().getDrawable(R.drawable.newitem_filmstrip_selector));
                } else {
                    holder.thumbnail.setBackground(getResources().getDrawable(R.drawable.newitem_filmstrip_white));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement IdleCallback, the cast fails and is logged, and
            // idleCallback stays null.
            this.idleCallback = (IdleCallback) activity;
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", LOG_TAG, e.getMessage(),
                    ILogManager.LogCategory.ERROR);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the cache and the list, then recycles the placeholder bitmap and drops the
        // reference to it.
        if (this.bitmapCache != null) {
            this.bitmapCache.evictAll();
        }
        if (this.items != null) {
            this.items.clear();

        }
        if (this.placeholderBitmap != null) {
            this.placeholderBitmap.recycle();
            this.placeholderBitmap = null;
        }

    }

    @Override
    public void readExtras(Intent intent) {
        super.readExtras(intent);
        // The key string is used exactly as the sender writes it. The same item_type extra fills
        // both itemType and initialItemType.
        this.thumbnailDirectory = intent
                .getStringExtra("CURRENT_THUMBNAIL_DIRECTROY");

        this.startTime = intent.getExtras().getLong("upc_number");
        this.categoryId = intent.getExtras().getInt("category_id");
        this.itemType = intent.getExtras().getString("item_type");
        this.initialItemType = intent.getExtras().getString("item_type");
        this.imageQuestionText = intent.getExtras().getString("image_question_text");
        String subTaskType = intent.getExtras().getString("SubTaskType");
        if (subTaskType != null) {
            this.isProItem = subTaskType.equals("PRO");
        }
    }


    @Override
    public boolean isSaveNeeded() {
        // In selection mode, the first call only leaves selection mode and returns true instead of
        // the base class result.
        if (isSelectionMode()) {
            clearSelection();
            return true;
        }

        return super.isSaveNeeded();
    }
}
