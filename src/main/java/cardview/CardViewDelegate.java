package cardview;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The card view as its shadow implementation sees it.
 */
interface c_2 {
	/** Sets the padding that makes room for the shadow. */
	void a(int left, int top, int right, int bottom);

	/** Whether corners get extra padding so content does not overlap them. */
	boolean b();

	/** Whether the shadow takes padding at all. */
	boolean c();

	/** The card's background. */
	Drawable d();

	/** The card's view. */
	View e();
}
