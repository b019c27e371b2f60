/*
 * Calls an IdCallback with the long id fixed at construction when the view is clicked. The
 * callback is held weakly, so a click after it has been collected is ignored.
 */
package app.ui.shared;

import android.view.View;

import java.lang.ref.WeakReference;

public class IdClickListener implements View.OnClickListener {

    private WeakReference<IdCallback> target;
    private long id;

    public IdClickListener(IdCallback target, long id) {
        this.target = new WeakReference<>(target);
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        if (this.target.get() != null) {
            this.target.get().onClicked(this.id);
        }
    }

    public interface IdCallback {
        void onClicked(long id);
    }

}
