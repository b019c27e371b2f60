package cardview;

import android.content.res.ColorStateList;

class CardViewApi21Impl implements CardViewImpl {

  @Override
  public void initStatic() {

  }

  @Override
  public ColorStateList getBackgroundColor(CardViewDelegate cardView) {
    return getCardBackground(cardView).getColor();
  }

  @Override
  public void setBackgroundColor(CardViewDelegate cardView, ColorStateList color) {
    getCardBackground(cardView).setColor(color);
  }

  @Override
  public float getMinWidth(CardViewDelegate cardView) {
    // Twice the value from getRadius, so 4.0 gives 8.0, and getMinHeight returns the same.
    return getRadius(cardView) * 2.0F;
  }

  @Override
  public float getMinHeight(CardViewDelegate cardView) {
    return getRadius(cardView) * 2.0F;
  }

  @Override
  public float getRadius(CardViewDelegate cardView) {
    return getCardBackground(cardView).getRadius();
  }

  @Override
  public float getElevation(CardViewDelegate cardView) {
    return cardView.getCardView().getElevation();
  }

  @Override
  public void setElevation(CardViewDelegate cardView, float elevation) {
    cardView.getCardView().setElevation(elevation);
  }

  @Override
  public void onCompatPaddingChanged(CardViewDelegate cardView) {
    // Reapplies the current value from getMaxElevation through setMaxElevation, which also
    // refreshes the padding. onPreventCornerOverlapChanged does the same.
    setMaxElevation(cardView, getMaxElevation(cardView));
  }

  @Override
  public void onPreventCornerOverlapChanged(CardViewDelegate cardView) {
    setMaxElevation(cardView, getMaxElevation(cardView));
  }

  private RoundRectDrawable getCardBackground(CardViewDelegate cardView) {
    // The cast requires cardView.getCardBackground() to return a RoundRectDrawable, and any other
    // type throws ClassCastException.
    return (RoundRectDrawable) cardView.getCardBackground();
  }

  // Without compat padding the shadow takes no padding; otherwise it is sized from elevation and radius.
  public void updatePadding(CardViewDelegate cardView) {
    if (!cardView.getUseCompatPadding()) {
      cardView.setShadowPadding(0, 0, 0, 0);
      return;
    }
    final float elevation = getMaxElevation(cardView);
    final float radius = getRadius(cardView);
    // Rounded up so a fractional size never gives less padding, so 2.1 becomes 3.
    final int hPadding = (int) Math
        .ceil(ShadowPadding.calculateHorizontalPadding(elevation, radius, cardView
            .getPreventCornerOverlap()));
    final int vPadding = (int) Math.ceil(ShadowPadding
        .calculateVerticalPadding(elevation, radius, cardView.getPreventCornerOverlap()));
    cardView.setShadowPadding(hPadding, vPadding, hPadding, vPadding);
  }

  @Override
  public void setMaxElevation(CardViewDelegate cardView, float maxElevation) {
    getCardBackground(cardView).setPadding(maxElevation, cardView.getUseCompatPadding(),
            cardView.getPreventCornerOverlap());
    // Runs after the background update so the padding reads the background as it now stands.
    updatePadding(cardView);
  }

  @Override
  public float getMaxElevation(CardViewDelegate cardView) {
    return getCardBackground(cardView).getPadding();
  }

  @Override
  public void setRadius(CardViewDelegate cardView, float radius) {
    getCardBackground(cardView).setRadius(radius);
  }
}
