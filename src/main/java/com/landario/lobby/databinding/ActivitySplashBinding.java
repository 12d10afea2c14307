/*
 * Types the splash screen's binding; it declares no view fields and passes its arguments straight
 * to the base.
 */
package com.landario.lobby.databinding;

import android.view.View;

/** Binding for layout/activity_splash.xml. */
public abstract class ActivitySplashBinding extends LayoutBinding {
    protected ActivitySplashBinding(Object component, View root, int localFieldCount) {
        super(component, root, localFieldCount);
    }
}
