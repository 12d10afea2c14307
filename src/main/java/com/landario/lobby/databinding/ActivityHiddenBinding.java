/*
 * Types the hidden screen's binding; it holds no view fields and forwards its arguments to the
 * base.
 */
package com.landario.lobby.databinding;

import android.view.View;

/** Binding for layout/activity_hidden.xml. */
public abstract class ActivityHiddenBinding extends LayoutBinding {
    protected ActivityHiddenBinding(Object component, View root, int localFieldCount) {
        super(component, root, localFieldCount);
    }
}
