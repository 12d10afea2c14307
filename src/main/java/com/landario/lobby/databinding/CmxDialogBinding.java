/*
 * Holds a dialog layout's views, each stored once: the main container, the title, subtitle and
 * message texts, a check row with its CompoundButton and description, and the cancel and OK
 * buttons.
 */
package com.landario.lobby.databinding;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

/** Binding for layout/cmx_dialog.xml. */
public abstract class CmxDialogBinding extends LayoutBinding {
    public final View rlMain;
    public final TextView tvTitle;
    public final TextView tvSubTitle;
    public final TextView tvMessage;
    public final View llCheck;
    public final CompoundButton cbCheck;
    public final TextView tvCheckDesp;
    /**
     * The buttons are typed TextView, so their labels can be set directly, while click listeners
     * come from View.
     */
    public final TextView btnCancel;
    public final TextView btnOk;

    protected CmxDialogBinding(Object component, View root, int localFieldCount, View rlMain, TextView tvTitle, TextView tvSubTitle, TextView tvMessage, View llCheck, CompoundButton cbCheck, TextView tvCheckDesp, TextView btnCancel, TextView btnOk) {
        super(component, root, localFieldCount);
        this.rlMain = rlMain;
        this.tvTitle = tvTitle;
        this.tvSubTitle = tvSubTitle;
        this.tvMessage = tvMessage;
        this.llCheck = llCheck;
        this.cbCheck = cbCheck;
        this.tvCheckDesp = tvCheckDesp;
        this.btnCancel = btnCancel;
        this.btnOk = btnOk;
    }
}
