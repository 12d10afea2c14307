/*
 * Holds the pairing screen's views, set once: the search and learn-detail buttons, the device list
 * container, the search label, the CmxRecyclerView list and recyclerEmpty; unlike most screens
 * here, it has no toolbar include.
 */
package com.landario.lobby.databinding;

import android.view.View;
import com.landario.custom.widget.recyclerview.CmxRecyclerView;

/** Binding for layout/activity_pairing.xml. */
public abstract class ActivityPairingBinding extends LayoutBinding {
    public final View btnSearch;
    public final View btnLearnDetail;
    public final View llDeviceList;
    public final View tvSearch;
    /**
     * The one field with a custom type; every other view is plain View.
     */
    public final CmxRecyclerView recyclerView;
    public final View recyclerEmpty;

    protected ActivityPairingBinding(Object component, View root, int localFieldCount, View btnSearch, View btnLearnDetail, View llDeviceList, View tvSearch, CmxRecyclerView recyclerView, View recyclerEmpty) {
        super(component, root, localFieldCount);
        this.btnSearch = btnSearch;
        this.btnLearnDetail = btnLearnDetail;
        this.llDeviceList = llDeviceList;
        this.tvSearch = tvSearch;
        this.recyclerView = recyclerView;
        this.recyclerEmpty = recyclerEmpty;
    }
}
