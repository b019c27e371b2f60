/*
 * Abstract LinearLayout base that keeps the Context it was built with and one value listener.
 * setValue passes each new int straight to that listener and does nothing while none is set.
 */
package com.cysania.collection.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * provides an interface that wraps a layout that will be updated with a new value
 *
 */
public abstract class ValueChangeLayout extends LinearLayout {

    Context context;

    OnValueChangedListener valueListener;

    public interface OnValueChangedListener {
        public void onValueChanged(int newValue);
    }

    public ValueChangeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Replaces any earlier listener, and passing null stops notifications.
     */
    public void setOnValueChangedListener(OnValueChangedListener listener) {
        valueListener = listener;
    }

    public void setValue(int newValue) {
        if (valueListener != null) {
            valueListener.onValueChanged(newValue);
        }
    }
}
