/*
 * Inflates the app's layouts under Robolectric. One test tries every layout file and gathers the
 * failures. The other checks that the login layout holds views of the expected types at the ids
 * its screen looks up.
 */
package com.cysania.collection.res;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysania.collection.R;
import com.cysania.collection.ui.IRIEditText;
import com.cysania.collection.ui.IRITextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The layouts build with the view classes their screens cast them to. */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app theme is applied before inflating, so views whose attributes refer to theme
        // values can resolve them.
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = activity.getLayoutInflater();
        List<String> broken = new ArrayList<String>();
        // The app's own layouts; activity_base holds fragments that need an IRIBaseActivity host.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            if (name.equals("activity_base")) {
                continue;
            }
            try {
                // The layout id comes from R.layout by reflection. A file with no matching field
                // throws a checked exception that ends the test instead of being collected. A
                // parent with attach false lets layout parameters resolve without adding the view.
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(activity), false);
            } catch (RuntimeException e) {
                // Walks to the innermost cause, so the report shows the deepest exception rather
                // than its wrappers.
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                broken.add(name + ": " + cause);
            }
        }
        // The failure list is the assertion message, so one run reports every broken layout
        // together.
        assertTrue(broken.toString(), broken.isEmpty());
    }

    @Test
    public void loginLayoutHoldsTheViewsItsFragmentLooksUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = activity.getLayoutInflater().inflate(R.layout.activity_login_new, null);
        assertTrue(root.findViewById(R.id.collectorIdValue) instanceof IRIEditText);
        EditText password = (EditText) root.findViewById(R.id.passwordValue);
        // Index 2 of the compound drawables is the right-hand one, so the password field must
        // carry a drawable there.
        assertTrue(password.getCompoundDrawables()[2] != null);
        assertTrue(root.findViewById(R.id.loginButton) instanceof Button);
        assertTrue(root.findViewById(R.id.agreeTermsCheckbox) instanceof CheckBox);
        assertTrue(root.findViewById(R.id.progressBarLayout) instanceof RelativeLayout);
        for (int id : new int[] {R.id.agreeTermsTextView, R.id.signUpTextView, R.id.supportTextView,
                R.id.forgotPwdTextView, R.id.dotTextView}) {
            assertTrue(root.findViewById(id) instanceof IRITextView);
        }
        for (int id : new int[] {R.id.areaIdNumber, R.id.territoryIdNumber, R.id.display_Iemi_Number,
                R.id.bluetoothAddress}) {
            assertTrue(root.findViewById(id) instanceof TextView);
        }
    }
}
