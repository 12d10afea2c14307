/*
 * Maps the key-management layout into eight slots and casts them in slot order into the parent's
 * constructor: 0 the root, 1 the toolbar binding, 2 to 7 the views found by id.
 */
package com.landario.lobby.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.landario.lobby.R;

/** Hand-written stand-in for the generated binding of layout/activity_key_management.xml. */
public class ActivityKeyManagementBindingImpl extends ActivityKeyManagementBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(8);
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The toolbar include belongs to the root in slot 0 and its binding fills slot 1, so the
        // id'd views start at 2.
        sIncludes.setIncludes(0, new String[] {"toolbar"}, new int[] {1}, new int[] {R.layout.toolbar});
        sViewsWithIds.put(R.id.iv_round, 2);
        sViewsWithIds.put(R.id.tv_key_num, 3);
        sViewsWithIds.put(R.id.tv_desp1, 4);
        sViewsWithIds.put(R.id.tv_desp2, 5);
        sViewsWithIds.put(R.id.btn_my_delete_my_key, 6);
        sViewsWithIds.put(R.id.btn_delete_all_key, 7);
    }

    public ActivityKeyManagementBindingImpl(DataBindingComponent component, View root) {
        // Eight slots cover indexes 0 to 7; a view mapped to slot 8 would need this count raised
        // to 9, or reading it would go out of range.
        this(component, root, mapBindings(component, root, 8, sIncludes, sViewsWithIds));
    }

    private ActivityKeyManagementBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 0,
                (ToolbarBinding) bindings[1],
                (View) bindings[2],
                (TextView) bindings[3],
                (View) bindings[4],
                (View) bindings[5],
                (View) bindings[6],
                (View) bindings[7]);
        bindRoot(root);
    }
}
