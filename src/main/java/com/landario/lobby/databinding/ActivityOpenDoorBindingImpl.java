/*
 * Maps the open-door layout into six slots and casts them into the parent: 0 the root, 1 the
 * included toolbar_add_and_setting binding, 2 the list, 3 and 5 the status texts, 4 the open-door
 * view.
 */
package com.landario.lobby.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.landario.lobby.R;

/** Hand-written stand-in for the generated binding of layout/activity_open_door.xml. */
public class ActivityOpenDoorBindingImpl extends ActivityOpenDoorBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(6);
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The include name and its layout id must name the same layout, since the binding placed
        // in slot 1 is cast to ToolbarAddAndSettingBinding.
        sIncludes.setIncludes(0, new String[] {"toolbar_add_and_setting"}, new int[] {1}, new int[] {R.layout.toolbar_add_and_setting});
        sViewsWithIds.put(R.id.recycler_view, 2);
        sViewsWithIds.put(R.id.event_status, 3);
        sViewsWithIds.put(R.id.rl_open_door, 4);
        sViewsWithIds.put(R.id.setup_state, 5);
    }

    public ActivityOpenDoorBindingImpl(DataBindingComponent component, View root) {
        // Six slots cover indexes 0 to 5; the count equals the highest slot plus one.
        this(component, root, mapBindings(component, root, 6, sIncludes, sViewsWithIds));
    }

    private ActivityOpenDoorBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 0,
                (ToolbarAddAndSettingBinding) bindings[1],
                (RecyclerView) bindings[2],
                (TextView) bindings[3],
                (View) bindings[4],
                (TextView) bindings[5]);
        bindRoot(root);
    }
}
