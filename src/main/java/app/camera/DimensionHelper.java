package app.camera;

import android.content.Context;

/**
 * Converts density-independent pixels to screen pixels.
 */
public class DimensionHelper {
	public static float dpToPx(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
