/*
 * Forwards a click to a ButtonCallback with the index fixed at construction. The callback is held
 * weakly, so a click after it has been collected does nothing.
 */
package app.ui.shared;

import android.view.View;

import java.lang.ref.WeakReference;

public class ButtonClickListener implements View.OnClickListener {

    private WeakReference<ButtonCallback> target;
    private int index;

    public ButtonClickListener(ButtonCallback target, int index) {
        this.target = new WeakReference<>(target);
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // Read once, so the null check and the call use the same reference.
        ButtonCallback callback = this.target.get();
        if (callback != null) {
            callback.onClicked(this.index);
        }
    }

    public interface ButtonCallback {
        void onClicked(int index);
    }

}
