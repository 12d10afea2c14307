/*
 * Binds the dialog layout's views to typed fields. sViewsWithIds gives each view id a slot index,
 * mapBindings walks the root's view tree once to fill a nine-slot array, and the private
 * constructor casts each slot to its field before bindRoot attaches the binding to the root view.
 */
package com.landario.lobby.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.landario.lobby.R;

/** Hand-written stand-in for the generated binding of layout/cmx_dialog.xml. */
public class CmxDialogBindingImpl extends CmxDialogBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tv_title, 1);
        sViewsWithIds.put(R.id.tv_sub_title, 2);
        sViewsWithIds.put(R.id.tv_message, 3);
        sViewsWithIds.put(R.id.ll_check, 4);
        sViewsWithIds.put(R.id.cb_check, 5);
        sViewsWithIds.put(R.id.tv_check_desp, 6);
        sViewsWithIds.put(R.id.btn_cancel, 7);
        sViewsWithIds.put(R.id.btn_ok, 8);
    }

    public CmxDialogBindingImpl(DataBindingComponent component, View root) {
        // There are nine slots because slot 0 is kept for the root view and slots 1 to 8 go to the
        // ids above, so the size must stay one past the highest index.
        this(component, root, mapBindings(component, root, 9, sIncludes, sViewsWithIds));
    }

    private CmxDialogBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 0,
                (View) bindings[0],
                (TextView) bindings[1],
                (TextView) bindings[2],
                (TextView) bindings[3],
                (View) bindings[4],
                (CompoundButton) bindings[5],
                (TextView) bindings[6],
                (TextView) bindings[7],
                (TextView) bindings[8]);
        bindRoot(root);
    }
}
