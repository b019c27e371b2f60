/*
 * A horizontally scrolling adapter view that keeps only the children overlapping its width and
 * recycles the rest. Touches pass from dispatchTouchEvent to a GestureDetector. Drags add to
 * scrollX, while flings and smoothScrollTo drive a Scroller; each of these only requests a layout.
 * onLayout applies the scroll: it clamps scrollX to the range 0 to maxScrollX, drops children that
 * left the view, adds new ones at either end, and shifts everything by the change since
 * previousScrollX. It reposts itself while the Scroller runs. firstPosition is the adapter index
 * just before the first child and lastPosition the index just after the last, so child i shows
 * item firstPosition + 1 + i.
 */
package com.cysania.collection.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import androidx.core.view.ViewCompat;

import java.util.LinkedList;
import java.util.Queue;

@SuppressLint("WrongCall")
public class NewItemGalleryHorizontalListView extends AdapterView<ListAdapter> {
    public boolean scrollable = true;
    protected ListAdapter adapter;
    private int firstPosition = -1;
    private int lastPosition = 0;
    /**
     * The wanted scroll offset in pixels. onScroll, the Scroller and the data-change path write
     * it, and onLayout clamps and applies it.
     */
    protected int scrollX;
    /**
     * Stays at MAX_VALUE until fillRight lays out the last adapter item, so until then there is no
     * right-hand limit on scrolling.
     */
    private int maxScrollX = Integer.MAX_VALUE;
    /**
     * The x of the first child's left edge inside this view. positionItems lays children out from
     * here, and the fill and remove steps adjust it by child widths.
     */
    private int leftEdgeX = 0;
    /**
     * The offset already applied at the last layout. The difference from scrollX is how far
     * children move on the next pass.
     */
    protected int previousScrollX;
    /**
     * Removed children are queued here and offered back to the adapter as convertView. When the
     * queue is empty, poll() returns null and the adapter must create a view.
     */
    private Queue<View> recycledViews = new LinkedList<View>();
    private boolean dataChanged = false;

    private OnItemSelectedListener onItemSelectedListener;
    private OnScrollStateChangedListener scrollStateListener = null;
    private OnScrollStateChangedListener.ScrollState scrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

    // Used to keep track of flung progress.
    protected Scroller scroller;
    private GestureDetector gestureDetector;

    private androidx.core.widget.EdgeEffectCompat leftEdgeEffect;
    private androidx.core.widget.EdgeEffectCompat rightEdgeEffect;

    private OnItemLongClickListener onItemLongClickListener;

    private OnItemClickListener onItemClickListener;

    public NewItemGalleryHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftEdgeEffect = new androidx.core.widget.EdgeEffectCompat(context);
        rightEdgeEffect = new androidx.core.widget.EdgeEffectCompat(context);
        initState();

    }

    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            synchronized (NewItemGalleryHorizontalListView.this) {
                // Only flags the change. onLayout rebuilds the children at the current offset, so
                // a data change keeps the scroll position.
                dataChanged = true;
            }
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Unlike onChanged, invalidation drops the scroll offset and starts again from the
            // first item.
            resetOnInvalidate();
            invalidate();
            requestLayout();
        }
    };

    /**
     * Adds a view as a child view and takes care of measuring it
     *
     * @param child      The view to add
     * @param viewPos    The position at which to add the view
     */
    private void addAndMeasureChild(final View child, int viewPos) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // Children without params fill the parent, though measurement below still caps them at
        // this view's size.
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
        }

        // addViewInLayout does not request another layout, which matters because this runs inside
        // onLayout. A viewPos of -1 appends the child and 0 puts it first.
        addViewInLayout(child, viewPos, params, true);
        // AT_MOST with this view's width and height lets a child be smaller but never larger than
        // the view.
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(),
                MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(),
                MeasureSpec.AT_MOST));
    }

    private static final class ScrollerUtils {
        public static float getCurrentVelocity(Scroller scroller) {
            return scroller.getCurrVelocity();
        }
    }

    private final float getCurrentVelocity() {
        return ScrollerUtils.getCurrentVelocity(scroller);
    }

    /**
     * Posted once per animation frame while the Scroller runs, so each frame's layout reads the
     * next Scroller position.
     */
    private Runnable requestLayoutTask = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    /**
     * Creates visible child views from left to right
     *
     * @param getRight    Pixel position of right edge of child view if one exists, 0 otherwise
     * @param diffScrollX Number of pixels the screen has scrolled
     */
    private void fillRight(int getRight, int diffScrollX) {

        // Adds children while the right edge, after the pending shift, is still short of the
        // view's width. Example with width 1000, 300-pixel children, right edge 600 and shift
        // -100: 500 adds one (edge 900), then 800 adds another (edge 1200), then 1100 stops.
        while (getRight + diffScrollX < getWidth() && lastPosition < adapter.getCount()) {
            final View child = adapter.getView(lastPosition, recycledViews.poll(), this);
            addAndMeasureChild(child, -1);
            getRight += child.getMeasuredWidth();
            // Once the last item is added, its right edge plus the offset already applied gives
            // the content width. For example, previousScrollX 200, right edge 1500 and width 1000
            // give a maxScrollX of 700. If the content is narrower than the view, the result is
            // clamped to 0.
            if (lastPosition == adapter.getCount() - 1)
                maxScrollX = (previousScrollX + getRight) - getWidth();
            if (maxScrollX < 0)
                maxScrollX = 0;
            lastPosition++;
        }
    }

    /**
     * Creates visible child views from right to left
     *
     * @param getLeft     Pixel position of left edge of child view if one exists, 0 otherwise
     * @param diffScrollX Number of pixels the screen has scrolled
     */
    private void fillLeft(int getLeft, int diffScrollX) {
        // Adds earlier items in front while the left edge, after the shift, is still inside the
        // view. leftEdgeX moves left by each child's width so positionItems places the new first
        // child before the old one.
        while (getLeft + diffScrollX > 0 && firstPosition >= 0) {
            final View child = adapter.getView(firstPosition, recycledViews.poll(), this);
            addAndMeasureChild(child, 0);
            getLeft -= child.getMeasuredWidth();
            firstPosition--;
            leftEdgeX -= child.getMeasuredWidth();
        }
    }

    /**
     * Fills screen with visible child views
     *
     * @param diffScrollX Number of pixels the screen has scrolled
     */
    private void fillList(final int diffScrollX) {
        // Edge case indexes set to 0 if no items currently displayed.
        final View leftChild = getChildAt(getChildCount() - 1);
        // getChildAt(getChildCount() - 1) is the rightmost child. The right side is filled first,
        // then the left side from the first child's edge.
        final int getRightEdge = (leftChild != null) ? leftChild.getRight() : 0;
        fillRight(getRightEdge, diffScrollX);

        final View rightChild = getChildAt(0);
        final int getLeftEdge = (rightChild != null) ? rightChild.getLeft() : 0;
        fillLeft(getLeftEdge, diffScrollX);
    }

    /**
     * Initializes variables that keep track of the state of this view.
     */
    private synchronized final void initState() {
        // New Scroller and GestureDetector instances drop any running fling and the gesture in
        // progress, as the onScroll comment describes.
        firstPosition = -1;
        lastPosition = 0;
        leftEdgeX = 0;
        previousScrollX = 0;
        scrollX = 0;
        maxScrollX = Integer.MAX_VALUE;
        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    /**
     * Positions all child views within view
     *
     * @param amountToScroll Number of pixels each item must shift
     */
    private void positionItems(final int amountToScroll) {
        if (getChildCount() > 0) {
            // Shifts the left edge by the scroll change, then lays children out in order at top 0
            // with their measured sizes. Example with leftEdgeX 0, shift -50, widths 300 and right
            // padding 10: the lefts are -50, 260 and 570.
            leftEdgeX += amountToScroll;
            int childLeft = leftEdgeX;
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();
                child.layout(childLeft, 0, childLeft + childWidth, childHeight);
                childLeft += (childWidth + child.getPaddingRight());
            }
        }
    }

    /**
     * Removes view that are outside of the visible portion of the horizontal scroll
     *
     * @param diffScrollX Number of pixels the screen has scrolled
     */
    private void removeNonVisibleViews(final int diffScrollX) {
        View leftChild = getChildAt(0);
        // Drops children whose right edge, after the shift, is at or left of 0. leftEdgeX advances
        // by each width so the remaining children keep their place, and firstPosition moves
        // forward.
        while (leftChild != null && leftChild.getRight() + diffScrollX <= 0) {
            leftEdgeX += leftChild.getMeasuredWidth();
            recycledViews.offer(leftChild);
            removeViewInLayout(leftChild);
            firstPosition++;
            leftChild = getChildAt(0);
        }

        View rightChild = getChildAt(getChildCount() - 1);
        // Drops children whose left edge, after the shift, is at or past the view's width, and
        // steps lastPosition back for each one.
        while (rightChild != null && rightChild.getLeft() + diffScrollX >= getWidth()) {
            recycledViews.offer(rightChild);
            removeViewInLayout(rightChild);
            lastPosition--;
            rightChild = getChildAt(getChildCount() - 1);
        }
    }

    /**
     * Resets view variables and state to default.
     */
    private synchronized void resetView() {
        // Clears state and children without triggering layout from the removal. The closing
        // requestLayout then refills from the first item.
        initState();
        removeAllViewsInLayout();
        requestLayout();
    }

    /**
     * Resets view when the adapter signals a data invalidation
     */
    private synchronized void resetOnInvalidate() {
        initState();
        removeAllViewsInLayout();
        requestLayout();
    }

    private void setCurrentScrollState(OnScrollStateChangedListener.ScrollState newState) {
        // If our scroll state has changed, update the current scroll state
        // and call the listener (if we have one)
        if (scrollState != newState) {
            if (scrollStateListener != null) {
                scrollStateListener.onScrollStateChanged(newState);
            }
        }

        scrollState = newState;

    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event first, but the detector always sees it too. The event counts as
        // handled if either side handled it.
        final boolean handled = super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev) || handled;
    }

    protected boolean handleDown(final MotionEvent event) {
        // Stops any fling on touch-down. Returning true makes the detector go on to report scrolls
        // and flings for this gesture.
        scroller.forceFinished(true);

        return true;
    }

    /**
     * Does not change scrollX. The next layout shifts children by position minus scrollX and then
     * sets previousScrollX back to scrollX.
     */
    public void setScrollPosition(int position) {
        scroller.setFinalX(position);
        previousScrollX = position;
        requestLayout();
    }

    protected boolean handleFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
                                  final float velocityY) {

        synchronized (this) {
            // The velocity is negated because a rightward fling (positive velocity) must lower the
            // offset. The fling is bounded to the range 0 to maxScrollX with no vertical movement.
            scroller.fling(scrollX, 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);

        }
        requestLayout();

        return true;
    }

    @Override
    protected synchronized void onLayout(final boolean changed, int left,
                                         final int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }

        // Rebuilds from item 0 at the old offset. initState zeroes previousScrollX, and restoring
        // the old value into scrollX makes dx equal to minus that value. For example, an offset of
        // 400 gives dx -400, so fillRight covers width plus 400 and positionItems moves everything
        // 400 pixels left.
        if (dataChanged) {
            int oldCurrentX = this.previousScrollX;
            initState();
            removeAllViewsInLayout();
            scrollX = oldCurrentX;
            dataChanged = false;
        }

        // Advances the Scroller and returns true only while a fling or smooth scroll is still
        // running.
        if (scroller.computeScrollOffset()) {
            this.scrollX = scroller.getCurrX();
        }


        // Clamps at the start. The edge effect absorbs the current velocity only when it is not
        // already running, and any fling is stopped there.
        if (scrollX <= 0) {
            scrollX = 0;

            if (leftEdgeEffect.isFinished()) {
                leftEdgeEffect.onAbsorb((int) getCurrentVelocity());

            }
            scroller.forceFinished(true);
            setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
        // Cannot trigger while maxScrollX is still MAX_VALUE. When the content fits the view,
        // maxScrollX is 0 and both clamps apply.
        if (scrollX >= maxScrollX) {
            scrollX = maxScrollX;

            if (rightEdgeEffect.isFinished()) {
                rightEdgeEffect.onAbsorb((int) getCurrentVelocity());
            }

            scroller.forceFinished(true);
            setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);

        }

        // Positive when moving toward the start. Example: previousScrollX 300 and scrollX 350 give
        // -50, so children move 50 pixels left.
        final int dx = previousScrollX - scrollX;
        // Removal comes before filling so the end children used as fill anchors are ones still
        // visible, and so removed views are in the recycle queue when the fill asks the adapter
        // for views.
        removeNonVisibleViews(dx);
        fillList(dx);
        positionItems(dx);

        previousScrollX = scrollX;

        // While the Scroller still runs, the next frame's layout continues the motion. When it
        // stops, a FLING state drops to IDLE.
        if (!scroller.isFinished()) {
            ViewCompat.postOnAnimation(this, requestLayoutTask);
        } else if (scrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
            setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
    }

    private boolean isTouchInside(MotionEvent ev, View v) {
        Rect viewRect = new Rect();
        int x[] = new int[2];
        
        v.getLocationOnScreen(x);
        viewRect.set(x[0], x[1], x[0] + v.getWidth(), x[1] + v.getHeight());
        // Compares raw screen coordinates with the child's on-screen rectangle. Rect.contains
        // treats the right and bottom edges as outside.
        if(viewRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
            return true;
        }
        
        return false;
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(final MotionEvent e) {
            return handleDown(e);
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
                               final float velocityY) {
            return handleFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
            // Drags move the list by the dragged distance. The next layout pass applies it. A
            // detector made by initState during a gesture (a data change's layout, as after a long
            // press) has no down event, e1 is null and its first distance runs from x 0: ignored.
            if (e1 == null) {
                return true;
            }
            synchronized (NewItemGalleryHorizontalListView.this) {
                // distanceX is positive when the finger moves left, which raises the offset.
                // Clamping happens in onLayout, not here.
                scrollX += (int) distanceX;
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {

            // The first child containing the tap wins. Its adapter position is firstPosition + 1 +
            // i, for example 4 + 1 + 2 = 7 for the third child when firstPosition is 4. Both the
            // click and the selection listeners get the same position and id.
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);

                if (isTouchInside(e, view)) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(NewItemGalleryHorizontalListView.this, view, firstPosition + 1 + i, adapter.getItemId(firstPosition + 1
                                + i));
                    }

                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(NewItemGalleryHorizontalListView.this, view, firstPosition + 1 + i, adapter
                                .getItemId(firstPosition + 1 + i));

                    }
                    break;
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Uses the same child lookup and position mapping as a tap, and reports only to the
            // long-click listener.
            for (int i = 0; i < getChildCount(); i++) {

                View view = getChildAt(i);
                if (isTouchInside(e, view)) {
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(NewItemGalleryHorizontalListView.this, view, firstPosition + 1 + i, adapter
                                .getItemId(firstPosition + 1 + i));
                    }

                    break;
                }
            }
        }
    };

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }


    @Override
    public void setSelection(int i) {

    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        scrollStateListener = listener;

    }

    public synchronized void smoothScrollTo(int x) {
        // Scrolls from the current offset by the difference using the Scroller's default duration.
        // For example, scrollX 100 and x 600 move by 500. onLayout clamps the result to the valid
        // range.
        scroller.startScroll(scrollX, 0, x - scrollX, 0);
        requestLayout();
    }

    public interface OnScrollStateChangedListener {
        /**
         * Called only when the state actually changes, through setCurrentScrollState.
         */
        void onScrollStateChanged(ScrollState newState);

        /**
         * An enumeration representing the gallery's possible scroll states
         */
        public enum ScrollState {
            SCROLL_STATE_IDLE,
            SCROLL_STATE_TOUCH_SCROLL,
            SCROLL_STATE_FLING
        }
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Unregisters from the old adapter so its changes no longer reach this view.
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        // The new adapter must be non-null because it is registered without a check. resetView
        // then rebuilds from the first item.
        this.adapter.registerDataSetObserver(dataSetObserver);
        resetView();
    }

    @Override
    public View getSelectedView() {
        // currently, no selection is provided
        return null;
    }

}
