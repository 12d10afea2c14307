/*
 * Maps the checkable row into three slots, 0 the root, 1 the text and 2 the check, and passes only
 * 1 and 2 to the parent, so the root gets no field.
 */
package com.landario.lobby.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.landario.lobby.R;

/** Hand-written stand-in for the generated binding of layout/card_list_text_check.xml. */
public class CardListTextCheckBindingImpl extends CardListTextCheckBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.text, 1);
        sViewsWithIds.put(R.id.check, 2);
    }

    public CardListTextCheckBindingImpl(DataBindingComponent component, View root) {
        // Three slots cover indexes 0 to 2; nothing is included, hence the null sIncludes.
        this(component, root, mapBindings(component, root, 3, sIncludes, sViewsWithIds));
    }

    private CardListTextCheckBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 0,
                (TextView) bindings[1],
                (CompoundButton) bindings[2]);
        bindRoot(root);
    }
}
