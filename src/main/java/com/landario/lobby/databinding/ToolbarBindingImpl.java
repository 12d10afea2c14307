/*
 * Binds the plain toolbar: the root fills slot 0 and becomes the Toolbar field, tv_title fills
 * slot 1 of a two-slot array, and bindRoot then tags the root with this binding.
 */
package com.landario.lobby.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.landario.lobby.R;

/** Hand-written stand-in for the generated binding of layout/toolbar.xml. */
public class ToolbarBindingImpl extends ToolbarBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tv_title, 1);
    }

    public ToolbarBindingImpl(DataBindingComponent component, View root) {
        this(component, root, mapBindings(component, root, 2, sIncludes, sViewsWithIds));
    }

    private ToolbarBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 0,
                (Toolbar) bindings[0],
                (TextView) bindings[1]);
        bindRoot(root);
    }
}
