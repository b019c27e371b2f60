/*
 * Applies the bold typeface from the shared FontManager after the superclass constructor, so it
 * replaces any typeface given in XML attributes.
 */
package com.cysania.collection.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.ui.shared.FontManager;

/**
 * TextView that applies the app's bold typeface.
 */
public class IRITextViewBold extends TextView {


    public IRITextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontManager f  = FontManager.getInstance(context);
        setTypeface(f.getBoldTypeface());

    }
}
