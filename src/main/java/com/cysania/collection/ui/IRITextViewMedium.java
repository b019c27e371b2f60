/*
 * Applies the medium typeface from the shared FontManager; only the XML-inflation constructor
 * exists, so this view cannot be built in code from a context alone.
 */
package com.cysania.collection.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.ui.shared.FontManager;

/**
 * TextView that applies the app's medium typeface.
 */
public class IRITextViewMedium extends TextView {

    public IRITextViewMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontManager fontManager = FontManager.getInstance(context);
        setTypeface(fontManager.getMediumTypeface());
       
    }

}
