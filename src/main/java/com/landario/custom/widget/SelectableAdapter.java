/*
 * Binds SelectableItem rows to SelectableViewHolder views and sits between each holder and an
 * outer listener. Holders report clicks to this adapter. In single-selection mode it clears other
 * selections and redraws every row, then forwards the item. Selection state lives in the items
 * themselves, so getSelectedItems, setCheckAll and the bound checkboxes all read and write the
 * same objects.
 */
package com.landario.custom.widget;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.landario.lobby.databinding.RecyclerSelectableItemBinding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter over a list of SelectableItem rows, in single- or multi-selection mode.
 */
public class SelectableAdapter extends RecyclerView.Adapter implements SelectableViewHolder.OnItemSelectedListener {

    private List<SelectableItem> items;
    private boolean multiSelection;
    /**
     * Receives every click after the adapter has handled it. It must be non-null, because
     * onItemSelected calls it without a check.
     */
    SelectableViewHolder.OnItemSelectedListener itemSelectedListener;

    public SelectableAdapter(ArrayList<SelectableItem> items, boolean multiSelection, SelectableViewHolder.OnItemSelectedListener listener) {
        this.items = items;
        this.itemSelectedListener = listener;
        this.multiSelection = multiSelection;
    }

    public ArrayList<SelectableItem> getSelectedItems() {
        ArrayList<SelectableItem> selectedItems = new ArrayList<>();
        for (SelectableItem item : items) {
            if (item.isSelected()) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates SelectableViewHolder. item is
        // assigned before setChecked, which writes back into it, so every bind also sets the
        // item's changed flag.
        SelectableViewHolder viewHolder = (SelectableViewHolder) holder;
        SelectableItem item = items.get(position);
        viewHolder.binding.tvName.setText(item.getName());
        viewHolder.binding.cbCheck.setChecked(item.isSelected());
        viewHolder.item = item;
        viewHolder.setChecked(item.isSelected());
    }

    @Override
    public void onItemSelected(@NonNull SelectableItem item) {
        SelectableItem candidate;
        // Example: A is selected and the user clicks B. The holder has already selected B, so this
        // loop clears A, sets B again and then redraws all rows. Items are compared with equals,
        // which SelectableItem does not override, so this is identity.
        if (!multiSelection) {
            Iterator<SelectableItem> iterator = items.iterator();

            while(iterator.hasNext()) {
                candidate = iterator.next();
                if (!candidate.equals(item) && candidate.isSelected()) {
                    candidate.setSelected(false);
                } else if (candidate.equals(item) && item.isSelected()) {
                    candidate.setSelected(true);
                }
            }

            notifyDataSetChanged();
        }
        itemSelectedListener.onItemSelected(item);
    }

    public void setCheckAll(boolean isCheckAll)
    {
        for(var i : items ) i.setSelected(isCheckAll);
        notifyDataSetChanged();
    }

    public void updateView(ArrayList<SelectableItem> newItems){
        this.items = newItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type. The holder reads it back to choose between toggle and
        // select-only behaviour.
        return this.multiSelection ? SelectableViewHolder.MULTI_SELECTION : SelectableViewHolder.SINGLE_SELECTION;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SelectableViewHolder(RecyclerSelectableItemBinding.
                inflate(LayoutInflater.from(parent.getContext()), parent , false), this);
    }

}
