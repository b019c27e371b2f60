/*
 * Holds the views of the diagnostics layout as public final fields, set once by the constructor
 * from views the subclass has already resolved. DiagnosticsBinding fills them from its mapped
 * slots.
 */
package ui.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.cysania.collection.ui.IRIButton;

public abstract class DiagnosticsBindingBase extends ViewDataBinding {
    public final IRIButton sendDiagnostics;
    public final AppCompatCheckBox diagnosticDictionary;
    public final AppCompatCheckBox diagnosticLogs;
    public final AppCompatCheckBox diagnosticTask;
    public final DialogHeaderBinding header;
    public final ConstraintLayout root;

    /**
     * The root field holds the typed layout root from the subclass, stored apart from the generic
     * _root view given to ViewDataBinding.
     */
    protected DiagnosticsBindingBase(Object _bindingComponent, View _root, int _localFieldCount, IRIButton sendDiagnostics, AppCompatCheckBox diagnosticDictionary, AppCompatCheckBox diagnosticLogs, AppCompatCheckBox diagnosticTask, DialogHeaderBinding header, ConstraintLayout root) {
        super(_bindingComponent, _root, _localFieldCount);
        this.sendDiagnostics = sendDiagnostics;
        this.diagnosticDictionary = diagnosticDictionary;
        this.diagnosticLogs = diagnosticLogs;
        this.diagnosticTask = diagnosticTask;
        this.header = header;
        this.root = root;
    }


}
