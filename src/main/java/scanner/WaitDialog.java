package scanner;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner with a message, shown while a scanner connects.
 */
public class WaitDialog extends ProgressDialog {
	public WaitDialog(Context context, String message) {
		super(context);
		setMessage(message);
	}
}
