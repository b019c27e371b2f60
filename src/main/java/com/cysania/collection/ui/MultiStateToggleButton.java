package com.cysania.collection.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

/**
 * A row of toggle buttons of which at most one is selected. The value passed to the listener is
 * the index of the button the user selected.
 */
public class MultiStateToggleButton extends ValueChangeLayout {

    private ToggleButton[] buttons = new ToggleButton[0];

    public MultiStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * One button per entry of the string array; the button at index selected starts selected.
     */
    public void setElements(int arrayRes, int selected) {
        String[] texts = getResources().getStringArray(arrayRes);
        removeAllViews();
        buttons = new ToggleButton[texts.length];
        for (int i = 0; i < texts.length; i++) {
            final int index = i;
            ToggleButton button = new ToggleButton(context);
            button.setText(texts[i]);
            button.setTextOn(texts[i]);
            button.setTextOff(texts[i]);
            button.setChecked(i == selected);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < buttons.length; j++) {
                        buttons[j].setChecked(j == index);
                    }
                    setValue(index);
                }
            });
            buttons[i] = button;
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setEnableButtons(boolean[] enabled) {
        for (int i = 0; i < buttons.length && i < enabled.length; i++) {
            buttons[i].setEnabled(enabled[i]);
        }
    }

    public void setButtonSelectionStates(boolean[] selected) {
        for (int i = 0; i < buttons.length && i < selected.length; i++) {
            buttons[i].setChecked(selected[i]);
        }
    }

    public boolean[] getSelectedStates() {
        boolean[] states = new boolean[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            states[i] = buttons[i].isChecked();
        }
        return states;
    }
}
