package com.cysania.collection.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import app.ui.shared.FontManager;

/**
 * This class sets the IRIRadioButton font to the app's regular typeface.
 */
public class IRIRadioButton extends RadioButton{

	/**
	 * Only the inflation constructor exists; the typeface set here overrides any from attributes
	 * or style.
	 */
	public IRIRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontManager fontManager = FontManager.getInstance(context);
		setTypeface(fontManager.getRegularTypeface());

	}

}
