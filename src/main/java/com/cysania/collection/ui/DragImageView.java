/*
 * Lets an image view be dragged inside its grandparent layout and reports taps to a listener.
 * onTouch records the grab offset on touch-down and moves the view on each move event while it
 * stays clear of the layout's edges. Each accepted position is saved through PrefsUtil under
 * DRAG_X_POS and DRAG_Y_POS, and on touch-up onTouch decides whether the gesture was a click.
 * restorePosition puts a saved position back.
 */
package com.cysania.collection.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import app.device.PrefsUtil;

public class DragImageView extends AppCompatImageView implements View.OnTouchListener {

    /**
     * Difference between the view's position and the raw pointer at touch-down: a view at x 100
     * with the pointer at 150 gives -50, so a move to pointer 200 places the view at 150 and keeps
     * the grab point under the finger.
     */
    private float dragOffsetX, dragOffsetY;
    /**
     * Set to 0 at touch-down and to 2 once any move event arrives, whether or not the view
     * actually moved.
     */
    private int dragState;
    private OnDragButtonClickListener dragButtonListener;
    private int downX,downY;
    private int lastX,lastY;
    private int moveX,moveY;
    private int touchSlop;
    private int parentHeight;
    private int parentWidth;
    /**
     * Only gates the click after a short drag; a tap with no move events clicks regardless of this
     * flag.
     */
    private boolean clickable = true;

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public void restorePosition(final float x, final float y){
        // A zero on either axis is treated as nothing saved and leaves the view where it is;
        // otherwise the position is applied 100 ms later on the calling thread's looper.
        if(x == 0 || y == 0){
            return;
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            public void run(){
                setX(x);
                setY(y);
            }
        },100);

    }

    @Override
    public boolean isClickable() {
        return clickable;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // On touch needs to return true, so that it won't propagate up to parent
        ViewGroup parent = (ViewGroup) getParent();
        // The drag bounds come from the grandparent, which must be a RelativeLayout.
        parent = (RelativeLayout)parent.getParent();
        if(parent != null){
            parentHeight = parent.getHeight();
            parentWidth = parent.getWidth();
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragOffsetX = view.getX() - event.getRawX();
                dragOffsetY = view.getY() - event.getRawY();
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                dragState = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getRawX() +dragOffsetX;
                float y = event.getRawY() + dragOffsetY;
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                try {
                    // A step that would reach or cross any edge is dropped and the view stays put,
                    // yet the gesture still counts as a drag; the check is skipped until the
                    // layout has a non-zero size.
                    if (parentHeight > 0 && parentWidth > 0 && (x <= 0 || x >= (parentWidth - view.getWidth()) ||
                            y <= 0 || (y + view.getHeight()) >= parentHeight)) {
                        dragState = 2;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                view.setY(y);
                view.setX(x);
                // The saved position is rewritten on every accepted move.
                PrefsUtil.putFloat(view.getContext(), x, "DRAG_X_POS");
                PrefsUtil.putFloat(view.getContext(), y, "DRAG_Y_POS");
                dragState = 2;
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (dragState == 0) {
                    dragButtonListener.onClick();
                }else if(dragState == 2){
                    moveX = Math.abs(lastX - downX);
                    moveY = Math.abs(lastY - downY);
                    touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                    // A drag still counts as a click when the pointer moved less than the touch
                    // slop on both axes, for example 5 and 3 pixels against a slop of 8.
                    if(moveX < touchSlop && moveY < touchSlop && clickable){
                        dragButtonListener.onClick();
                    }
                }
                break;
            default:
                // Other actions, including cancel, are not consumed.
                return false;
        }
        return true;
    }

    @Override
    public void setClickable(boolean clickable) {
        // Stores the flag only; the superclass's clickable state is left unchanged.
        this.clickable=clickable;
    }

    public interface OnDragButtonClickListener {
        void onClick();
    }

    public void setDragButtonClickListener(OnDragButtonClickListener onDragButtonClickListener) {
        this.dragButtonListener = onDragButtonClickListener;
        setOnTouchListener(this);
    }
}
