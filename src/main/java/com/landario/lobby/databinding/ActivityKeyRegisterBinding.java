/*
 * Holds the key-register screen's views, each set once: the toolbar binding, the etDong, etLobby,
 * etHo and etPw inputs, the register button and tvRegisteredKeyDelete.
 */
package com.landario.lobby.databinding;

import android.view.View;
import android.widget.TextView;

/** Binding for layout/activity_key_register.xml. */
public abstract class ActivityKeyRegisterBinding extends LayoutBinding {
    public final ToolbarBinding includeToolbar;
    /**
     * The four inputs are typed TextView, which is enough to read and set text; calls only
     * EditText offers need a cast.
     */
    public final TextView etDong;
    public final TextView etLobby;
    public final TextView etHo;
    public final TextView etPw;
    public final View btnRegister;
    public final View tvRegisteredKeyDelete;

    protected ActivityKeyRegisterBinding(Object component, View root, int localFieldCount, ToolbarBinding includeToolbar, TextView etDong, TextView etLobby, TextView etHo, TextView etPw, View btnRegister, View tvRegisteredKeyDelete) {
        super(component, root, localFieldCount);
        this.includeToolbar = includeToolbar;
        this.etDong = etDong;
        this.etLobby = etLobby;
        this.etHo = etHo;
        this.etPw = etPw;
        this.btnRegister = btnRegister;
        this.tvRegisteredKeyDelete = tvRegisteredKeyDelete;
    }
}
