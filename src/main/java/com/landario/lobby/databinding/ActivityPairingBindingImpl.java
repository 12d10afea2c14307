/*
 * Maps the pairing layout, which has no include, into seven slots: 0 the root, left unread, and 1
 * to 6 the views found by id, cast into the parent in that order.
 */
package com.landario.lobby.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.landario.custom.widget.recyclerview.CmxRecyclerView;
import com.landario.lobby.R;

/** Hand-written stand-in for the generated binding of layout/activity_pairing.xml. */
public class ActivityPairingBindingImpl extends ActivityPairingBinding {
    /**
     * Null because nothing is included, so slot 1 is free and the id'd views start there rather
     * than at 2.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.btn_search, 1);
        sViewsWithIds.put(R.id.btn_learn_detail, 2);
        sViewsWithIds.put(R.id.ll_device_list, 3);
        sViewsWithIds.put(R.id.tv_search, 4);
        sViewsWithIds.put(R.id.recycler_view, 5);
        sViewsWithIds.put(R.id.recycler_empty, 6);
    }

    public ActivityPairingBindingImpl(DataBindingComponent component, View root) {
        // Seven slots hold indexes 0 to 6; the count is one past the highest id'd slot, not the
        // number of ids.
        this(component, root, mapBindings(component, root, 7, sIncludes, sViewsWithIds));
    }

    private ActivityPairingBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 0,
                (View) bindings[1],
                (View) bindings[2],
                (View) bindings[3],
                (View) bindings[4],
                (CmxRecyclerView) bindings[5],
                (View) bindings[6]);
        bindRoot(root);
    }
}
