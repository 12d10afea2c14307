/*
 * Has the same shape as the one-line row, for the right-image layout: llTextLine1 is the root,
 * tvText the text, and no other view is exposed. inflate creates the row through DataBindingUtil
 * and attaches it to parent only when asked.
 */
package com.landario.lobby.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.databinding.DataBindingUtil;
import com.landario.lobby.R;

/** Binding for layout/recycler_text_line1_right_image_item.xml. */
public abstract class RecyclerTextLine1RightImageItemBinding extends LayoutBinding {
    public final View llTextLine1;
    public final TextView tvText;

    protected RecyclerTextLine1RightImageItemBinding(Object component, View root, int localFieldCount, View llTextLine1, TextView tvText) {
        super(component, root, localFieldCount);
        this.llTextLine1 = llTextLine1;
        this.tvText = tvText;
    }

    public static RecyclerTextLine1RightImageItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.recycler_text_line1_right_image_item, parent, attachToParent);
    }
}
