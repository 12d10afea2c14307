/*
 * Holds the progress dialog's text view as a public final field set by the implementing class.
 */
package com.landario.lobby.databinding;

import android.view.View;
import android.widget.TextView;

/** Binding for layout/cmx_progress_dialog.xml. */
public abstract class CmxProgressDialogBinding extends LayoutBinding {
    public final TextView tvProgress;

    protected CmxProgressDialogBinding(Object component, View root, int localFieldCount, TextView tvProgress) {
        super(component, root, localFieldCount);
        this.tvProgress = tvProgress;
    }
}
