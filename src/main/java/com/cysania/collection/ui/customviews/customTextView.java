package com.cysania.collection.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;

import com.cysania.collection.ui.IRITextView;

/**
 * Text view of a message page body; the app's regular typeface.
 */
public class customTextView extends IRITextView {

    public customTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
