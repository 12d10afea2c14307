/*
 * Binds a layout with no includes and no id'd views, so mapBindings gets nulls and a count of 1,
 * leaving a one-slot array for the root.
 */
package com.landario.lobby.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** Hand-written stand-in for the generated binding of layout/activity_hidden.xml. */
public class ActivityHiddenBindingImpl extends ActivityHiddenBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    public ActivityHiddenBindingImpl(DataBindingComponent component, View root) {
        this(component, root, mapBindings(component, root, 1, sIncludes, sViewsWithIds));
    }

    private ActivityHiddenBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
        // The mapped array is not read here, because the parent constructor takes no views.
        super(component, root, 0);
        bindRoot(root);
    }
}
