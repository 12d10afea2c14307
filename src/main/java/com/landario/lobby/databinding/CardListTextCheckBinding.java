/*
 * Holds a checkable list row's text and CompoundButton, set once, and adds a static inflate that
 * builds this binding from the card_list_text_check layout.
 */
package com.landario.lobby.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.databinding.DataBindingUtil;
import com.landario.lobby.R;

/** Binding for layout/card_list_text_check.xml. */
public abstract class CardListTextCheckBinding extends LayoutBinding {
    public final TextView text;
    /**
     * Typed CompoundButton so the row's checked state can be read or changed without a cast.
     */
    public final CompoundButton check;

    protected CardListTextCheckBinding(Object component, View root, int localFieldCount, TextView text, CompoundButton check) {
        super(component, root, localFieldCount);
        this.text = text;
        this.check = check;
    }

    /**
     * Passing parent lets the row's layout params resolve against it; attachToParent false returns
     * the row unattached.
     */
    public static CardListTextCheckBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.card_list_text_check, parent, attachToParent);
    }
}
