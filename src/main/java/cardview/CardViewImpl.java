package cardview;

import android.content.res.ColorStateList;

/**
 * A card view's shadow and background implementation.
 */
interface d_2 {
	float a(c_2 cardView);

	void b(c_2 cardView);

	void c(c_2 cardView, float shadowSize);

	void d(c_2 cardView, float radius);

	void e(c_2 cardView, ColorStateList color);

	float f(c_2 cardView);

	void g(c_2 cardView, float elevation);

	void h(c_2 cardView);

	void i();

	float j(c_2 cardView);

	ColorStateList k(c_2 cardView);

	float l(c_2 cardView);

	float m(c_2 cardView);
}
