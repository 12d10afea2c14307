package com.landario.custom.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.landario.lobby.databinding.RecyclerSelectableItemBinding;

/**
 * Row holder whose checkbox click updates the bound item and then notifies the adapter.
 */
public class SelectableViewHolder extends RecyclerView.ViewHolder {

    public static final int SINGLE_SELECTION = 1;
    public static final int MULTI_SELECTION = 2;
    OnItemSelectedListener listener;
    RecyclerSelectableItemBinding binding;
    public SelectableItem item;

    public SelectableViewHolder(RecyclerSelectableItemBinding binding, OnItemSelectedListener listener) {
        super(binding.getRoot());
        this.binding = binding;
        this.listener = listener;
        binding.cbCheck.setOnClickListener((this::onCheckClicked));
    }

    private void onCheckClicked(View view)
    {
        // In multi-selection mode a click toggles. In single-selection mode it always selects, so
        // clicking a selected row keeps it selected. item must be bound before any click.
        if(item.isSelected() && getItemViewType() == MULTI_SELECTION) setChecked(false);else setChecked(true);
        this.item.setChanged();
        this.listener.onItemSelected(this.item);
    }

    /**
     * This keeps the model and the checkbox in step.
     */
    public void setChecked(boolean isSelected) {
        this.item.setSelected(isSelected);
        binding.cbCheck.setChecked(isSelected);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(SelectableItem item);
    }
}
