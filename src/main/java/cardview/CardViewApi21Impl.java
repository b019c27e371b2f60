package cardview;

import android.content.res.ColorStateList;

class b_2 implements d_2 {

  @Override
  public void i() {

  }

  @Override
  public ColorStateList k(c_2 cardView) {
    return background(cardView).b();
  }

  @Override
  public void e(c_2 cardView, ColorStateList color) {
    background(cardView).f(color);
  }

  @Override
  public float j(c_2 cardView) {
    // Twice the value from a, so 4.0 gives 8.0, and m returns the same.
    return a(cardView) * 2.0F;
  }

  @Override
  public float m(c_2 cardView) {
    return a(cardView) * 2.0F;
  }

  @Override
  public float a(c_2 cardView) {
    return background(cardView).d();
  }

  @Override
  public float f(c_2 cardView) {
    return cardView.e().getElevation();
  }

  @Override
  public void g(c_2 cardView, float elevation) {
    cardView.e().setElevation(elevation);
  }

  @Override
  public void b(c_2 cardView) {
    // Reapplies the current value from l through d, which also refreshes the padding. h does the
    // same.
    d(cardView, l(cardView));
  }

  @Override
  public void h(c_2 cardView) {
    d(cardView, l(cardView));
  }

  private e_2 background(c_2 cardView) {
    // The cast requires d() to return an e_2, and any other type throws ClassCastException.
    return (e_2) cardView.d();
  }

  // Without compat padding the shadow takes no padding; otherwise it is sized from elevation and radius.
  public void updatePadding(c_2 cardView) {
    if (!cardView.c()) {
      cardView.a(0, 0, 0, 0);
      return;
    }
    final float elevation = l(cardView);
    final float radius = a(cardView);
    // Rounded up so a fractional size never gives less padding, so 2.1 becomes 3.
    final int hPadding = (int) Math
        .ceil(f_2.a(elevation, radius, cardView
            .b()));
    final int vPadding = (int) Math.ceil(f_2
        .b(elevation, radius, cardView.b()));
    cardView.a(hPadding, vPadding, hPadding, vPadding);
  }

  @Override
  public void d(c_2 cardView, float radius) {
    background(cardView).g(radius, cardView.c(),
            cardView.b());
    // Runs after the background update so the padding reads the background as it now stands.
    updatePadding(cardView);
  }

  @Override
  public float l(c_2 cardView) {
    return background(cardView).c();
  }

  @Override
  public void c(c_2 cardView, float shadowSize) {
    background(cardView).h(shadowSize);
  }
}
