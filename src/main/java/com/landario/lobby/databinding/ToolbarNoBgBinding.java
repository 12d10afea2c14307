/*
 * A binding with no view fields, so callers reach the toolbar only through getRoot().
 */
package com.landario.lobby.databinding;

import android.view.View;

/** Binding for layout/toolbar_no_bg.xml. */
public abstract class ToolbarNoBgBinding extends LayoutBinding {
    protected ToolbarNoBgBinding(Object component, View root, int localFieldCount) {
        super(component, root, localFieldCount);
    }
}
