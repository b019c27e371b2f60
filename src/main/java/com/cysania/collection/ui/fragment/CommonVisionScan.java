/*
 * Hosts a camera barcode-scanning screen: the ScanDialog arriving as a sticky EventBus event
 * supplies the ScanConfig, whose detector and camera source initDetector and startScanning wire
 * into the preview. Only the first detection after each start or restart counts; it is posted to
 * EventBus as a Barcode, gives feedback, and 50 ms later scanType decides whether the scan
 * restarts or the screen closes through dismissListener. When the preference for automatic
 * scanning is off, frame scanning is switched on only by the drag button, which also arms a 5000
 * ms restart timer. Registration follows onStart/onStop, so the config arrives after onStart, and
 * newInstance must run before that to set the session, scan type and listener.
 */
package com.cysania.collection.ui.fragment;

import android.app.Fragment;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.barcode.Barcode;
import com.cysania.collection.R;
import com.cysania.collection.framework.utils.ScanType;
import com.cysania.collection.visionscan.BarcodeGraphic;
import com.cysania.collection.visionscan.BarcodeListeners;
import com.cysania.collection.visionscan.BarcodeProcessor;
import com.cysania.collection.visionscan.CameraSourcePreview;
import com.cysania.collection.ui.DragImageView;
import com.cysania.collection.visionscan.GraphicOverlay;

import app.device.PrefsUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.google.android.gms.vision.MultiProcessor;

import com.google.android.gms.vision.barcode.BarcodeDetector;

import scanner.CameraSource;
import vision.ScanConfig;
import dialog.ScanDialog;
import scanner.SoundPlayer;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.ThreadMode;

public class CommonVisionScan extends Fragment {
    private static final String TAG = "CommonVisionScan";
    /**
     * Taken from scanConfig on every startScanning, and set to null when starting the preview
     * throws.
     */
    private CameraSource cameraSource;
    private CameraSourcePreview cameraPreview;
    private GraphicOverlay<BarcodeGraphic> graphicOverlay;
    /**
     * Set by newInstance, then replaced by the sticky ScanDialog; dismissed when the screen closes
     * or the fragment is destroyed.
     */
    private ScanDialog scanSession;
    private ScanConfig scanConfig;
    private SoundPlayer soundPlayer;
    /**
     * The config's detector; each startScanning gives it a new processor.
     */
    private BarcodeDetector resultSink;
    private BarcodeListeners.DetectionListener detectionListener;
    /**
     * detectionConsumed lets only the first detection of a scan count until restartScan clears it;
     * cameraScanEnabled is what the preview is told about frame scanning.
     */
    private boolean detectionConsumed, cameraScanEnabled;
    private Timer scanTimeoutTimer;
    private View rootView;
    /**
     * Called by removeScanPreview; while null, the cancel button and the NONE and STOP_SCAN
     * outcomes do nothing.
     */
    private DismissListener dismissListener;
    /**
     * Chooses what follows a detection; when null, the screen just stays with the scan consumed.
     */
    private ScanType scanType;

    private DragImageView dragImageView;
    /**
     * When true, the drag button is hidden and every start turns frame scanning on directly.
     */
    private boolean mIsVisionScanTypeAuto;

    private LinearLayout flashIconButton;
    /**
     * Starts false whatever isFlashOffByDefault says; only a successful button toggle flips it.
     */
    private boolean flashOn = false;
    private ImageView flashIcon;

    public interface DismissListener {
        void onClose();
    }

    /**
     * Runs after the config arrives because both steps read scanConfig; any exception is printed
     * and swallowed so the detector set up just before stays running.
     */
    private void initFlashControls() {
        try {
            setupFlashButton(flashIconButton, flashIcon);
            resetScanSquare();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Begin the scanning process
     *
     * @param detectionListener Invoked when a result is found
     */
    private void startScanning(BarcodeListeners.DetectionListener detectionListener) {
        // The new processor routes results to detectionListener, and setProcessor replaces the
        // detector's previous one, so repeated starts do not stack processors.
        BarcodeProcessor barcodeProcessor = new BarcodeProcessor(graphicOverlay, detectionListener, scanConfig.getDetector());
        resultSink.setProcessor(new MultiProcessor.Builder<>(barcodeProcessor).build());
        cameraSource = scanConfig.getCameraSource();
        if (cameraSource != null) {
            try {
                // Otherwise cameraScanEnabled keeps whatever the drag button or restartScan last
                // set.
                if (mIsVisionScanTypeAuto)
                    cameraScanEnabled = true;
                cameraPreview.setCameraScanEnable(cameraScanEnabled);
                cameraPreview.start(cameraSource, graphicOverlay);
            } catch (IOException ex) {
                // The source is released and cleared so later calls see no half-started camera;
                // the user gets no message.
                Log.e(TAG, "Unable to start camera source.", ex);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    /**
     * Initialise the barcode detector
     */
    private void initDetector() {
        // Releasing the previous player first keeps repeated calls, from the config event and from
        // the drag button, from piling up players.
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        soundPlayer = new SoundPlayer(getActivity());
        // When Play services are not available an error dialog is shown, with 9001 as its request
        // code, but setup still continues.
        int rc = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity().getApplicationContext());
        if (rc != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), rc, 9001).show();
        }
        detectionListener = new BarcodeListeners.DetectionListener() {
            @Override
            public void onDetection(Barcode barcode) {

                Log.d(TAG, "onNewDetection - " + barcode.displayValue);
                Log.d(TAG, "mIsDetectionConsumed - " + detectionConsumed);
                // Every detection cancels the timeout, including repeats that are then ignored.
                stopScanTimeoutTimer2();
                if (!detectionConsumed) {
                    // Set before the feedback and the delayed action, so frames detected during
                    // those 50 ms are dropped.
                    detectionConsumed = true;
                    EventBus.getDefault().post(barcode);
                    showDetectionFeedback();
                    if (scanConfig.isBeepEnabled()) {
                        soundPlayer.play(R.raw.bleep);
                    }
                    if (scanConfig.isVibrateEnabled()) {
                        soundPlayer.playDefault();
                    }

                    // Example: with RE_SCAN the preview is stopped and started again with
                    // detectionConsumed cleared, while NONE and STOP_SCAN both close the screen;
                    // any other value leaves it as is.
                    graphicOverlay.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (scanType != null) {
                                switch (scanType) {
                                    case NONE:
                                        removeScanPreview();
                                        break;
                                    case RE_SCAN:
                                        restartScan();
                                        break;
                                    case STOP_SCAN:
                                        removeScanPreview();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }, 50);
                }
            }
        };

        startScanning(detectionListener);
    }


    /**
     * Arms the manual-mode timeout: if no detection cancels it within 5000 ms the scan restarts,
     * and in manual mode restartScan switches frame scanning off until the next button press.
     */
    private void startScanTimeoutTask2() {
        Log.i(TAG, "startScanTimeoutTask() called");

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the restart is posted to the UI
                // thread through the overlay.
                graphicOverlay.post(new Runnable() {
                    @Override
                    public void run() {
                        restartScan();
                    }
                });
            }
        };

        // A cancelled Timer cannot be scheduled again, so each start makes a new one. After 5000
        // ms the task posts restartScan to the main thread.
        stopScanTimeoutTimer2();
        scanTimeoutTimer = new Timer();
        scanTimeoutTimer.schedule(task, 5000);
    }

    /**
     * The field keeps the cancelled Timer; calling cancel again on it has no effect.
     */
    private void stopScanTimeoutTimer2() {
        Log.i(TAG, "stopScanTimeoutTimer() called");

        try {
            if (scanTimeoutTimer != null) {
                scanTimeoutTimer.cancel();
            }
        } catch (Exception e1) {
            Log.e(TAG, e1.getMessage());
        }
    }

    /**
     * Displays the detection feedback
     */
    private void showDetectionFeedback() {
        // Only scan mode 2, the mode resetScanSquare also handles, shows feedback: the square
        // switches to the detected icon.
        if (scanConfig.getScanMode() == 2) {
            final ImageView scanSquare = (ImageView) rootView.findViewById(R.id.barcode_square);
            // This method is reached from the detection callback, so the image change is posted to
            // the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scanSquare.setImageResource(scanConfig.getDetectedIconRes());
                }
            });
        }

    }

    /**
     * Release scanner resources
     */
    private void releaseResources() {
        // Removing the sticky ScanDialog keeps a later subscriber from receiving this session's
        // config when it registers.
        EventBus.getDefault().removeStickyEvent(ScanDialog.class);

        // As called from onDestroy, both fields are already null, so only the sticky removal takes
        // effect there.
        if (cameraPreview != null) {
            cameraPreview.release();
            cameraPreview = null;
        }

        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
    }


    /**
     * Sets the mode on the config's camera source and then starts it; an IOException is printed
     * and not rethrown, so the click handler still swaps the icon and flips flashOn.
     */
    private void turnFlashOff() {
        scanConfig.getCameraSource().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        try {
            scanConfig.getCameraSource().start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as turnFlashOff, with torch mode.
     */
    private void turnFlashOn() {
        scanConfig.getCameraSource().setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        try {
            scanConfig.getCameraSource().start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restart the detection on the next frame of the CameraSourcePreview
     */
    private void restartScan() {
        // A delayed detection action or timer post that arrives after onDestroy nulled the preview
        // does nothing.
        if (cameraPreview != null) {
            cameraPreview.stop();
            detectionConsumed = false;
            // Auto mode resumes scanning at once; manual mode waits for the drag button.
            cameraScanEnabled = mIsVisionScanTypeAuto ? true : false;
            if (cameraPreview != null) {
                cameraPreview.setCameraScanEnable(cameraScanEnabled);
                startScanning(detectionListener);
            }
        }
    }

    /**
     * Remove the detecion preview
     */
    private void removeScanPreview() {
        // With no listener nothing happens: the fragment stays registered and the session stays
        // open.
        if (dismissListener != null) {
            Log.d(TAG, "removeScanPreview unregister");
            EventBus.getDefault().unregister(this);

            if (scanSession != null) {
                scanSession.dismiss();
            }

            dismissListener.onClose();
        }
    }


    /**
     * The click handler reads flashOn to pick turnFlashOn or turnFlashOff.
     */
    private void setupFlashButton(LinearLayout flashIconBtn, final ImageView flashIcon) {

        flashIconBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The icon changes and flashOn flips only if the flash call does not throw,
                    // and any exception is logged.
                    if (flashOn) {
                        //Turn flash off
                        turnFlashOff();
                        flashIcon.setBackgroundResource(R.drawable.ic_flash_on_white_24dp);
                    } else {
                        //Turn flash on
                        turnFlashOn();
                        flashIcon.setBackgroundResource(R.drawable.ic_flash_off_white_24dp);
                    }
                    flashOn = !flashOn;
                } catch (Exception e) {
                    Log.e(TAG, "Unable to change flash mode.", e);
                }
            }
        });

        // If flashOff by default then set the flashOffIcon
        if (scanConfig.isFlashOffByDefault()) {
            flashIcon.setBackgroundResource(R.drawable.ic_flash_off_white_24dp);
        }
    }

    /**
     * Reset scan square visual and hide the graphic overlay in square scan mode
     */
    private void resetScanSquare() {
        // In mode 2 the square image stands in for the overlay, which is hidden; other modes keep
        // the overlay visible.
        if (scanConfig.getScanMode() == 2) {
            // Set the default square icon
            ImageView scanSquare = (ImageView) rootView.findViewById(R.id.barcode_square);
            scanSquare.setImageResource(scanConfig.getScanSquareRes());
            graphicOverlay.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unregister from the Bus and stop receiving events
     */

    public void unregisterEventBus() {
        Log.d(TAG, "unregisterEventBus unregister");
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception during setup is swallowed, and rootView is returned as far as it got.
        try {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.barcode_capture, container, false);
            Log.d(TAG, "Task Type  : " + scanType);

            //setup animations
            final Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
            // With REVERSE, 10 repeats after the first run give 11 half-second passes that
            // alternate fading out and in, about 5.5 s, unless the drag button clears it first.
            animation.setDuration(500); // duration - half a second
            animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
            animation.setRepeatCount(10); // Repeat animation ten times
            animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in

            flashIconButton = (LinearLayout) rootView.findViewById(R.id.flashIconButton);
            flashIcon = (ImageView) rootView.findViewById(R.id.flashIcon);


            ImageView cancelScanButton = (ImageView) rootView.findViewById(R.id.scanCancelButton);

            cancelScanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeScanPreview();
                }
            });

            cameraPreview = (CameraSourcePreview) rootView.findViewById(R.id.preview);
            // The empty PreviewCallback overrides nothing; the square, cancel and flash views are
            // handed to the preview.
            cameraPreview.setup(new CameraSourcePreview.PreviewCallback() {
            }, (ImageView) rootView.findViewById(R.id.barcode_square), cancelScanButton,flashIconButton, flashIcon);

            rootView.findViewById(R.id.barcode_square).startAnimation(animation);
            // Must be set here, before onStart delivers the config, because initDetector and
            // resetScanSquare use the overlay.
            graphicOverlay = (GraphicOverlay) rootView.findViewById(R.id.graphicOverlay);


            dragImageView = (DragImageView) rootView.findViewById(R.id.captureBarcodeIcon);
            dragImageView.setDragButtonClickListener(new DragImageView.OnDragButtonClickListener() {
                @Override
                public void onClick() {
                    // Turns frame scanning on, arms the 5 s timeout, then rebuilds the detector,
                    // sound player and preview through initDetector.
                    cameraScanEnabled = true;
                    startScanTimeoutTask2();
                    initDetector();

                    try {
                        if (animation != null)
                            rootView.findViewById(R.id.barcode_square).clearAnimation();
                    } catch (Exception e) {
                    }
                }
            });
            // Saved drag-button position, read from preferences with 0 passed for each coordinate.
            float x = PrefsUtil.getFloat2(getActivity(), 0, "DRAG_X_POS");
            float y =PrefsUtil.getFloat2(getActivity(), 0, "DRAG_Y_POS");
            // A true value hides the drag button and lets startScanning enable scanning by itself.
            mIsVisionScanTypeAuto = PrefsUtil.getBoolean2(getActivity(), true, "IS_VISION_SCAN_TYPE_AUTO");
            dragImageView.setVisibility(mIsVisionScanTypeAuto ? View.GONE : View.VISIBLE);
            if (dragImageView.getVisibility() == View.VISIBLE) {
                dragImageView.restorePosition(x, y);
                Log.d(TAG, "mIsVisionScanTypeAuto: "+ mIsVisionScanTypeAuto);
            }

        } catch (Exception e) {
        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy unRegisterEventBus");

        if (scanSession != null)
            scanSession.dismiss();

        if (cameraPreview != null) {
            Log.d(TAG, "Stop mCameraSourcePreview ");
            cameraPreview.stop();
            cameraPreview.release();
            cameraPreview = null;
        }
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
        // Cancelling the timer stops a pending restart from being posted after teardown.
        stopScanTimeoutTimer2();

        // The sticky config is removed only when the activity is finishing.
        if (getActivity().isFinishing()) {
            releaseResources();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Use the event bus to set our configuration
     *
     * @param scanDialog object containing ScanConfig
     */
    @Subscribe(
            sticky = true,
            threadMode = ThreadMode.MAIN
    )
    public void onMaterialBarcodeScanner(ScanDialog scanDialog) {
        // EventBus delivers the sticky ScanDialog on the main thread each time the fragment
        // registers, so every stop and start cycle rebuilds the detector and flash controls.
        try {
            scanSession = scanDialog;
            scanConfig = scanSession.getConfig();
            // Same object that scanConfig.getDetector() returns, which startScanning also passes
            // to BarcodeProcessor.
            resultSink = scanSession.getConfig().getDetector();
            initDetector();
            initFlashControls();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the preview is stopped; it starts again when the config is delivered after onStart,
        // or through restartScan.
        if (cameraPreview != null)
            cameraPreview.stop();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart register");
        // Registering delivers the sticky ScanDialog at once, which starts detection.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop unregister");
        // Unregistering before super.onStop stops further deliveries while the fragment is not
        // visible.
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    /**
     * Configures and returns this same instance rather than creating one; it must run before
     * onStart so scanType and dismissListener are set when detection begins.
     */
    public CommonVisionScan newInstance(ScanDialog scanDialog, ScanType scanType, DismissListener dismissListener) {
        this.scanSession = scanDialog;
        this.dismissListener = dismissListener;
        this.scanType = scanType;
        return this;
    }
}
