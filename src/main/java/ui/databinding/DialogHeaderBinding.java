/*
 * Base for dialog header bindings, holding a back button image, an icon, a title text view and the
 * root layout as public final fields. The constructor sets them once, and ForgotIdPwdBinding fills
 * them from its mapped views.
 */
package ui.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.cysania.collection.ui.IRITextView;

public abstract class DialogHeaderBinding extends ViewDataBinding {
    public final ImageView backButton;
    public final ImageView icon;
    public final IRITextView titleHeader;
    public final RelativeLayout root;

    protected DialogHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView backButton, ImageView icon, IRITextView titleHeader, RelativeLayout root) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.icon = icon;
        this.titleHeader = titleHeader;
        this.root = root;
    }
}
