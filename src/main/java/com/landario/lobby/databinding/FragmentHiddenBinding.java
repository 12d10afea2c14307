/*
 * Exposes the fragment layout's RecyclerView, which is the layout's root view itself, as a public
 * final field.
 */
package com.landario.lobby.databinding;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

/** Binding for layout/fragment_hidden.xml. */
public abstract class FragmentHiddenBinding extends LayoutBinding {
    public final RecyclerView hiddenRecycler;

    protected FragmentHiddenBinding(Object component, View root, int localFieldCount, RecyclerView hiddenRecycler) {
        super(component, root, localFieldCount);
        this.hiddenRecycler = hiddenRecycler;
    }
}
