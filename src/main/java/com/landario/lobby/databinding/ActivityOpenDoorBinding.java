/*
 * Holds the open-door screen's views, set once: a toolbar binding of the add-and-setting kind
 * rather than the plain toolbar, a RecyclerView list, two status texts and the rlOpenDoor view.
 */
package com.landario.lobby.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

/** Binding for layout/activity_open_door.xml. */
public abstract class ActivityOpenDoorBinding extends LayoutBinding {
    /**
     * Typed ToolbarAddAndSettingBinding, so toolbar views are reached through this nested binding,
     * not through fields here.
     */
    public final ToolbarAddAndSettingBinding includeToolbar;
    public final RecyclerView recyclerView;
    public final TextView eventStatus;
    public final View rlOpenDoor;
    public final TextView setupState;

    protected ActivityOpenDoorBinding(Object component, View root, int localFieldCount, ToolbarAddAndSettingBinding includeToolbar, RecyclerView recyclerView, TextView eventStatus, View rlOpenDoor, TextView setupState) {
        super(component, root, localFieldCount);
        this.includeToolbar = includeToolbar;
        this.recyclerView = recyclerView;
        this.eventStatus = eventStatus;
        this.rlOpenDoor = rlOpenDoor;
        this.setupState = setupState;
    }
}
