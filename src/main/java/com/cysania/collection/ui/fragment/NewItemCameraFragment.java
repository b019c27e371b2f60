/*
 * Runs the legacy Camera API on a SurfaceView for one item. onResume opens the camera and onPause
 * releases it. The preview starts either in openCamera or in surfaceCreated, whichever runs when
 * both the camera and the surface exist. A tap on the capture button runs takePicture, then
 * onPictureTaken, then ImageSaveTask, which reports back through onImageSaved. onImageSaved logs
 * the photo, may write the item's row, refreshes the count and thumbnail, and restarts the
 * preview. The capturing and pendingImage fields carry one photo through that chain.
 * createContentView must run first, because it builds the folders that every photo method reads.
 */
package com.cysania.collection.ui.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.camera.CameraUtils;
import app.camera.IllustrationConfig;
import app.camera.ImageSaveTask;
import app.camera.ImageUtils;
import app.config.ImageRecord;
import app.device.DeviceUtil;
import app.device.StorageManager;
import app.task.ShelfItemDetail;

import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.task.CollectionProvider;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.activities.IRINewItemGalleryActivity;

import java.io.File;

/**
 * Takes the photos of one new item, or of one picture question of a custom task. Each photo is
 * written by ImageSaveTask into the item's folder and logged for upload. The latest photo's
 * thumbnail (and the action bar's settings icon) opens the gallery. A custom screen gets the
 * folder back with result 200 when the camera is left.
 */
public class NewItemCameraFragment extends BaseNewItemScreenFragment
        implements SurfaceHolder.Callback, Camera.PictureCallback {

    private static final String TAG = NewItemCameraFragment.class.getSimpleName();

    /**
     * Base folders of the photos, each ending with a separator: ImageSaveTask appends the item's
     * folders to them.
     */
    public static String newItemImageDirectory;
    /**
     * All three are static and are rewritten on each createContentView, so they stay null until
     * the first view is created.
     */
    public static String customImageDirectory;
    public static String proactiveImageDirectory;

    /**
     * Implemented by the hosting activity, which restarts its idle timer after each photo.
     */
    public interface IdleListener {
        void onIdleTimerReset();
    }

    /**
     * Set only in readExtras, from the base screen's subTaskType.
     */
    public boolean isProFlow = false;

    /**
     * Stays null when the host activity does not implement IdleListener, and then photos reset no
     * timer.
     */
    private IdleListener idleListener = null;
    private SurfaceView previewView;
    private ImageButton captureButton;
    private ImageView thumbnailView;
    private TextView countView;
    /**
     * Null when no camera is held: before onResume, after stopPreview, or when opening failed.
     */
    private Camera camera = null;
    /**
     * Set by takePicture and cleared when the save ends, so taps while a photo is in flight are
     * ignored.
     */
    private boolean capturing = false;

    // Custom picture question: "sequence:group:loop:subloop" and the row it was started from.
    private String imageKey;
    /**
     * These row indexes default to -1 and are only handed back to the caller by isSaveNeeded.
     */
    private int recordRowIndex;
    private int childRowIndex;
    private String questionText;
    /**
     * Limits both takePicture and the capture button's enabled state.
     */
    private int maxPictures;
    /**
     * A value of -1 means no UPC was passed. In a custom task, any other value makes isProactive
     * true.
     */
    private long upcNumber;
    private long iriUpcNumber;
    private int categoryId;
    private String itemType;
    /**
     * findTimestamp defaults to openTimestamp, which itself defaults to the time the extras were
     * read.
     */
    private long openTimestamp;
    private long findTimestamp;
    private String collectMethod;

    // The item's folder (shown by the gallery) and the folder its photos are written to.
    private String itemDirectory;
    /**
     * The item folder plus the item key once more. For store 123 and UPC 12345678905 this gives
     * ".../NewItemImages/123_12345678905/12345678905".
     */
    private String imageFolder;
    /**
     * The record of the photo being saved. onImageSaved reads its file name, and stopPreview
     * checks it to decide whether to clear capturing.
     */
    private ImageRecord pendingImage = null;

    @Override
    public void readExtras(Intent intent) {
        super.readExtras(intent);
        // Holds "sequence:group:loop:subloop" only for a custom picture question. isCustomQuestion
        // also needs the task type CUSTOM.
        imageKey = intent.getStringExtra("image_folder_path");
        recordRowIndex = intent.getIntExtra("image_layout_recordrow_index", -1);
        childRowIndex = intent.getIntExtra("image_layout_childrow_index", -1);
        questionText = intent.getStringExtra("image_question_text");
        maxPictures = intent.getIntExtra("image_max_count", IllustrationConfig.maxCount);
        upcNumber = intent.getLongExtra("upc_number", -1L);
        iriUpcNumber = intent.getLongExtra("iri_upc_number", -1L);
        categoryId = intent.getIntExtra("category_id", 0);
        itemType = intent.getStringExtra("item_type");
        openTimestamp = intent.getLongExtra("start_timestamp", System.currentTimeMillis());
        findTimestamp = intent.getLongExtra("find_timestamp", openTimestamp);
        // A null value here is stored as "K" by saveItemRow.
        collectMethod = intent.getStringExtra("colllected_nethod");
        isProFlow = "PRO".equals(subTaskType);
    }

    @Override
    public void resetScanForm() {
        super.resetScanForm();

        this.scanForm.leftImageResId = R.drawable.action_bar_icn_back_with_appicon;
        scanForm.height = 60;
        if (isCustomQuestion()) {
            this.scanForm.line1Text = questionText;
        } else {
            // The UPC is zero-padded to twelve digits, so 12345678905 is formatted from
            // "012345678905".
            this.scanForm.line1Text = "UPC# " + formatCode(String.format("%012d", upcNumber));
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logAppMessage(getActivity().getApplicationContext(), "", TAG, "New Item Camera Screen launching",
                ILogManager.LogCategory.INFO);
        View rootView = inflater.inflate(R.layout.newitem_camera_layout, null);
        previewView = (SurfaceView) rootView.findViewById(R.id.cameraPreview);
        // Registers this fragment for the surface callbacks, so surfaceCreated can start the
        // preview once the surface exists.
        previewView.getHolder().addCallback(this);
        captureButton = (ImageButton) rootView.findViewById(R.id.cameraCaptureButton);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        thumbnailView = (ImageView) rootView.findViewById(R.id.cameraThumbnail);
        thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
        countView = (TextView) rootView.findViewById(R.id.cameraImageCount);

        // The folders are built here, so countImages, refreshImages and buildImageRecord only work
        // after the view exists.
        String base = StorageManager.getInstance().getExternalBasePath();
        newItemImageDirectory = base + "NewItemImages" + File.separator;
        customImageDirectory = base + "CustomImages" + File.separator;
        proactiveImageDirectory = base + "ProactiveImages" + File.separator;
        String itemKey = getItemKey();
        itemDirectory = getBaseDirectory() + storeNumber + "_" + itemKey;
        imageFolder = itemDirectory + File.separator + itemKey;

        // Shows photos already on disk, so reopening an item resumes its count and thumbnail.
        refreshImages();
        notifySettings(this.scanForm);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IdleListener) {
            idleListener = (IdleListener) activity;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is opened on every resume and released on every pause, so it is never held
        // while the screen is hidden.
        openCamera();
    }

    @Override
    public void onPause() {
        stopPreview();
        super.onPause();
    }

    /**
     * Stops the preview and releases the camera, for example when the SD card goes bad.
     */
    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            // A photo already handed to ImageSaveTask keeps capturing set, because onImageSaved
            // clears it when that save ends.
            if (pendingImage == null) {
                capturing = false;
            }
        }
    }

    private void openCamera() {
        try {
            // Camera.open() returns null on a device with no back-facing camera. getParameters
            // then throws, and the catch shows the error.
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            // Picks the supported picture size nearest to 1280x960.
            Camera.Size size = CameraUtils.findClosestPictureSize(parameters, 1280, 960);
            parameters.setPictureSize(size.width, size.height);
            camera.setParameters(parameters);
            // If the surface survived the pause, surfaceCreated will not run again, so the preview
            // has to start here.
            if (previewView.getHolder().getSurface() != null && previewView.getHolder().getSurface().isValid()) {
                startPreview(previewView.getHolder());
            }
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", TAG, "Camera not available: " + e.getMessage(),
                    ILogManager.LogCategory.ERROR);
            // Releases a camera that opened but failed a later step.
            stopPreview();
            showImagingError(getString(R.string.newitem_camera_error));
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            // A failure to start the preview is only logged; the screen stays open without a
            // preview.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            LogUtil.logAppMessage(getActivity().getApplicationContext(), "", TAG, e.getMessage(),
                    ILogManager.LogCategory.ERROR);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Before onResume the camera is still null, and openCamera then starts the preview itself.
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * One photo at a time, and no more than the question's maximum.
     */
    private void takePicture() {
        // countImages reads the folder on each tap, so photos deleted in the gallery free up
        // places again.
        if (camera == null || capturing || countImages() >= maxPictures) {
            return;
        }
        capturing = true;
        // Stays null until onPictureTaken runs, so a pause before then lets stopPreview clear
        // capturing.
        pendingImage = null;
        // Only the JPEG callback is passed, so onPictureTaken gets JPEG bytes. The preview stops
        // after the shot and onImageSaved restarts it.
        camera.takePicture(null, null, this);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera cam) {
        // Kept in the field so that onImageSaved can log the name of the file that was written.
        pendingImage = buildImageRecord(data);
        new ImageSaveTask(this).execute(pendingImage);
    }

    /**
     * Called by ImageSaveTask once the photo is on disk. A saved photo is logged for upload.
     */
    public void onImageSaved(Boolean saved) {
        // Cleared on success and on failure alike, so the next tap is always accepted.
        capturing = false;
        if (saved) {
            database.logItemImage(getActivity(), buildImageLog(pendingImage.buildFileName()));
            if ("ITEMSEND".equals(taskType)) {
                boolean proactive = "PROACTIVE".equalsIgnoreCase(itemType) || "SEASONAL".equalsIgnoreCase(itemType);
                // Pro-active and seasonal items send 5226 and all others 5227. The same flag
                // chooses the table that saveItemRow writes to.
                sendStatusUpdate(System.currentTimeMillis(), proactive ? 5226 : 5227);
                // A count of one means this was the folder's first photo. The row is written each
                // time the folder goes from no photos to one.
                if (countImages() == 1) {
                    saveItemRow(proactive);
                }
            }
            if (idleListener != null) {
                idleListener.onIdleTimerReset();
            }
        } else {
            showImagingError(getString(R.string.newitem_camera_error));
        }
        // Runs after either outcome, so the count, the button and the thumbnail match what is on
        // disk.
        refreshImages();
        // The camera is null if the screen was paused while the save ran; the preview then
        // restarts on resume.
        if (camera != null) {
            camera.startPreview();
        }
    }

    /**
     * The item's row of the new item picture table (IC005227, pro-active IC005226), written with the
     * item's first photo: the category screens read it as the item's state (image_flag 2, collected,
     * as a purchase row) and the upload sends it.
     */
    private void saveItemRow(boolean proactive) {
        // One timestamp serves as the row id (qa_id) and as the open, finish, add and update
        // times, so all five match.
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("qa_id", now);
        values.put("iri_week", weekNumber);
        values.put("store_number", storeNumber);
        values.put("emp_id", employeeId);
        values.put("device_id", DeviceUtil.getDeviceId(getActivity()));
        values.put("open_tstamp", now);
        values.put("mod_tag", "A");
        values.put("collect_method", collectMethod == null ? "K" : collectMethod);
        values.put("corrected_flag", "N");
        values.put("upc_number", upcNumber);
        values.put("iri_upc_number", iriUpcNumber);
        values.put("keycat_number", categoryId);
        values.put("assigned_store_number", storeNumber);
        values.put("start_time_stamp", openTimestamp);
        values.put("find_time_stamp", findTimestamp);
        values.put("finish_time_stamp", now);
        values.put("init_add_tstamp", now);
        values.put("last_upd_tstamp", now);
        values.put("last_upd_user_id", employeeId);
        values.put("status_cd", "A");
        // A transmitted value of 0 leaves the row waiting for the upload.
        values.put("transmitted", 0);
        values.put("image_flag", 2);
        getActivity().getContentResolver().insert(proactive ? CollectionProvider.insertProActiveNewItemImageUri
                : CollectionProvider.insertNewItemImageCollectionUri, values);
    }

    /**
     * New items and pro-active pictures are named by their sequence number; the pictures of a
     * custom question carry the question's "sequence:group:loop:subloop" in the four row fields
     * and their number in the line field.
     */
    private ImageRecord buildImageRecord(byte[] data) {
        // A custom task that carries a UPC counts as pro-active.
        boolean proactive = isProactive();
        ImageRecord record = new ImageRecord();
        record.setType(taskType);
        record.setHasExtra(proactive);
        record.setFileType("IMG");
        record.setTimestamp(System.currentTimeMillis());
        record.setStoreCode(String.valueOf(storeNumber));
        record.setDeviceId(DeviceUtil.getDeviceId(getActivity()));
        record.setBatchNumber(String.valueOf(weekNumber));
        record.setExtra(String.valueOf(upcNumber));
        record.setSuffixCode(storeNumber + "_" + getItemKey());
        record.setBarcode(getItemKey());
        // The next free number within imageFolder. It becomes the file's sequence, or a custom
        // question's line number.
        int index = ImageUtils.nextIndex(imageFolder, taskType, proactive);
        // A pro-active custom photo takes the else branch even with an image key, so it is
        // numbered by sequence.
        if (isCustomQuestion() && !proactive) {
            // Key "3:1:2:0" gives page 3, quantity 1, copies 2 and label "0". A key with fewer
            // than four parts, or a non-number in the first three, throws here.
            String[] key = imageKey.split(":");
            record.setPageNumber(Integer.parseInt(key[0]));
            record.setQuantity(Integer.parseInt(key[1]));
            record.setCopies(Integer.parseInt(key[2]));
            record.setLabel(key[3]);
            record.setLineNumber(String.valueOf(index));
        } else {
            record.setSequence(index);
            record.setLineNumber(String.valueOf(taskNumber));
        }
        record.setPageCount(90);
        record.setData(data);
        return record;
    }

    /**
     * The new_item_images_log row of one saved photo, in the fields the upload reads back.
     */
    private ShelfItemDetail buildImageLog(String imageName) {
        ShelfItemDetail image = new ShelfItemDetail();
        image.setLimitValue(weekNumber);
        image.setState(taskNumber);
        image.setExpiryTime(storeNumber);
        image.setName(employeeId);
        image.setCategory(DeviceUtil.getDeviceId(getActivity()));
        image.setStartDate(upcNumber);
        image.setEndDate(iriUpcNumber);
        image.setMaxCount(categoryId);
        image.setTitle(imageFolder);
        image.setSubtitle(imageName);
        image.setVersion(openTimestamp);
        image.setDuration(System.currentTimeMillis());
        image.setHint(taskType);
        // Every custom question photo, pro-active or not, stores its key's four parts here, in
        // order, as loop, group, subloop and sequence id.
        if (isCustomQuestion()) {
            String[] key = imageKey.split(":");
            image.setLoopId(Integer.parseInt(key[0]));
            image.setGroupId(Integer.parseInt(key[1]));
            image.setSubLoopId(Integer.parseInt(key[2]));
            image.setSequenceNumber(Integer.parseInt(key[3]));
        }
        return image;
    }

    private boolean isCustomQuestion() {
        return "CUSTOM".equals(taskType) && imageKey != null;
    }

    private boolean isProactive() {
        // -1 is the readExtras default, so a custom task started without a UPC is not pro-active.
        return "CUSTOM".equals(taskType) && upcNumber != -1L;
    }

    private String getItemKey() {
        // Colons become underscores, so "3:1:2:0" gives "3_1_2_0" for use in folder names.
        return isCustomQuestion() ? imageKey.replace(':', '_') : String.valueOf(upcNumber);
    }

    /**
     * The same choice of folder as ImageSaveTask makes.
     */
    private String getBaseDirectory() {
        if ("CUSTOM".equals(taskType)) {
            return isProactive() ? proactiveImageDirectory : customImageDirectory;
        }
        return newItemImageDirectory;
    }

    private int countImages() {
        // Counts within itemDirectory, the parent of imageFolder, which is also the folder the
        // gallery is given.
        return ImageUtils.countFiles(new File(itemDirectory));
    }

    private void refreshImages() {
        int count = countImages();
        // Shows, for example, "2 / 5". At "5 / 5" the button is disabled, and takePicture refuses
        // as well.
        countView.setText(count + " / " + maxPictures);
        captureButton.setEnabled(count < maxPictures);
        // With no photo on disk the thumbnail is hidden, but it keeps its place in the layout.
        String latest = ImageUtils.findLatestFilePath(itemDirectory);
        if (latest != null) {
            thumbnailView.setImageBitmap(ImageUtils.decodeThumbnail(latest, 100, 100));
            thumbnailView.setVisibility(View.VISIBLE);
        } else {
            thumbnailView.setVisibility(View.INVISIBLE);
        }
    }

    private void openGallery() {
        // With no photos there is nothing to show, so the thumbnail and the settings icon do
        // nothing.
        if (countImages() == 0) {
            return;
        }
        Intent intent = new Intent(getActivity(), IRINewItemGalleryActivity.class);
        // Passes on the base screen's extras and points the gallery at itemDirectory.
        writeExtras(intent);
        intent.putExtra("CURRENT_THUMBNAIL_DIRECTROY", itemDirectory);
        intent.putExtra("upc_number", upcNumber);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("item_type", itemType);
        intent.putExtra("image_question_text", questionText);
        // Any result for request 201 only triggers a refresh in onActivityResult.
        startActivityForResult(intent, 201);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photos may have been deleted in the gallery.
        refreshImages();
    }

    @Override
    public void onSettingsClicked() {
        openGallery();
    }

    /**
     * Leaving always sets the result that a custom screen reads with request 200: the photos'
     * folder and the row they belong to.
     */
    @Override
    public boolean isSaveNeeded() {
        // Returns false in every case, so onFinish always closes the activity after this sets the
        // result.
        Intent intent = new Intent();
        intent.putExtra("image_folder_path", imageFolder);
        intent.putExtra("image_layout_recordrow_index", recordRowIndex);
        intent.putExtra("image_layout_childrow_index", childRowIndex);
        intent.putExtra("upc_number", upcNumber);
        getActivity().setResult(200, intent);
        return false;
    }

    @Override
    protected void onFinish() {
        // isSaveNeeded sets the activity result as a side effect, and it has to do so before
        // finish for the caller to receive it.
        if (!isSaveNeeded()) {
            getActivity().finish();
        }
    }
}
