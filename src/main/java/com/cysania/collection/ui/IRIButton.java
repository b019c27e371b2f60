/*
 * Applies the regular typeface from the shared FontManager in both constructors, after the
 * superclass has read any XML attributes, so it replaces any typeface those attributes set.
 */
package com.cysania.collection.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import app.ui.shared.FontManager;

/**
 * Button that applies the app's regular typeface.
 */
public class IRIButton extends Button {

	
	public IRIButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontManager fontManager = FontManager.getInstance(context);
		setTypeface(fontManager.getRegularTypeface());

	}
	
	public IRIButton(Context context) {
		super(context);
		FontManager fontManager = FontManager.getInstance(context);
		setTypeface(fontManager.getRegularTypeface());
	}

}
