/*
 * Holds the dialog button row's two views as public final fields, which the implementing class
 * sets once in its constructor.
 */
package com.landario.lobby.databinding;

import android.view.View;
import android.widget.TextView;

/** Binding for layout/cmx_dialog_button.xml. */
public abstract class CmxDialogButtonBinding extends LayoutBinding {
    public final TextView btnCancel;
    public final TextView btnOk;

    protected CmxDialogButtonBinding(Object component, View root, int localFieldCount, TextView btnCancel, TextView btnOk) {
        super(component, root, localFieldCount);
        this.btnCancel = btnCancel;
        this.btnOk = btnOk;
    }
}
