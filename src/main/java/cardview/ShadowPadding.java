package cardview;

/**
 * Padding a card's shadow needs around its content.
 */
final class ShadowPadding {
	/** Share of the corner radius that a rounded corner cuts into the content. */
	private static final float CORNER_CUT = (float) (1 - Math.cos(Math.PI / 4));

	/** Left and right: the shadow, plus the corner cut when corners are padded. */
	static float calculateHorizontalPadding(float shadowSize, float radius, boolean padCorners) {
		return shadowSize + (padCorners ? CORNER_CUT * radius : 0);
	}

	/** Top and bottom: the shadow falls further below, so it counts one and a half times. */
	static float calculateVerticalPadding(float shadowSize, float radius, boolean padCorners) {
		return shadowSize * 1.5f + (padCorners ? CORNER_CUT * radius : 0);
	}
}
