/*
 * Exposes the entrance screen's views as public final fields set once in the constructor: the
 * included toolbar's own binding and the two buttons, typed as plain View.
 */
package com.landario.lobby.databinding;

import android.view.View;

/** Binding for layout/activity_entrance.xml. */
public abstract class ActivityEntranceBinding extends LayoutBinding {
    public final ToolbarBinding includeToolbar;
    public final View btnManager;
    public final View btnResident;

    protected ActivityEntranceBinding(Object component, View root, int localFieldCount, ToolbarBinding includeToolbar, View btnManager, View btnResident) {
        super(component, root, localFieldCount);
        this.includeToolbar = includeToolbar;
        this.btnManager = btnManager;
        this.btnResident = btnResident;
    }
}
