/*
 * EditText in which each constructor sets the regular typeface from FontManager after the
 * superclass applies its attributes, with a helper that caps the input length.
 */
package com.cysania.collection.ui;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import app.ui.shared.FontManager;

/**
 * EditText that applies the app's regular typeface.
 */
public class IRIEditText extends EditText {

    public IRIEditText(Context context) {
        super(context);
        setTypeface(FontManager.getInstance(context).getRegularTypeface());
    }

    public IRIEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontManager.getInstance(context).getRegularTypeface());
    }

    public IRIEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(FontManager.getInstance(context).getRegularTypeface());
    }

    /**
     * Limits the text to maxLength characters; replaces any other input filters.
     */
    public void setMaxLength(int maxLength) {
        // Passing a new one-element array drops every filter set before, including a length limit
        // set in layout XML.
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
    }
}
