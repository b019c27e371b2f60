package cardview;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The card view as its shadow implementation sees it.
 */
interface CardViewDelegate {
	/** Sets the padding that makes room for the shadow. */
	void setShadowPadding(int left, int top, int right, int bottom);

	/** Whether corners get extra padding so content does not overlap them. */
	boolean getPreventCornerOverlap();

	/** Whether the shadow takes padding at all. */
	boolean getUseCompatPadding();

	/** The card's background. */
	Drawable getCardBackground();

	/** The card's view. */
	View getCardView();
}
