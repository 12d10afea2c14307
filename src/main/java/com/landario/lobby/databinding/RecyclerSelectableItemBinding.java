/*
 * Holds a list row's check box and name. inflate creates the row through DataBindingUtil, which
 * picks the implementing class for the layout id, and adds the row to parent only when
 * attachToParent is true.
 */
package com.landario.lobby.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.databinding.DataBindingUtil;
import com.landario.lobby.R;

/** Binding for layout/recycler_selectable_item.xml. */
public abstract class RecyclerSelectableItemBinding extends LayoutBinding {
    public final CompoundButton cbCheck;
    public final TextView tvName;

    protected RecyclerSelectableItemBinding(Object component, View root, int localFieldCount, CompoundButton cbCheck, TextView tvName) {
        super(component, root, localFieldCount);
        this.cbCheck = cbCheck;
        this.tvName = tvName;
    }

    public static RecyclerSelectableItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.recycler_selectable_item, parent, attachToParent);
    }
}
