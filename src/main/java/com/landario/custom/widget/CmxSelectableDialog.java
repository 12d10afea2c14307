/*
 * A multi-choice list dialog: a RecyclerView of SelectableItem rows plus OK and Cancel buttons,
 * configured through chained setters. setItems builds a SelectableAdapter in multi-selection mode
 * with this dialog as its listener. Each checkbox click therefore flows from the holder to the
 * adapter, then to onItemSelected here, then to the caller's OnMultiChoiceClickListener. The
 * button handlers call the stored listener and then dismiss. The text-only button setters return
 * void, so unlike the others they cannot be chained.
 */
package com.landario.custom.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.landario.lobby.R;
import com.landario.lobby.databinding.CmxDialogSelectableBinding;

import java.util.ArrayList;

public class CmxSelectableDialog extends Dialog implements SelectableViewHolder.OnItemSelectedListener
{
    public interface OnCancelClickListener {
        void onCancelClick(DialogInterface dialog);
    }

    public interface OnOkClickListener {
        void onOkClick(DialogInterface dialog);
    }

    public interface OnMultiChoiceClickListener {
        void onClick(boolean isChecked, int which);
    }

    private CmxDialogSelectableBinding binding;
    // OK 버튼 클릭시 부가 동작
    private OnOkClickListener okListener;
    // Cancel 버튼 클릭시 부가 동작
    private OnCancelClickListener cancelListener;
    private SelectableAdapter adapter;
    private OnMultiChoiceClickListener multiChoiceListener;

    public CmxSelectableDialog(@NonNull Context context)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.cmx_dialog_selectable, null, false);
        setContentView(binding.getRoot());
        // A RecyclerView displays nothing without a layout manager; the adapter arrives later
        // through setItems.
        binding.recycler.setLayoutManager(new LinearLayoutManager(context));
        binding.llButton.btnOk.setOnClickListener((this::handleOkClick));
        binding.llButton.btnCancel.setOnClickListener((this::handleCancelClick));
    }

    private void handleOkClick(View v)
    {
        if (okListener != null) okListener.onOkClick(this);
        dismiss();
    }

    private void handleCancelClick(View v)
    {
        // Runs the listener before dismissing, so it acts while the dialog is still showing.
        if (cancelListener != null) cancelListener.onCancelClick(this);
        dismiss();
    }

    public CmxSelectableDialog setCancelButton(OnCancelClickListener listener)
    {
        binding.llButton.btnCancel.setVisibility(View.VISIBLE);
        this.cancelListener = listener;
        return this;
    }

    /**
     * The adapter keeps this same list, so clicks change the caller's own SelectableItem objects.
     * Calling setItems again replaces both the adapter and the listener.
     */
    public CmxSelectableDialog setItems(ArrayList<SelectableItem> items, CmxSelectableDialog.OnMultiChoiceClickListener listener)
    {
        adapter = new SelectableAdapter(items,true, this);
        binding.recycler.setAdapter(adapter);
        this.multiChoiceListener = listener;
        return this;
    }

    public CmxSelectableDialog setOkButton(OnOkClickListener listener)
    {
        binding.llButton.btnOk.setVisibility(View.VISIBLE);
        this.okListener = listener;
        return this;
    }

    public void setTextCancelBtn(String text) { binding.llButton.btnCancel.setText(text); }

    public void setTextOkBtn(String text) { binding.llButton.btnOk.setText(text); }

    public void setTextCancelBtn(int resId) { binding.llButton.btnCancel.setText(resId); }

    public void setTextOkBtn(int resId) { binding.llButton.btnOk.setText(resId); }

    public CmxSelectableDialog setCancelButton(String text, OnCancelClickListener listener)
    {
        setTextCancelBtn(text);
        setCancelButton(listener);
        return this;
    }

    public CmxSelectableDialog setOkButton(String text, OnOkClickListener listener)
    {
        setTextOkBtn(text);
        setOkButton(listener);
        return this;
    }

    public CmxSelectableDialog setCancelButton(int resId, OnCancelClickListener listener)
    {
        setTextCancelBtn(resId);
        setCancelButton(listener);
        return this;
    }

    public CmxSelectableDialog setOkButton(int resId, OnOkClickListener listener)
    {
        setTextOkBtn(resId);
        setOkButton(listener);
        return this;
    }

    /**
     * Counts the items currently marked selected. setItems must be called first, because adapter
     * stays null until then.
     */
    public int getSelectedItemsSize(){
        return adapter.getSelectedItems().size();
    }

    public void setCancelButtonEnabled(boolean enabled) { binding.llButton.btnCancel.setEnabled(enabled); }

    public void setOkButtonEnabled(boolean enabled) { binding.llButton.btnOk.setEnabled(enabled); }

    public CmxSelectableDialog setDespContent(String despContent)
    {
        binding.tvDespContent.setText(despContent);
        return this;
    }

    public CmxSelectableDialog setTitle(String title)
    {
        binding.tvTitle.setText(title);
        return this;
    }

    @Override
    public void onItemSelected(@NonNull SelectableItem item)
    {
        // Passes the position stored in the item at construction, not the row's adapter position.
        // The two differ when the list order does not match the positions given.
        if(multiChoiceListener!=null) multiChoiceListener.onClick(item.isSelected(), item.getPosition());
    }
}
