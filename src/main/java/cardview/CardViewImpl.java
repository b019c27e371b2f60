/*
 * Operations a card view hands to its shadow implementation; each call takes the CardViewDelegate
 * it acts on, so one implementation can serve many cards.
 */
package cardview;

import android.content.res.ColorStateList;

/**
 * A card view's shadow and background implementation.
 */
interface CardViewImpl {
	float getRadius(CardViewDelegate cardView);

	void onCompatPaddingChanged(CardViewDelegate cardView);

	void setRadius(CardViewDelegate cardView, float radius);

	/**
	 * CardViewApi21Impl also recomputes the shadow padding here, after updating the background.
	 */
	void setMaxElevation(CardViewDelegate cardView, float maxElevation);

	void setBackgroundColor(CardViewDelegate cardView, ColorStateList color);

	float getElevation(CardViewDelegate cardView);

	void setElevation(CardViewDelegate cardView, float elevation);

	void onPreventCornerOverlapChanged(CardViewDelegate cardView);

	void initStatic();

	float getMinWidth(CardViewDelegate cardView);

	ColorStateList getBackgroundColor(CardViewDelegate cardView);

	float getMaxElevation(CardViewDelegate cardView);

	float getMinHeight(CardViewDelegate cardView);
}
