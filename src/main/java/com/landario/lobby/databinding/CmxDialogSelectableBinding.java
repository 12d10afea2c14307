/*
 * Exposes the selectable dialog's title, description, list and button row. llButton is a nested
 * binding for the included button layout, so its buttons are reached as llButton.btnOk and not as
 * views of this binding.
 */
package com.landario.lobby.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

/** Binding for layout/cmx_dialog_selectable.xml. */
public abstract class CmxDialogSelectableBinding extends LayoutBinding {
    public final TextView tvTitle;
    public final TextView tvDespContent;
    public final RecyclerView recycler;
    public final CmxDialogButtonBinding llButton;

    protected CmxDialogSelectableBinding(Object component, View root, int localFieldCount, TextView tvTitle, TextView tvDespContent, RecyclerView recycler, CmxDialogButtonBinding llButton) {
        super(component, root, localFieldCount);
        this.tvTitle = tvTitle;
        this.tvDespContent = tvDespContent;
        this.recycler = recycler;
        this.llButton = llButton;
    }
}
