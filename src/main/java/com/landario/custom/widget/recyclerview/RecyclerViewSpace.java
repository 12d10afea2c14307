/*
 * Item decoration that applies one fixed set of offsets to every child of a RecyclerView, taken
 * from a given Rect or built from a single dimension resource.
 */
package com.landario.custom.widget.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewSpace extends RecyclerView.ItemDecoration {
    private Rect offsets;

    public RecyclerViewSpace(Rect offsets) {
        super();
        // The Rect is kept by reference, so later changes to the caller's Rect alter the spacing
        // on the next layout.
        this.offsets = offsets;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(offsets);
    }

    public RecyclerViewSpace(@NonNull Context context, @DimenRes int dimenId) {
        super();
        int dimen = context.getResources().getDimensionPixelSize(dimenId);
        this.offsets = new Rect(dimen, dimen, dimen, dimen);
    }
}
