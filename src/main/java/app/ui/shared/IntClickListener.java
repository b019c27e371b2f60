/*
 * On click, passes the int index given at construction to a weakly held IntCallback. Nothing
 * happens once that callback has been garbage-collected.
 */
package app.ui.shared;

import android.view.View;

import java.lang.ref.WeakReference;

public class IntClickListener implements View.OnClickListener {

    private WeakReference<IntCallback> target;
    private int index;

    public IntClickListener(IntCallback target, int index) {
        this.target = new WeakReference<>(target);
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        if (this.target.get() != null) {
            this.target.get().onClicked(this.index);
        }
    }

    public interface IntCallback {
        void onClicked(int index);
    }

}
