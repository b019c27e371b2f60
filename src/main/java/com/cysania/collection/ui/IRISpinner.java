/*
 * Shows the spinner's prompt as the selected view until the user picks an item. setAdapter wraps
 * the given adapter in a dynamic proxy, then uses reflection to reset AdapterView's selected and
 * next-selected positions to -1. The proxy answers getView for a negative position with a prompt
 * TextView built by getPromptView and forwards every other call to the real adapter.
 */
package com.cysania.collection.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.cysania.collection.R;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Spinner that shows its prompt as the selected view until an item is chosen.
 */
public class IRISpinner extends Spinner {
    private SpinnerAdapter adapter;
    /**
     * Static, so one typeface set here styles the prompt of every IRISpinner.
     */
    public static Typeface customTypeface = null;

    public IRISpinner(Context context) {
        super(context);
        init();
    }

    public IRISpinner(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    private void init(){
    }

    /**
     * Hack called to reapply a new modified adapter to spinner
     */
    public void reapplyAdapter(){
        // Setting the stored adapter again wraps it afresh and resets the selection to -1, so the
        // prompt shows once more.
        if(this.adapter != null){
            setAdapter(this.adapter);
        }
    }

    protected SpinnerAdapter wrapAdapter(SpinnerAdapter adapter) {
        // The proxy implements only SpinnerAdapter, so the spinner sees none of the adapter's
        // other interfaces.
        return (SpinnerAdapter) Proxy.newProxyInstance(adapter.getClass().getClassLoader(), new Class[] { SpinnerAdapter.class }, new AdapterProxyHandler(adapter));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(wrapAdapter(adapter));
        // The unwrapped adapter is kept so that reapplyAdapter can wrap it again.
        this.adapter = adapter;
        try {
            // These private AdapterView methods are looked up by name; if either is missing or
            // cannot be invoked, setAdapter rethrows the failure as a RuntimeException.
            Method set_next = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", new Class[] { int.class });
            set_next.setAccessible(true);
            set_next.invoke(this, -1);

            Method set_old = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", new Class[] { int.class });
            set_old.setAccessible(true);
            set_old.invoke(this, -1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected class AdapterProxyHandler implements InvocationHandler {
        /** Regular adapter to which methods are forwarded, results can be substituted when needed */
        protected SpinnerAdapter adapter;
        /** SpinnerAdapter.getView */
        protected Method getViewMethod;

        protected AdapterProxyHandler(SpinnerAdapter adapter){
            this.adapter = adapter;
            try {
                getViewMethod = SpinnerAdapter.class.getMethod("getView", new Class[] { int.class, View.class, ViewGroup.class });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        protected View getPromptView(int position, View convertView, ViewGroup parent){
            // Only negative positions produce the prompt. It is inflated fresh each time, ignoring
            // convertView, and its text size is taken in pixels from the dimension resource.
            if(position < 0){
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                TextView v = (TextView) inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
                v.setText(getPrompt());
                v.setTextColor(getResources().getColor(R.color.black_color));
                v.setTypeface(customTypeface);
                v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.drop_down_select_textsize));
                return v;
            } else {
                return adapter.getView(position, convertView, parent);
            }
        }

        /**
         * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object,
         *      java.lang.reflect.Method, java.lang.Object[])
         */
        @Override
        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            try {
                // Only getView with a negative position is intercepted; every other method,
                // including getDropDownView, goes straight to the wrapped adapter.
                if (m.equals(getViewMethod) && (((Integer) (args[0])).intValue() < 0)){
                    return getPromptView(((Integer) (args[0])).intValue(), (View) args[1], (ViewGroup) args[2]);
                }
                return m.invoke(adapter, args);
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper so the adapter's own exception reaches the caller
                // unchanged.
                throw e.getTargetException();
            } catch (IndexOutOfBoundsException e) {
                throw new RuntimeException(e);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
