/*
 * Holds the pairing-more screen's two views, set once: the included toolbar's binding and the
 * first description text.
 */
package com.landario.lobby.databinding;

import android.view.View;
import android.widget.TextView;

/** Binding for layout/activity_pairing_more.xml. */
public abstract class ActivityPairingMoreBinding extends LayoutBinding {
    public final ToolbarBinding includeToolbar;
    /**
     * Typed TextView, so its text can be set without a cast.
     */
    public final TextView tvDesp1;

    protected ActivityPairingMoreBinding(Object component, View root, int localFieldCount, ToolbarBinding includeToolbar, TextView tvDesp1) {
        super(component, root, localFieldCount);
        this.includeToolbar = includeToolbar;
        this.tvDesp1 = tvDesp1;
    }
}
