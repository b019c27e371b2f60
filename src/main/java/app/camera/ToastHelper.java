/*
 * Shows centered long toasts through one shared instance, cancelling the previous toast first so
 * that a new message replaces the old one rather than queueing behind it.
 */
package app.camera;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastHelper {

	private Context context;
	private Toast toast;
	private static ToastHelper instance;

	private ToastHelper(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's context is kept; later contexts are ignored.
	 */
	public static ToastHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ToastHelper(context);
		}
		return instance;
	}

	public void showToast(String message) {
		
		if(instance.toast != null){
			instance.toast.cancel();
		}
		
		instance.toast = Toast.makeText(instance.context, message, Toast.LENGTH_LONG);
		instance.toast.setGravity(Gravity.CENTER, 0, 0);
		instance.toast.show();
	}
}
