/*
 * Measures the RecyclerViewSpace, CmxRecycerViewSpace and CmxRecyclerViewDivider decorations by
 * laying out a two-row list and reading the insets the layout manager gives the first row. It also
 * checks that CmxRecyclerView swaps visibility with its empty view. One adapter backs every list,
 * and its row count comes from the count field, so a test can change the count and notify.
 */
package com.landario.custom.widget.recyclerview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landario.lobby.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewPartsTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * Read by getItemCount; after a change, call notifyDataSetChanged so the list sees it.
     */
    private int count;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
        }
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("row " + position);
        }
        public int getItemCount() { return count; }
    };

    /** The offsets the decoration gives the first row, as left, top, right, bottom. */
    private Rect offsets(RecyclerView.ItemDecoration decoration, int orientation) {
        // Two rows, so row 0 has a row after it when the decoration computes its offsets.
        count = 2;
        RecyclerView recycler = new RecyclerView(activity);
        LinearLayoutManager lm = new LinearLayoutManager(activity, orientation, false);
        recycler.setLayoutManager(lm);
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(decoration);
        // Each call replaces the content view, so the list measured last is the one later found as
        // the content's first child.
        activity.setContentView(recycler);
        // Running the main looper performs layout, without which findViewByPosition returns null.
        shadowOf(Looper.getMainLooper()).idle();
        View row = lm.findViewByPosition(0);
        // The layout manager reports the insets the decoration set through getItemOffsets, read
        // back as a Rect.
        return new Rect(lm.getLeftDecorationWidth(row), lm.getTopDecorationHeight(row),
                lm.getRightDecorationWidth(row), lm.getBottomDecorationHeight(row));
    }

    @Test
    public void emptyViewShowsWhileTheAdapterIsEmpty() {
        CmxRecyclerView recycler = new CmxRecyclerView(activity);
        View empty = new View(activity);
        recycler.setAdapter(adapter);
        // count is still 0 in a new test instance, so setting the empty view shows it and hides
        // the list.
        recycler.setEmptyView(empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, recycler.getVisibility());
        count = 1;
        // The swap happens inside the notify, because the assertions follow without idling.
        adapter.notifyDataSetChanged();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, recycler.getVisibility());
    }

    @Test
    public void spacesGiveEveryRowTheirOffsets() {
        assertEquals(new Rect(1, 2, 3, 4), offsets(new RecyclerViewSpace(new Rect(1, 2, 3, 4)), LinearLayout.VERTICAL));
        int px = activity.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        // The dimension-resource constructor applies the same pixel size on all four sides; a
        // platform dimen is used so the value exists.
        assertEquals(new Rect(px, px, px, px), offsets(new CmxRecycerViewSpace(activity, android.R.dimen.app_icon_size), LinearLayout.VERTICAL));
        assertEquals(new Rect(5, 6, 7, 8), offsets(new CmxRecycerViewSpace(new Rect(5, 6, 7, 8)), LinearLayout.VERTICAL));
    }

    @Test
    public void dividerMakesRoomAfterEachRowAlongTheList() {
        int h = activity.getDrawable(R.drawable.app_icon).getIntrinsicHeight();
        int w = activity.getDrawable(R.drawable.app_icon).getIntrinsicWidth();
        // For a vertical list the divider's intrinsic height goes below each row; for a horizontal
        // list its intrinsic width goes to the right.
        assertEquals(new Rect(0, 0, 0, h), offsets(new CmxRecyclerViewDivider(activity, CmxRecyclerViewDivider.VERTICAL_LIST, R.drawable.app_icon), LinearLayout.VERTICAL));
        assertEquals(new Rect(0, 0, w, 0), offsets(new CmxRecyclerViewDivider(activity, CmxRecyclerViewDivider.HORIZONTAL_LIST, R.drawable.app_icon), LinearLayout.HORIZONTAL));
        // Any orientation other than the two constants is rejected.
        assertThrows(IllegalArgumentException.class, () -> new CmxRecyclerViewDivider(activity, 5));

        CmxRecyclerViewDivider divider = new CmxRecyclerViewDivider(activity, CmxRecyclerViewDivider.HORIZONTAL_LIST);
        ShapeDrawable bar = new ShapeDrawable();
        bar.setIntrinsicWidth(3);
        bar.setIntrinsicHeight(7);
        // The private divider is swapped for a 3 by 7 shape, so sizes can be checked against known
        // numbers.
        ReflectionHelpers.setField(divider, "divider", bar);
        assertEquals(new Rect(0, 0, 3, 0), offsets(divider, LinearLayout.HORIZONTAL));
        // Draws against the horizontal list laid out by the previous offsets call.
        divider.drawHorizontal(new Canvas(), (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // drawHorizontal gave the drawable the bar's intrinsic width of 3 as its bounds width.
        assertEquals(3, bar.getBounds().width());
    }
}
