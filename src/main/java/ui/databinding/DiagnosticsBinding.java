/*
 * Binds a diagnostics dialog layout: a header included from dialog_fragment_header, three
 * checkboxes and a send button. The static tables give mapBindings six slots, with the root at 0,
 * the included header at 1 and the four views at 2 to 5. The private constructor casts these into
 * the base class fields. The layout has no variables, so binding only clears the dirty flag and
 * passes rebinding on to the header binding.
 */
package ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cysania.collection.R;
import com.cysania.collection.ui.IRIButton;

public class DiagnosticsBinding extends DiagnosticsBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Six slots match the count given to mapBindings; the include at slot 1 sits inside the
        // root at index 0.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, new String[]{"dialog_fragment_header"}, new int[]{1}, new int[]{R.layout.dialog_fragment_header});
        // Each id maps to the slot the constructor reads it from.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cb_diagnosticTask, 2);
        sViewsWithIds.put(R.id.cb_diagnosticLogs, 3);
        sViewsWithIds.put(R.id.cb_diagnosticDictionary, 4);
        sViewsWithIds.put(R.id.bn_sendDiagnostics, 5);
    }

    public DiagnosticsBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private DiagnosticsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order must match the tables: 5 is the button, 4, 3 and 2 the checkboxes, 1 the
        // header, 0 the root.
        super(bindingComponent, root, 1
                , (IRIButton) bindings[5]
                , (AppCompatCheckBox) bindings[4]
                , (AppCompatCheckBox) bindings[3]
                , (AppCompatCheckBox) bindings[2]
                , (DialogHeaderBinding) bindings[1]
                , (ConstraintLayout) bindings[0]
                );
        // Registers the included header binding as contained in this one.
        setContainedBinding(header);
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    /**
     * Starts with all bits set, so the binding counts as pending until executeBindings clears it.
     */
    private long mDirtyFlags = -1L;

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The header is invalidated as well, so it is rebound along with this binding.
            mDirtyFlags = 0x2L;
        }
        header.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending changes in the header also count as pending for this binding.
        if (header.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // Nothing of its own to bind; only the header's bindings are run.
        executeBindingsOn(header);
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
