/*
 * Sizes the pager to the page in view. When the parent does not fix the height, that page is
 * measured with unbounded height and its height becomes the pager's exact height. installScroller
 * replaces ViewPager's private scroller through reflection. The new scroller uses scrollDuration
 * when it is set and otherwise the duration ViewPager passes in. resizeToPage just triggers a new
 * measure.
 */
package com.cysania.collection.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * ViewPager whose height follows its current page (the landing screen's message pager), with a
 * settable page-scroll duration.
 */
public class WrapContentViewPager extends ViewPager {

    /**
     * -1 keeps ViewPager's own computed duration. Zero or more replaces it for every page scroll.
     */
    private int scrollDuration = -1;

    public WrapContentViewPager(Context context) {
        super(context);
        installScroller(context);
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        installScroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View page = findCurrentPage();
        // When the parent gives an exact height, that height is kept unchanged.
        if (page != null && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // An UNSPECIFIED height lets the page report the full height of its content.
            page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(page.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private View findCurrentPage() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            // The page whose left edge lines up with the scroll position is the one in view. Decor
            // children are skipped.
            if (!params.isDecor && child.getLeft() - getScrollX() == 0) {
                return child;
            }
        }
        // If no page lines up, for example during a scroll, the first child is used. With no
        // children the height spec is left alone.
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /**
     * A message of the current page was expanded or collapsed: measure again to its new height.
     */
    public void resizeToPage(int groupPosition, int childPosition) {
        requestLayout();
    }

    public void setDurationScroll(int millis) {
        scrollDuration = millis;
    }

    // ViewPager has no public setter for its scroll duration; its private scroller is replaced.
    private void installScroller(Context context) {
        try {
            // If the field is missing or cannot be set, the exception is caught and ViewPager
            // keeps its own scroller, so setDurationScroll then has no effect.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new Scroller(context, new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // scrollDuration is read on each scroll, so a later setDurationScroll call
                    // applies without reinstalling the scroller.
                    super.startScroll(startX, startY, dx, dy, scrollDuration >= 0 ? scrollDuration : duration);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
