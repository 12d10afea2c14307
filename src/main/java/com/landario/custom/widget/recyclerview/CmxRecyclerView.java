/*
 * RecyclerView that shows either itself or an optional empty view, depending on whether its
 * adapter has items. setAdapter moves one shared data observer from the old adapter to the new
 * one, and full data-change notifications from the adapter then call updateEmptyState.
 */
package com.landario.custom.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class CmxRecyclerView extends RecyclerView {
    public CmxRecyclerView(Context context) {
        super(context);
    }

    public CmxRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CmxRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    View emptyView;

    /**
     * Only onChanged is overridden, so notifyDataSetChanged updates the empty state but item-range
     * notifications such as notifyItemInserted do not.
     */
    final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyState();
        }
    };

    void updateEmptyState() {
        // Reads the adapter's count, so setEmptyView must come after setAdapter; with 0 items the
        // empty view becomes VISIBLE and this view GONE, and with 3 items the reverse.
        int items = getAdapter().getItemCount();
        if (emptyView != null) {
            emptyView.setVisibility(items > 0 ? GONE : VISIBLE);
        }
        setVisibility(items > 0 ? VISIBLE : GONE);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Adapter old = getAdapter();

        if (old != null) {
            old.unregisterAdapterDataObserver(dataObserver);
        }

        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
    }

    public void setEmptyView(@Nullable View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }
}
