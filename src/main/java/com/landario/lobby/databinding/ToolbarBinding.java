/*
 * Holds a plain toolbar and its title text; the Toolbar field holds the layout's root view.
 */
package com.landario.lobby.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;

/** Binding for layout/toolbar.xml. */
public abstract class ToolbarBinding extends LayoutBinding {
    public final Toolbar toolbar;
    public final TextView tvTitle;

    protected ToolbarBinding(Object component, View root, int localFieldCount, Toolbar toolbar, TextView tvTitle) {
        super(component, root, localFieldCount);
        this.toolbar = toolbar;
        this.tvTitle = tvTitle;
    }
}
