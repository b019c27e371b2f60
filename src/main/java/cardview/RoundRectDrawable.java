/*
 * Paints a card's background as an anti-aliased rounded rectangle. Each setter stores its value
 * and invalidates, so the next draw uses it. Draw insets the bounds by the padding only when the
 * inset flag is set.
 */
package cardview;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A card's background: a filled rectangle with rounded corners, inset by the shadow padding.
 */
class RoundRectDrawable extends Drawable {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ColorStateList color;
	private float radius;
	private float padding;
	private boolean insetForPadding;

	/** The background colour. */
	ColorStateList getColor() {
		return color;
	}

	void setColor(ColorStateList color) {
		this.color = color;
		// A null colour paints 0, which is fully transparent; otherwise the colour for the current
		// state is used, falling back to the default colour.
		paint.setColor(color == null ? 0 : color.getColorForState(getState(), color.getDefaultColor()));
		invalidateSelf();
	}

	/** The corner radius. */
	float getRadius() {
		return radius;
	}

	void setRadius(float radius) {
		this.radius = radius;
		invalidateSelf();
	}

	/** The shadow padding. */
	float getPadding() {
		return padding;
	}

	void setPadding(float padding, boolean insetForPadding, boolean insetForRadius) {
		this.padding = padding;
		this.insetForPadding = insetForPadding;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		RectF bounds = new RectF(getBounds());
		if (insetForPadding) {
			// Insets every side by the padding, so a bounds 100 wide with padding 4 draws 92 wide.
			bounds.inset(padding, padding);
		}
		canvas.drawRoundRect(bounds, radius, radius, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
