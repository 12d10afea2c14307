/*
 * Holds the key-management screen's views, each stored once in the constructor: the toolbar
 * binding, a round image, the key count text, two descriptions and two delete buttons.
 */
package com.landario.lobby.databinding;

import android.view.View;
import android.widget.TextView;

/** Binding for layout/activity_key_management.xml. */
public abstract class ActivityKeyManagementBinding extends LayoutBinding {
    public final ToolbarBinding includeToolbar;
    public final View ivRound;
    /**
     * The only TextView here; the other views are plain View, so setting text on them needs a cast
     * first.
     */
    public final TextView tvKeyNum;
    public final View tvDesp1;
    public final View tvDesp2;
    public final View btnMyDeleteMyKey;
    public final View btnDeleteAllKey;

    protected ActivityKeyManagementBinding(Object component, View root, int localFieldCount, ToolbarBinding includeToolbar, View ivRound, TextView tvKeyNum, View tvDesp1, View tvDesp2, View btnMyDeleteMyKey, View btnDeleteAllKey) {
        super(component, root, localFieldCount);
        this.includeToolbar = includeToolbar;
        this.ivRound = ivRound;
        this.tvKeyNum = tvKeyNum;
        this.tvDesp1 = tvDesp1;
        this.tvDesp2 = tvDesp2;
        this.btnMyDeleteMyKey = btnMyDeleteMyKey;
        this.btnDeleteAllKey = btnDeleteAllKey;
    }
}
