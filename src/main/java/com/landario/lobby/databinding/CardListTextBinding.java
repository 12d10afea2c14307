/*
 * Holds a text card's two views and adds a static inflate that builds this binding from the
 * card_list_text layout.
 */
package com.landario.lobby.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.databinding.DataBindingUtil;
import com.landario.lobby.R;

/** Binding for layout/card_list_text.xml. */
public abstract class CardListTextBinding extends LayoutBinding {
    public final View card;
    public final TextView text;

    protected CardListTextBinding(Object component, View root, int localFieldCount, View card, TextView text) {
        super(component, root, localFieldCount);
        this.card = card;
        this.text = text;
    }

    /**
     * DataBindingUtil.inflate infers its return type from this method's; with attachToParent false
     * the card comes back detached for the caller to add.
     */
    public static CardListTextBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.card_list_text, parent, attachToParent);
    }
}
