/*
 * A text field that shows a tinted clear icon at its right edge while it has focus and contains
 * text, and empties the field when that icon is tapped. The widget registers itself as its own
 * touch, focus and text listener. It overrides the public listener setters so they only store a
 * caller's listener, which it then forwards events to. Focus changes and text edits both go
 * through setClearIconVisible, which keeps the drawable's visible flag matched to the compound
 * drawable, so onTouch can test isVisible.
 */
package com.landario.custom.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.landario.lobby.R;

public class CmxEditText extends AppCompatEditText implements TextWatcher, View.OnTouchListener, View.OnFocusChangeListener
{
    private Drawable clearIcon;
    private OnFocusChangeListener onFocusChangeListener;
    private OnTouchListener onTouchListener;

    public CmxEditText(Context context) {
        super(context);
        init();
    }

    public CmxEditText(Context context, AttributeSet attrs) {
        super(context,attrs);
        init();
    }

    public CmxEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        init();
    }

    // Initialize this widget
    private void init()
    {
        // The bounds shrink the icon by 10 px in each direction, so a 48×48 drawable draws at
        // 38×38. The tint reuses the hint text colour list.
        clearIcon = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.btn_inputbox_cancel_n));
        DrawableCompat.setTintList(clearIcon, this.getHintTextColors());
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth()-10, clearIcon.getIntrinsicHeight()-10);
        setClearIconVisible(false);
        // The super calls are required because the overridden setters only store an external
        // listener and would never attach this widget.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    // Show/Hide the clear icon
    private void setClearIconVisible(boolean visible)
    {
        clearIcon.setVisible(visible, false);
        setCompoundDrawables(null, null, (visible ? clearIcon : null), null);
    }

    // Set the focus listener
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener)
    {
        onFocusChangeListener = listener;
    }

    // Set the touch listener
    @Override
    public void setOnTouchListener(OnTouchListener listener)
    {
        onTouchListener = listener;
    }

    // Forward the focus event to the registered listener
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (hasFocus) {
            setClearIconVisible((getText().length() > 0));
        } else {
            setClearIconVisible(false);
        }
        if (onFocusChangeListener != null) onFocusChangeListener.onFocusChange(v, hasFocus);
    }
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Acts only while focused, so calling setText on an unfocused field does not show the
        // icon.
        if (isFocused()) setClearIconVisible(s.length() > 0);
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    @Override
    public void afterTextChanged(Editable s) { }

    // Capture touches on the clear icon, forward the rest to the registered listener
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        int x = (int)event.getX();
        // The hit zone is measured with the intrinsic width, which is wider than the drawn bounds,
        // starting from the right padding edge. Every event in that zone is consumed, but the text
        // and error are cleared only on ACTION_UP.
        if (clearIcon.isVisible() && x > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                this.setError(null);
                setText(null);
            }
            return true;
        }
        // Touches outside the zone go to the caller's listener. Returning false lets EditText
        // handle them in its usual way.
        return onTouchListener != null ? onTouchListener.onTouch(v, event) : false;
    }

}
