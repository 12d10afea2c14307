package com.landario.lobby.databinding;

import android.view.View;
import androidx.databinding.ViewDataBinding;

/** Binding for layout/activity_hidden.xml. */
public abstract class ActivityHiddenBinding extends ViewDataBinding {
    protected ActivityHiddenBinding(Object component, View root, int localFieldCount) {
        super(component, root, localFieldCount);
    }
}
