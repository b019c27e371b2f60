/*
 * Finishes the given activity when run, when any dialog button is clicked, or when the dialog is
 * cancelled, so one instance can serve as all three callbacks.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * {@link Runnable} used to finish an {@link Activity} containing a Dialog.
 */
public final class ActivityFinisher implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, Runnable {

    private final Activity activity;

    public ActivityFinisher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The button index is ignored, so every button finishes the activity.
        run();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        run();
    }
}
