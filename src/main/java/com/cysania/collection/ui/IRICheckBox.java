package com.cysania.collection.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import app.ui.shared.FontManager;

/**
 * This class sets the IRICheckBox font to the app's regular typeface.
 */
public class IRICheckBox extends CheckBox {

    /**
     * Only the inflation constructor exists; the typeface set here overrides any from attributes
     * or style.
     */
    public IRICheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontManager fontManager = FontManager.getInstance(context);
        setTypeface(fontManager.getRegularTypeface());
    }

}
