/*
 * Maps the pairing-more layout into three slots, 0 the root, 1 the toolbar binding and 2 the
 * description, and casts slots 1 and 2 into the parent.
 */
package com.landario.lobby.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.landario.lobby.R;

/** Hand-written stand-in for the generated binding of layout/activity_pairing_more.xml. */
public class ActivityPairingMoreBindingImpl extends ActivityPairingMoreBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(3);
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The toolbar include sits on the root at slot 0 and fills slot 1, so tv_desp1 takes slot
        // 2.
        sIncludes.setIncludes(0, new String[] {"toolbar"}, new int[] {1}, new int[] {R.layout.toolbar});
        sViewsWithIds.put(R.id.tv_desp1, 2);
    }

    public ActivityPairingMoreBindingImpl(DataBindingComponent component, View root) {
        // Three slots, matching the IncludedLayouts size, cover indexes 0 to 2.
        this(component, root, mapBindings(component, root, 3, sIncludes, sViewsWithIds));
    }

    private ActivityPairingMoreBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 0,
                (ToolbarBinding) bindings[1],
                (TextView) bindings[2]);
        bindRoot(root);
    }
}
