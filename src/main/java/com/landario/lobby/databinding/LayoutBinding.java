/*
 * Shared base for the package's bindings, none of which has variables, expressions or observed
 * fields. As a result, nothing is ever pending, no variable is accepted, field changes are ignored
 * and executeBindings does nothing. Subclasses only store views and call bindRoot last.
 */
package com.landario.lobby.databinding;

import android.view.View;
import androidx.databinding.ViewDataBinding;

/** Base of the app's bindings: layouts that bind views only, with no variables or expressions. */
public abstract class LayoutBinding extends ViewDataBinding {
    protected LayoutBinding(Object component, View root, int localFieldCount) {
        super(component, root, localFieldCount);
    }

    /** Takes the root as this binding's, once the fields are set. */
    protected void bindRoot(View root) {
        // Drops the layout tag that mapBindings read the slot from; setRootTag then stores this
        // binding on the root, where DataBindingUtil looks it up.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
