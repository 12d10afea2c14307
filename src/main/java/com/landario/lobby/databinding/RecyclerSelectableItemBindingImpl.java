/*
 * Binds a selectable list row: the check box and name view go to slots 1 and 2 of a three-slot
 * array. Slot 0 holds the root, which is not kept as a field.
 */
package com.landario.lobby.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.landario.lobby.R;

/** Hand-written stand-in for the generated binding of layout/recycler_selectable_item.xml. */
public class RecyclerSelectableItemBindingImpl extends RecyclerSelectableItemBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.cb_check, 1);
        sViewsWithIds.put(R.id.tv_name, 2);
    }

    public RecyclerSelectableItemBindingImpl(DataBindingComponent component, View root) {
        this(component, root, mapBindings(component, root, 3, sIncludes, sViewsWithIds));
    }

    private RecyclerSelectableItemBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 0,
                (CompoundButton) bindings[1],
                (TextView) bindings[2]);
        // Called last so both fields are set before the root is tagged with this binding.
        bindRoot(root);
    }
}
