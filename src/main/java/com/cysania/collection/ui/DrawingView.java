/*
 * Draws a 4-pixel outline of the rectangle given to setHighlight while highlighting is on, and
 * nothing otherwise.
 */
package com.cysania.collection.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class DrawingView extends View {

    private Paint paint;
    private boolean highlighted = false;
    private Rect bounds;

    public DrawingView(Context c, AttributeSet attrs) {
        super(c, attrs);
        paint = new Paint();
        paint.setColor(0xEED7D7D7);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        highlighted = false;
    }

    /**
     * Does not invalidate the view, so the change only appears on the next draw.
     */
    public void setHighlight(boolean highlight, Rect rc) {
        highlighted = highlight;
        bounds = rc;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (highlighted) {
            canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);
        }
    }

    public void setColor(int color) {
        // 1 selects opaque green and any other value selects opaque white, replacing the
        // translucent grey set in the constructor.
        if (color == 1) {
            paint.setColor(0xFF00FF00);
        }
        else {
            paint.setColor(0xFFFFFFFF);
        }

    }
}
