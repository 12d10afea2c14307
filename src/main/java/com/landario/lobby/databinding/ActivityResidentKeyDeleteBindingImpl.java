/*
 * Maps the resident key-delete layout into eight slots and casts them in order into the parent: 0
 * the root, 1 the toolbar binding, 2 the description, 3 to 6 the inputs, 7 the delete-all button.
 */
package com.landario.lobby.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.landario.lobby.R;

/** Hand-written stand-in for the generated binding of layout/activity_resident_key_delete.xml. */
public class ActivityResidentKeyDeleteBindingImpl extends ActivityResidentKeyDeleteBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(8);
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sIncludes.setIncludes(0, new String[] {"toolbar"}, new int[] {1}, new int[] {R.layout.toolbar});
        // The slot numbers are local to this binding: et_dong takes 3 here but 2 in the
        // key-register binding, so they are never shared between layouts.
        sViewsWithIds.put(R.id.tv_delete_desc, 2);
        sViewsWithIds.put(R.id.et_dong, 3);
        sViewsWithIds.put(R.id.et_lobby, 4);
        sViewsWithIds.put(R.id.et_ho, 5);
        sViewsWithIds.put(R.id.et_pw, 6);
        sViewsWithIds.put(R.id.btn_delete_all, 7);
    }

    public ActivityResidentKeyDeleteBindingImpl(DataBindingComponent component, View root) {
        // Eight slots cover indexes 0 to 7; another id'd view at slot 8 would need the count
        // raised to 9.
        this(component, root, mapBindings(component, root, 8, sIncludes, sViewsWithIds));
    }

    private ActivityResidentKeyDeleteBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 0,
                (ToolbarBinding) bindings[1],
                (TextView) bindings[2],
                (TextView) bindings[3],
                (TextView) bindings[4],
                (TextView) bindings[5],
                (TextView) bindings[6],
                (View) bindings[7]);
        bindRoot(root);
    }
}
