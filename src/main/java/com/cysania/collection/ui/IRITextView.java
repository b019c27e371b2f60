/*
 * Applies the regular typeface from the shared FontManager in each of the three constructors, so
 * the view gets it whether it is inflated from XML, inflated with a style attribute, or built in
 * code.
 */
package com.cysania.collection.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.ui.shared.FontManager;

/**
 * TextView that applies the app's regular typeface.
 */
public class IRITextView extends TextView {

    public IRITextView(Context context) {
        super(context);
        FontManager fontManager = FontManager.getInstance(context);
        setTypeface(fontManager.getRegularTypeface());
       
    }

    public IRITextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontManager fontManager = FontManager.getInstance(context);
        setTypeface(fontManager.getRegularTypeface());
      
    }

    /**
     * The typeface is set after the superclass has applied the style, so it replaces any typeface
     * the style gives.
     */
    public IRITextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontManager fontManager = FontManager.getInstance(context);
        setTypeface(fontManager.getRegularTypeface());
       
    }

}
