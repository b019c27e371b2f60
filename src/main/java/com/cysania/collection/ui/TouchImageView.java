/*
 * Zoom and pan are applied to the view's own scale and translation properties, not to an image
 * matrix. Every touch event goes first to the scale detector and then to the gesture detector. The
 * zoom value set by the scale listener decides whether a drag pans and whether a fling pages.
 * Flings only page once setCallbackListner has set a fragment. resetZoom returns the view to 1x
 * with no offset.
 */
package com.cysania.collection.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.cysania.collection.ui.fragment.NewItemGalleryFragment;

/**
 * ImageView of the new-item gallery: pinch zooms the image (1x to 4x), a drag pans it while
 * zoomed, and a horizontal fling at 1x moves the gallery to the next or previous image.
 */
public class TouchImageView extends ImageView {

    /**
     * The upper clamp on zoom. The lower clamp is 1x, so the image is never shown smaller than its
     * laid-out size.
     */
    private static final float MAX_ZOOM = 4f;

    private NewItemGalleryFragment callback;
    private float zoom = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Zoom 3.5 with factor 1.5 gives 5.25, clamped to 4. Zoom 1.2 with factor 0.5
                // gives 0.6, clamped to 1.
                zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                setScaleX(zoom);
                setScaleY(zoom);
                // When the image is back at 1x, any pan offset is cleared so it is centred again.
                if (zoom == 1f) {
                    setTranslationX(0);
                    setTranslationY(0);
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom > 1f) {
                    // distanceX and distanceY are the old position minus the new one, so
                    // subtracting them moves the image along with the finger.
                    setTranslationX(getTranslationX() - distanceX);
                    setTranslationY(getTranslationY() - distanceY);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a mostly horizontal fling at 1x pages. A leftward fling (negative
                // velocityX) moves forward, a rightward one moves backward.
                if (zoom == 1f && callback != null && Math.abs(velocityX) > Math.abs(velocityY)) {
                    callback.moveSelection(velocityX < 0 ? View.FOCUS_FORWARD : View.FOCUS_BACKWARD);
                    return true;
                }
                return false;
            }
        });
    }

    public void setCallbackListner(NewItemGalleryFragment fragment) {
        callback = fragment;
    }

    public void resetZoom() {
        zoom = 1f;
        setScaleX(1f);
        setScaleY(1f);
        setTranslationX(0);
        setTranslationY(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        boolean handled = gestureDetector.onTouchEvent(event);
        if (scaleDetector.isInProgress() || handled) {
            return true;
        }
        // Claiming ACTION_DOWN keeps the rest of the gesture coming to this view even when
        // ImageView itself would not handle the touch.
        return super.onTouchEvent(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }
}
