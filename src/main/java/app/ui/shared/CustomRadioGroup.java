/*
 * A RadioGroup that adds nothing beyond a context-only constructor.
 */
package app.ui.shared;

import android.content.Context;
import android.widget.RadioGroup;

public class CustomRadioGroup extends RadioGroup {

    public CustomRadioGroup(Context context) {
        super(context);
    }

}
