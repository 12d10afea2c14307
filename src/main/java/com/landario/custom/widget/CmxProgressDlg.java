/*
 * A blocking progress dialog with no title and a transparent window background. Back press and
 * outside touches cannot close it, so the caller must dismiss it. setText makes its text view
 * visible and fills it from a string or a string resource.
 */
package com.landario.custom.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.landario.lobby.R;
import com.landario.lobby.databinding.CmxProgressDialogBinding;

public class CmxProgressDlg extends Dialog {

    /**
     * Kept only to resolve string resources in setText(int).
     */
    private Context context;
    private CmxProgressDialogBinding binding;

    public CmxProgressDlg(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.cmx_progress_dialog, null, false);
        setContentView(binding.getRoot());
        // With a transparent background, only the layout's own drawn shape is visible around the
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.context = context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setText(String msg) {
        if(binding.tvProgress != null) {
            binding.tvProgress.setVisibility(View.VISIBLE);
            binding.tvProgress.setText(msg);
        }
    }

    public void setText(int resId) {
        if(binding.tvProgress != null) {
            binding.tvProgress.setVisibility(View.VISIBLE);
            binding.tvProgress.setText(context.getString(resId));
        }
    }
}
