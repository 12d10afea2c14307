/*
 * Binds a layout whose only mapped view is its root. With no id map, mapBindings places the root
 * in slot 0 through its layout tag, and that slot is cast straight to RecyclerView, so the cast
 * throws if the root is any other view type.
 */
package com.landario.lobby.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/** Hand-written stand-in for the generated binding of layout/fragment_hidden.xml. */
public class FragmentHiddenBindingImpl extends FragmentHiddenBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    public FragmentHiddenBindingImpl(DataBindingComponent component, View root) {
        this(component, root, mapBindings(component, root, 1, sIncludes, sViewsWithIds));
    }

    private FragmentHiddenBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 0,
                (RecyclerView) bindings[0]);
        bindRoot(root);
    }
}
