/*
 * Fills the button-row binding: mapBindings collects the root and the two ids into a three-slot
 * array, and the constructor passes slots 1 and 2 to the fields.
 */
package com.landario.lobby.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.landario.lobby.R;

/** Hand-written stand-in for the generated binding of layout/cmx_dialog_button.xml. */
public class CmxDialogButtonBindingImpl extends CmxDialogButtonBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.btn_cancel, 1);
        sViewsWithIds.put(R.id.btn_ok, 2);
    }

    public CmxDialogButtonBindingImpl(DataBindingComponent component, View root) {
        this(component, root, mapBindings(component, root, 3, sIncludes, sViewsWithIds));
    }

    private CmxDialogButtonBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
        // Slot 0 holds the root view and is not passed on, so only the two buttons become fields.
        super(component, root, 0,
                (TextView) bindings[1],
                (TextView) bindings[2]);
        bindRoot(root);
    }
}
