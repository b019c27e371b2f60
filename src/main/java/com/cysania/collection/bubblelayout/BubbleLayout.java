/*
 * Draws a white rounded box with a triangular arrow centred on its top or bottom edge, then lets
 * FrameLayout place the children inside it. The arrow direction controls two things: the padding
 * from applyPadding, which keeps the children clear of the arrow strip, and the shape built in
 * onDraw. That is why setArrowDirection reapplies the padding and redraws. setBubbleWidth stores a
 * width that onMeasure forces on the next layout pass.
 */
package com.cysania.collection.bubblelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout drawn as a speech bubble: a rounded box with a small arrow in the middle of its top
 * or bottom edge (the scan-mode tip shown by DialogHelper.showBubbleTip).
 */
public class BubbleLayout extends FrameLayout {

    /**
     * The white fill for the whole bubble. The path is reused for every draw and reset at the
     * start of each onDraw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * These are dp values turned into pixels. At density 2 the arrow is 16px, the corner radius
     * 12px and the base padding 16px.
     */
    private final float arrowSize;
    private final float cornerRadius;
    private final int basePadding;
    private ArrowDirection arrowDirection = ArrowDirection.TOP_CENTER;
    private int bubbleWidth = 0;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        arrowSize = 8 * density;
        cornerRadius = 6 * density;
        basePadding = (int) (8 * density);
        paint.setColor(Color.WHITE);
        // A FrameLayout does not call onDraw by default, so without this the bubble shape would
        // never be painted.
        setWillNotDraw(false);
        applyPadding();
    }

    public void setArrowDirection(ArrowDirection direction) {
        arrowDirection = direction;
        applyPadding();
        invalidate();
    }

    public void setBubbleWidth(int width) {
        bubbleWidth = width;
        requestLayout();
    }

    private void applyPadding() {
        // Truncates to whole pixels. At density 1.5 the arrow is 12, so TOP_CENTER gives a top
        // padding of 12 + 12 = 24 and a bottom padding of 12.
        int arrow = (int) arrowSize;
        setPadding(basePadding, basePadding + (arrowDirection == ArrowDirection.TOP_CENTER ? arrow : 0),
                basePadding, basePadding + (arrowDirection == ArrowDirection.BOTTOM_CENTER ? arrow : 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Zero or less keeps the parent's width spec. A positive width replaces it with an exact
        // width, whatever limit the parent set.
        if (bubbleWidth > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(bubbleWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        boolean top = arrowDirection == ArrowDirection.TOP_CENTER;
        // The box leaves out the arrow strip. For h = 100 and arrowSize = 16 with the arrow on
        // top, it spans y 16 to 100.
        RectF box = new RectF(0, top ? arrowSize : 0, w, top ? h : h - arrowSize);
        path.reset();
        path.addRoundRect(box, cornerRadius, cornerRadius, Path.Direction.CW);
        float mid = w / 2;
        if (top) {
            // The triangle's base is 2 × arrowSize wide and lies on the box edge. Its tip touches
            // the outer edge of the view.
            path.moveTo(mid - arrowSize, arrowSize);
            path.lineTo(mid, 0);
            path.lineTo(mid + arrowSize, arrowSize);
        } else {
            path.moveTo(mid - arrowSize, h - arrowSize);
            path.lineTo(mid, h);
            path.lineTo(mid + arrowSize, h - arrowSize);
        }
        path.close();
        canvas.drawPath(path, paint);
        // Children are drawn after onDraw, so they appear on top of the bubble.
        super.onDraw(canvas);
    }
}
