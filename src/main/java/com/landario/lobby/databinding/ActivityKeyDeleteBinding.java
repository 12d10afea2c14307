/*
 * Holds the key-delete screen's toolbar binding, description text and password field, all set
 * once; etPw is typed as TextView, so callers can read its text without a cast.
 */
package com.landario.lobby.databinding;

import android.view.View;
import android.widget.TextView;

/** Binding for layout/activity_key_delete.xml. */
public abstract class ActivityKeyDeleteBinding extends LayoutBinding {
    public final ToolbarBinding includeToolbar;
    public final TextView tvDeleteDesc;
    public final TextView etPw;

    protected ActivityKeyDeleteBinding(Object component, View root, int localFieldCount, ToolbarBinding includeToolbar, TextView tvDeleteDesc, TextView etPw) {
        super(component, root, localFieldCount);
        this.includeToolbar = includeToolbar;
        this.tvDeleteDesc = tvDeleteDesc;
        this.etPw = etPw;
    }
}
