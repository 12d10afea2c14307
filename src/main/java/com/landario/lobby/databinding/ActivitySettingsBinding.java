/*
 * Holds the settings screen's views, set once: the toolbar binding, the motion row and its switch,
 * a reset row, and a version row with its text.
 */
package com.landario.lobby.databinding;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

/** Binding for layout/activity_settings.xml. */
public abstract class ActivitySettingsBinding extends LayoutBinding {
    public final ToolbarBinding includeToolbar;
    public final View rlMotion;
    /**
     * Typed CompoundButton, so its checked state can be read and set and a change listener
     * attached without a cast.
     */
    public final CompoundButton switchMotion;
    public final View rlReset;
    public final View llVersion;
    public final TextView tvVersion;

    protected ActivitySettingsBinding(Object component, View root, int localFieldCount, ToolbarBinding includeToolbar, View rlMotion, CompoundButton switchMotion, View rlReset, View llVersion, TextView tvVersion) {
        super(component, root, localFieldCount);
        this.includeToolbar = includeToolbar;
        this.rlMotion = rlMotion;
        this.switchMotion = switchMotion;
        this.rlReset = rlReset;
        this.llVersion = llVersion;
        this.tvVersion = tvVersion;
    }
}
