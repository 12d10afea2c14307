/*
 * Builds the entrance binding in two steps: mapBindings walks the inflated tree into a four-slot
 * array, and the private constructor casts each slot into the parent's fields.
 */
package com.landario.lobby.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.landario.lobby.R;

/** Hand-written stand-in for the generated binding of layout/activity_entrance.xml. */
public class ActivityEntranceBindingImpl extends ActivityEntranceBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(4);
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The include hangs off the view in slot 0, the root, and its toolbar binding is placed in
        // slot 1.
        sIncludes.setIncludes(0, new String[] {"toolbar"}, new int[] {1}, new int[] {R.layout.toolbar});
        sViewsWithIds.put(R.id.btn_manager, 2);
        sViewsWithIds.put(R.id.btn_resident, 3);
    }

    public ActivityEntranceBindingImpl(DataBindingComponent component, View root) {
        // The count 4 is one past the highest slot, 3; a smaller count would leave bindings[3] out
        // of range.
        this(component, root, mapBindings(component, root, 4, sIncludes, sViewsWithIds));
    }

    private ActivityEntranceBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 0,
                (ToolbarBinding) bindings[1],
                (View) bindings[2],
                (View) bindings[3]);
        bindRoot(root);
    }
}
