/*
 * Item decoration that draws a divider after each child of a RecyclerView. Horizontal lists get a
 * vertical strip and vertical lists a horizontal bar. The constructor reads the theme's
 * listDivider and tints it, or replaces it with a given drawable. getItemOffsets reserves the
 * divider's intrinsic size after every item, and onDraw paints into that gap using the orientation
 * stored by setOrientation.
 */
package com.landario.custom.widget.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.landario.common.SdkVersion;

public class CmxRecyclerViewDivider extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL_LIST = LinearLayout.HORIZONTAL;

    public static final int VERTICAL_LIST = LinearLayout.VERTICAL;

    /**
     * Single-attribute array, so index 0 of the obtained TypedArray is the theme's listDivider
     * drawable.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;

    private int orientation;

    public CmxRecyclerViewDivider(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);

        // The tint is opaque black when SdkVersion.isM() is true and mid gray otherwise; SRC_ATOP
        // paints it only over the drawable's existing pixels.
        if (SdkVersion.isM()) {
            divider.setColorFilter(Color.parseColor("#FF000000"), PorterDuff.Mode.SRC_ATOP);
        } else {
            divider.setColorFilter(0xFF888888, PorterDuff.Mode.SRC_ATOP);
        }

        // recycle must follow the last read from the TypedArray.
        a.recycle();
        setOrientation(orientation);
    }

    public CmxRecyclerViewDivider(Context context, int orientation, int drawableId) {
        this(context, orientation);

        // Replaces the tinted theme divider set by the delegated constructor, so the color filter
        // applied there is not on this drawable.
        if (SdkVersion.isL()) {
            divider = context.getDrawable(drawableId);
        } else {
            divider = ContextCompat.getDrawable(context, drawableId);
        }

    }

    public void setOrientation(int orientation) {
        // Only LinearLayout.HORIZONTAL (0) and LinearLayout.VERTICAL (1) are accepted.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {

        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // For example, child right 200 plus rightMargin 8 plus translationX 3.6 rounded to 4
            // gives left 212; a 2 px wide divider then ends at 214. Adding the translation lets
            // the divider follow items moved by animation.
            final int left = child.getRight() + params.rightMargin + Math.round(ViewCompat.getTranslationX(child));
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);

            divider.draw(c);
        }

    }

    public void drawVertical(Canvas c, RecyclerView parent) {

        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Same computation along the y axis, with the bar spanning the parent's padded width.
            final int top = child.getBottom() + params.bottomMargin + Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);

            divider.draw(c);
        }

    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Every item, including the last, gets the gap below it for vertical lists or to its right
        // for horizontal ones.
        if (orientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

}
