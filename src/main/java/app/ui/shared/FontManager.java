/*
 * Lazily creates one shared FontManager and, when a weight is first requested, loads that Roboto
 * typeface from the app's assets and caches it for later calls.
 */
package app.ui.shared;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {

    private static FontManager instance = null;

    private Typeface regularTypeface = null;
    private Typeface mediumTypeface = null;
    private Typeface boldTypeface = null;

    private Context context = null;

    /**
     * Only the application context is kept, so a passed activity is not retained.
     */
    private FontManager(Context context) {
        if(context != null) {
            this.context = context.getApplicationContext();
        }
    }

    /**
     * Double-checked locking creates the instance once. The context given on later calls is
     * ignored, and a null context on the first call makes every getter return null.
     */
    public static FontManager getInstance(Context context) {
        if(instance == null) {
            synchronized (FontManager.class) {
                if(instance == null) {
                    instance = new FontManager(context);
                }
            }
        }
        return instance;
    }

    public Typeface getBoldTypeface() {
        if( (this.boldTypeface == null) && (this.context != null) ) {
            this.boldTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Bold.ttf");
        }
        return this.boldTypeface;
    }

    public Typeface getMediumTypeface() {
        if( (this.mediumTypeface == null) && (this.context != null) ) {
            this.mediumTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Medium.ttf");
        }
        return this.mediumTypeface;
    }

    public Typeface getRegularTypeface() {
        if( (this.regularTypeface == null) && (this.context != null) ) {
            this.regularTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Regular.ttf");
        }
        return this.regularTypeface;
    }

}
