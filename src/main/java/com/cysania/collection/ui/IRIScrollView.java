/*
 * Tells a listener when scrolling reaches the top or the bottom of the content, at most once every
 * 500 ms and only while triggering is allowed. After each event it stays silent until
 * setTouchState(true) is called.
 */
package com.cysania.collection.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class IRIScrollView extends ScrollView {
    private ScrollEndListener scrollEndListener;
    private long lastEndTime = 0;
    private boolean canTrigger = true;

    public IRIScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IRIScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        long now = System.currentTimeMillis();
        // Edges are measured on the last child; at the top, its top equals the scroll offset t.
        View view = getChildAt(getChildCount() - 1);
        if (view.getTop() == t) {
            // In this branch the timestamp advances even when no event fires.
            if ((now - lastEndTime) > 500) {
                lastEndTime = now;
                if (scrollEndListener != null && canTrigger) {
                    scrollEndListener.onScrollTop();
                    canTrigger = false;
                }
            }
        } else {
            // The difference is zero at the bottom: a child bottom of 2000 with a view height of
            // 800 and a scroll of 1200 gives 0.
            int diff = (view.getBottom() - (getHeight() + getScrollY()));
            if (diff == 0) {
                if (scrollEndListener != null && ((now - lastEndTime) > 500) && canTrigger) {
                    lastEndTime = now;
                    scrollEndListener.onScrollBottom();
                    canTrigger = false;
                }
            }
        }
    }

    public interface ScrollEndListener {
        void onScrollBottom();
        void onScrollTop();
    }

    public void setScrollEndListener(ScrollEndListener scrollEndListener) {
        this.scrollEndListener = scrollEndListener;
    }

    public void setTouchState(boolean canTouch){
        this.canTrigger = canTouch;
    }
}
