/*
 * Reports a click to an ItemCallback using the index supplied at construction. The callback is
 * referenced weakly, so clicks arriving after it is collected have no effect.
 */
package app.ui.shared;

import android.view.View;

import java.lang.ref.WeakReference;

public class ItemClickListener implements View.OnClickListener {

    private WeakReference<ItemCallback> target;
    private int index;

    public ItemClickListener(ItemCallback target, int index) {
        this.target = new WeakReference<>(target);
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        if (this.target.get() != null) {
            this.target.get().onClicked(this.index);
        }
    }

    public interface ItemCallback {
        void onClicked(int index);
    }
}
