package com.landario.lobby.databinding;

import android.view.View;
import androidx.databinding.ViewDataBinding;

/** Binding for layout/activity_entrance.xml. */
public abstract class ActivityEntranceBinding extends ViewDataBinding {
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
