/*
 * Handles plain clicks, passing the long id fixed at construction to a weakly held LongCallback.
 * Nothing happens once that callback has been collected.
 */
package app.ui.shared;

import android.view.View;

import java.lang.ref.WeakReference;

public class LongClickListener implements View.OnClickListener {

    private WeakReference<LongCallback> target;
    private long id;

    public LongClickListener(LongCallback target, long id) {
        this.target = new WeakReference<>(target);
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        if (this.target.get() != null) {
            this.target.get().onClicked(this.id);
        }
    }

    public interface LongCallback {
        void onClicked(long id);
    }

}
