/*
 * Gives a view a context themed by the overlay theme named in its attributes or default style,
 * then layers any theme attribute from the same XML on top. wrapWithTheme reads the overlay with
 * readStyleResId and returns the context unchanged when there is none or it is already applied.
 * Otherwise it wraps the context in a ContextThemeWrapper and applies readThemeResId's result with
 * force, so XML theme values win.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.cysania.collection.R;

public class ThemeOverlay {
    private static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};
    private static final int[] textAppearanceAttrs = {R.attr.overlayTheme};

    private static int readThemeResId(Context context, AttributeSet attributeSet) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, themeAttrs);
        // Indexes 0 and 1 follow themeAttrs, so android:theme takes precedence and the app theme
        // attribute is the fallback; 0 means neither is set.
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        int resourceId2 = obtainStyledAttributes.getResourceId(1, 0);
        obtainStyledAttributes.recycle();
        return resourceId == 0 ? resourceId2 : resourceId;
    }

    private static int readStyleResId(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, textAppearanceAttrs, defStyleAttr, defStyleRes);
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.recycle();
        return resourceId;
    }

    public static Context wrapWithTheme(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        int readStyleResId = readStyleResId(context, attributeSet, defStyleAttr, defStyleRes);
        boolean alreadyThemed;
        if (context instanceof ContextThemeWrapper) {
            // Skipping an identical wrapper keeps repeated calls from nesting wrappers around the
            // same theme.
            alreadyThemed = ((ContextThemeWrapper) context).getThemeResId() == readStyleResId;
        } else {
            alreadyThemed = false;
        }
        if (readStyleResId == 0 || alreadyThemed) {
            return context;
        }
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, readStyleResId);
        // Read from the original context and attributes, not the wrapper, so it does not depend on
        // the overlay just applied.
        int readThemeResId = readThemeResId(context, attributeSet);
        if (readThemeResId != 0) {
            themedContext.getTheme().applyStyle(readThemeResId, true);
        }
        return themedContext;
    }
}
