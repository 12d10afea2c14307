package com.landario.lobby.databinding;

import android.view.View;
import androidx.databinding.ViewDataBinding;

/** Binding for layout/activity_splash.xml. */
public abstract class ActivitySplashBinding extends ViewDataBinding {
    protected ActivitySplashBinding(Object component, View root, int localFieldCount) {
        super(component, root, localFieldCount);
    }
}
