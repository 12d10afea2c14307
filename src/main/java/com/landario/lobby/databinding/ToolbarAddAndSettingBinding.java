/*
 * Exposes the toolbar layout with its title, add and setting views. The Toolbar field holds the
 * layout root, and the two icons are typed as plain View, which is enough for click listeners.
 */
package com.landario.lobby.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;

/** Binding for layout/toolbar_add_and_setting.xml. */
public abstract class ToolbarAddAndSettingBinding extends LayoutBinding {
    public final Toolbar toolbar;
    public final TextView tvTitle;
    public final View ivAddLobby;
    public final View ivSetting;

    protected ToolbarAddAndSettingBinding(Object component, View root, int localFieldCount, Toolbar toolbar, TextView tvTitle, View ivAddLobby, View ivSetting) {
        super(component, root, localFieldCount);
        this.toolbar = toolbar;
        this.tvTitle = tvTitle;
        this.ivAddLobby = ivAddLobby;
        this.ivSetting = ivSetting;
    }
}
