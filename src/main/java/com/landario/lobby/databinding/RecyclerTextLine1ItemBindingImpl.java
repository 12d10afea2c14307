/*
 * Binds the one-line text row: mapBindings fills a two-slot array, where slot 0 is the root and
 * becomes llTextLine1, and slot 1 holds tv_text.
 */
package com.landario.lobby.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.landario.lobby.R;

/** Hand-written stand-in for the generated binding of layout/recycler_text_line1_item.xml. */
public class RecyclerTextLine1ItemBindingImpl extends RecyclerTextLine1ItemBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tv_text, 1);
    }

    public RecyclerTextLine1ItemBindingImpl(DataBindingComponent component, View root) {
        this(component, root, mapBindings(component, root, 2, sIncludes, sViewsWithIds));
    }

    private RecyclerTextLine1ItemBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 0,
                (View) bindings[0],
                (TextView) bindings[1]);
        bindRoot(root);
    }
}
