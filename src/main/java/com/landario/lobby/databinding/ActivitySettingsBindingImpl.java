/*
 * Maps the settings layout into seven slots and casts them into the parent in slot order: 0 the
 * root, 1 the toolbar binding, 2 to 6 the motion row, switch, reset row, version row and version
 * text.
 */
package com.landario.lobby.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.landario.lobby.R;

/** Hand-written stand-in for the generated binding of layout/activity_settings.xml. */
public class ActivitySettingsBindingImpl extends ActivitySettingsBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(7);
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sIncludes.setIncludes(0, new String[] {"toolbar"}, new int[] {1}, new int[] {R.layout.toolbar});
        sViewsWithIds.put(R.id.rl_motion, 2);
        // A view under switch_motion that is not a CompoundButton makes the cast fail with
        // ClassCastException when the binding is built.
        sViewsWithIds.put(R.id.switch_motion, 3);
        sViewsWithIds.put(R.id.rl_reset, 4);
        sViewsWithIds.put(R.id.ll_version, 5);
        sViewsWithIds.put(R.id.tv_version, 6);
    }

    public ActivitySettingsBindingImpl(DataBindingComponent component, View root) {
        // Seven slots cover indexes 0 to 6, one past the version text's slot.
        this(component, root, mapBindings(component, root, 7, sIncludes, sViewsWithIds));
    }

    private ActivitySettingsBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 0,
                (ToolbarBinding) bindings[1],
                (View) bindings[2],
                (CompoundButton) bindings[3],
                (View) bindings[4],
                (View) bindings[5],
                (TextView) bindings[6]);
        bindRoot(root);
    }
}
