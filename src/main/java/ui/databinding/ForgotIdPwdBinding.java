/*
 * Binds a dialog header layout that includes no other layouts. mapBindings fills four slots: the
 * root at 0, and the back button, icon and title at 1 to 3. The private constructor passes these
 * to DialogHeaderBinding. With no variables and no observed fields, binding only tracks a dirty
 * flag that invalidateAll sets and executeBindings clears.
 */
package ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cysania.collection.R;
import com.cysania.collection.ui.IRITextView;

public class ForgotIdPwdBinding extends DialogHeaderBinding {

    /**
     * Null because the layout includes no other layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.backButtonImageView, 1);
        sViewsWithIds.put(R.id.icon_forgot_id_pwd, 2);
        sViewsWithIds.put(R.id.titleHeader, 3);
    }

    public ForgotIdPwdBinding(DataBindingComponent bindingComponent, View root) {
        // Four slots are the root plus the three ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ForgotIdPwdBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No local fields are observed, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0
                , (ImageView) bindings[1]
                , (ImageView) bindings[2]
                , (IRITextView) bindings[3]
                , (RelativeLayout) bindings[0]
                );
        // Clears the root view's tag before setRootTag ties the root to this binding.
        this.root.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests a rebind right after construction.
        invalidateAll();
    }
    /**
     * Starts all bits set, so this binding counts as having pending changes until executeBindings() clears it.
     */
    private long mDirtyFlags = -1L;

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This binding uses a single bit. While it is nonzero, hasPendingBindings() reports pending changes.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only the flag is cleared, since there are no values to write to the views.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
