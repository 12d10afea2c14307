/*
 * Builds a custom message dialog with no title bar from a data-bound layout, and lets callers
 * configure it through chained setters that each return the dialog. The constructor inflates the
 * layout and wires the OK and Cancel buttons once. Setters later make optional parts visible
 * (buttons, subtitle, checkbox row) and store listener fields that the click handlers read only at
 * click time, so setters may be called before or after show. Both button handlers run their
 * listener first and then dismiss. On each window focus change, a message taller than half the
 * main area is capped to that height and made scrollable.
 */
package com.landario.custom.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;
import androidx.databinding.DataBindingUtil;

import com.landario.lobby.R;
import com.landario.lobby.databinding.CmxDialogBinding;

public class CmxDialog extends AppCompatDialog {

    /**
     * Holds every view of the inflated layout. It is assigned in initView during construction, so
     * every setter can use it without a null check.
     */
    private CmxDialogBinding binding;

    public CmxDialog(Context context) {
        super(context);
        initView(context);
    }

    // OK 버튼 클릭시 부가 동작
    private OnOkClickListener okListener;

    // Cancel 버튼 클릭시 부가 동작
    private OnCancelClickListener cancelListener;

    private OnCheckClickListener checkListener;

    public interface OnOkClickListener {
        void onOkClick(DialogInterface dialog);
    }

    public interface OnCancelClickListener {
        void onCancelClick(DialogInterface dialog);
    }

    public interface OnCheckClickListener {
        void onClick(boolean isChecked);
    }

    /**
     * The no-title feature has to be requested before setContentView, or the window rejects the
     * request. The layout is inflated without a parent and then becomes the whole content.
     */
    private void initView(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.cmx_dialog, null, false);
        setContentView(binding.getRoot());

        binding.btnOk.setOnClickListener((this::handleOkClick));
        binding.btnCancel.setOnClickListener((this::handleCancelClick));
    }

    /**
     * The listener runs before dismiss, so it acts while the dialog is still showing. With no
     * listener set, the button only closes the dialog.
     */
    private void handleOkClick(View v) {
        if (okListener != null) okListener.onOkClick(this);
        dismiss();
    }

    private void handleCancelClick(View v) {
        if (cancelListener != null) cancelListener.onCancelClick(this);
        dismiss();
    }

    /**
     * Reports the checkbox state after the click has toggled it. Only the two-argument setCheckBox
     * installs this handler.
     */
    private void handleCheckClick(View v) {
        if (checkListener != null) checkListener.onClick(binding.cbCheck.isChecked());
    }

    /**
     * When isToggleOkBtn is set, the OK button's enabled state follows the checkbox, with or
     * without a check listener.
     */
    private void handleCheckClickWithOkToggle(boolean isToggleOkBtn, View v) {
        if (checkListener != null) {
            checkListener.onClick(binding.cbCheck.isChecked());
        }
        if(isToggleOkBtn) binding.btnOk.setEnabled(binding.cbCheck.isChecked());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Example: an rlMain 1200 px tall gives wh 600, so a message measured at 800 px is shrunk
        // to 600 and scrolls, while one of 500 px is left alone. The check runs on every focus
        // change, but once capped, mh equals wh and the branch no longer fires.
        int mh = binding.tvMessage.getHeight();
        int wh = binding.rlMain.getHeight() / 2;

        if (mh > wh) {
            binding.tvMessage.setHeight(wh);
            binding.tvMessage.setMovementMethod(new ScrollingMovementMethod());
        }
    }

    /**
     * A null listener is allowed. The button is still shown and then only dismisses.
     */
    public CmxDialog setCancelButton(OnCancelClickListener listener) {
        binding.btnCancel.setVisibility(View.VISIBLE);
        this.cancelListener = listener;
        return this;
    }

    /**
     * Each setCheckBox overload replaces cbCheck's click listener, so the last call made wins.
     */
    public CmxDialog setCheckBox(String checkDesp, OnCheckClickListener listener) {
        binding.llCheck.setVisibility(View.VISIBLE);
        binding.tvCheckDesp.setText(checkDesp);
        checkListener = listener;
        binding.cbCheck.setOnClickListener((this::handleCheckClick));
        return this;
    }

    public CmxDialog setMessage(int resId) {
        binding.tvMessage.setText(resId);
        return this;
    }

    public CmxDialog setMessageColor(int color) {
        binding.tvMessage.setTextColor(color);
        return this;
    }

    /**
     * Sets the message height explicitly, but onWindowFocusChanged can still lower it to half of
     * rlMain's height.
     */
    public CmxDialog setMessageScroll(int height, int gravity) {
        binding.tvMessage.setHeight(height);
        binding.tvMessage.setMovementMethod(new ScrollingMovementMethod());
        binding.tvMessage.setGravity(gravity);
        return this;
    }

    public CmxDialog setOkButton(OnOkClickListener listener) {
        binding.btnOk.setVisibility(View.VISIBLE);
        this.okListener = listener;
        return this;
    }

    public CmxDialog setSubTitle(int resId) {
        binding.tvSubTitle.setVisibility(View.VISIBLE);
        binding.tvSubTitle.setText(resId);
        return this;
    }

    public CmxDialog setTextCancelBtn(String text) {
        binding.btnCancel.setText(text);
        return this;
    }

    public CmxDialog setTextOkBtn(String text) {
        binding.btnOk.setText(text);
        return this;
    }

    /**
     * A null or empty title leaves whatever text the layout already shows.
     */
    public CmxDialog setTitle(String title) {
        if (!TextUtils.isEmpty(title)) binding.tvTitle.setText(title);
        return this;
    }

    public CmxDialog setMessage(String message) {
        binding.tvMessage.setText(message);
        return this;
    }

    public CmxDialog setTextCancelBtn(int resId) {
        binding.btnCancel.setText(resId);
        return this;
    }

    public CmxDialog setTextOkBtn(int resId) {
        binding.btnOk.setText(resId);
        return this;
    }

    public CmxDialog setCancelButton(String text, OnCancelClickListener listener) {
        setTextCancelBtn(text);
        setCancelButton(listener);
        return this;
    }

    public CmxDialog setOkButton(String text, OnOkClickListener listener) {
        setTextOkBtn(text);
        setOkButton(listener);
        return this;
    }

    public CmxDialog setSubTitle(CharSequence text) {
        binding.tvSubTitle.setVisibility(View.VISIBLE);
        binding.tvSubTitle.setText(text);
        return this;
    }

    public CmxDialog setCancelButton(int resId, OnCancelClickListener listener) {
        setTextCancelBtn(resId);
        setCancelButton(listener);
        return this;
    }

    /**
     * With isToggleOkBtn, OK starts disabled and follows the checkbox after each click, so the
     * user must tick the box before confirming. The click listener set here replaces the one the
     * delegated call just installed.
     */
    public CmxDialog setCheckBox(String checkDesp, boolean isToggleOkBtn, OnCheckClickListener listener) {
        setCheckBox(checkDesp, listener);
        if(isToggleOkBtn) binding.btnOk.setEnabled(false);
        binding.cbCheck.setOnClickListener((v -> handleCheckClickWithOkToggle(isToggleOkBtn, v)));
        return this;
    }

    public CmxDialog setOkButton(int resId, OnOkClickListener listener) {
        setTextOkBtn(resId);
        setOkButton(listener);
        return this;
    }

    /**
     * The Ex variants wrap the framework setters so they can sit in the builder chain by returning
     * this.
     */
    public CmxDialog setCancelableEx(boolean cancel) {
        super.setCancelable(cancel);
        return this;
    }

    public CmxDialog setCanceledOnTouchOutsideEx(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        return this;
    }
}
