/*
 * Holds the resident key-delete screen's views, each set once: the toolbar binding, a description
 * text, the dong, lobby, ho and password inputs, and the delete-all button.
 */
package com.landario.lobby.databinding;

import android.view.View;
import android.widget.TextView;

/** Binding for layout/activity_resident_key_delete.xml. */
public abstract class ActivityResidentKeyDeleteBinding extends LayoutBinding {
    public final ToolbarBinding includeToolbar;
    public final TextView tvDeleteDesc;
    /**
     * These inputs share their names with the key-register screen's but belong to this layout's
     * own views; typed TextView, they need a cast for calls only EditText offers.
     */
    public final TextView etDong;
    public final TextView etLobby;
    public final TextView etHo;
    public final TextView etPw;
    public final View btnDeleteAll;

    protected ActivityResidentKeyDeleteBinding(Object component, View root, int localFieldCount, ToolbarBinding includeToolbar, TextView tvDeleteDesc, TextView etDong, TextView etLobby, TextView etHo, TextView etPw, View btnDeleteAll) {
        super(component, root, localFieldCount);
        this.includeToolbar = includeToolbar;
        this.tvDeleteDesc = tvDeleteDesc;
        this.etDong = etDong;
        this.etLobby = etLobby;
        this.etHo = etHo;
        this.etPw = etPw;
        this.btnDeleteAll = btnDeleteAll;
    }
}
