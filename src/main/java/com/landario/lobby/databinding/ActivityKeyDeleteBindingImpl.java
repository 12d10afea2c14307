/*
 * Maps the key-delete layout into four slots, 0 the root, 1 the toolbar binding, 2 the description
 * and 3 the password field, then casts them into the parent's fields.
 */
package com.landario.lobby.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.landario.lobby.R;

/** Hand-written stand-in for the generated binding of layout/activity_key_delete.xml. */
public class ActivityKeyDeleteBindingImpl extends ActivityKeyDeleteBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(4);
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sIncludes.setIncludes(0, new String[] {"toolbar"}, new int[] {1}, new int[] {R.layout.toolbar});
        sViewsWithIds.put(R.id.tv_delete_desc, 2);
        sViewsWithIds.put(R.id.et_pw, 3);
    }

    public ActivityKeyDeleteBindingImpl(DataBindingComponent component, View root) {
        // The count 4 is the highest slot plus one; mapping another view to slot 4 means raising
        // it to 5.
        this(component, root, mapBindings(component, root, 4, sIncludes, sViewsWithIds));
    }

    private ActivityKeyDeleteBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
        // A view under tv_delete_desc or et_pw that is not a TextView fails its cast with
        // ClassCastException while the binding is built.
        super(component, root, 0,
                (ToolbarBinding) bindings[1],
                (TextView) bindings[2],
                (TextView) bindings[3]);
        bindRoot(root);
    }
}
