/*
 * Binds the selectable dialog, whose button row comes from an included layout. sIncludes tells
 * mapBindings that the view in slot 0 contains an include of cmx_dialog_button whose own binding
 * goes into slot 4, while sViewsWithIds places the three views with ids in slots 1 to 3.
 */
package com.landario.lobby.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.landario.lobby.R;

/** Hand-written stand-in for the generated binding of layout/cmx_dialog_selectable.xml. */
public class CmxDialogSelectableBindingImpl extends CmxDialogSelectableBinding {
    /**
     * Sized five to match the slot count passed to mapBindings below.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(5);
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sIncludes.setIncludes(0, new String[] {"cmx_dialog_button"}, new int[] {4}, new int[] {R.layout.cmx_dialog_button});
        sViewsWithIds.put(R.id.tv_title, 1);
        sViewsWithIds.put(R.id.tv_desp_content, 2);
        sViewsWithIds.put(R.id.recycler, 3);
    }

    public CmxDialogSelectableBindingImpl(DataBindingComponent component, View root) {
        this(component, root, mapBindings(component, root, 5, sIncludes, sViewsWithIds));
    }

    private CmxDialogSelectableBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 0,
                (TextView) bindings[1],
                (TextView) bindings[2],
                (RecyclerView) bindings[3],
                (CmxDialogButtonBinding) bindings[4]);
        bindRoot(root);
    }
}
