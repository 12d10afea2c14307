/*
 * Binds the toolbar with add and setting icons. The Toolbar root takes slot 0, and the title, add
 * and setting views take slots 1 to 3 of a four-slot array; each slot is cast to its field in
 * order.
 */
package com.landario.lobby.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.landario.lobby.R;

/** Hand-written stand-in for the generated binding of layout/toolbar_add_and_setting.xml. */
public class ToolbarAddAndSettingBindingImpl extends ToolbarAddAndSettingBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tv_title, 1);
        sViewsWithIds.put(R.id.iv_add_lobby, 2);
        sViewsWithIds.put(R.id.iv_setting, 3);
    }

    public ToolbarAddAndSettingBindingImpl(DataBindingComponent component, View root) {
        // Four slots: the root plus three ids, one past the highest index, 3.
        this(component, root, mapBindings(component, root, 4, sIncludes, sViewsWithIds));
    }

    private ToolbarAddAndSettingBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 0,
                (Toolbar) bindings[0],
                (TextView) bindings[1],
                (View) bindings[2],
                (View) bindings[3]);
        bindRoot(root);
    }
}
