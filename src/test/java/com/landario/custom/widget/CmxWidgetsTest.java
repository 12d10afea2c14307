/*
 * Drives the app's custom widgets inside a Robolectric activity: CmxDialog's buttons and checkbox,
 * CmxProgressDlg's text, CmxEditText's clear icon, and selection in CmxSelectableDialog and
 * SelectableAdapter. Clicks go through performClick, then the main looper is idled so RecyclerView
 * layout and posted callbacks finish before anything is asserted. Listener calls are appended to
 * events, so one list shows both what fired and in which order.
 */
package com.landario.custom.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CmxWidgetsTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A fresh list on each call, because selection changes the items; rows 0 and 1 hold names "a"
     * and "b".
     */
    private static ArrayList<SelectableItem> items() {
        return new ArrayList<>(List.of(new SelectableItem("a", false, 0), new SelectableItem("b", false, 1)));
    }

    /**
     * The row must already be laid out, because findViewHolderForAdapterPosition returns null for
     * an unbound row; callers therefore idle after show or setContentView before ticking.
     */
    private static void tick(RecyclerView recycler, int row) {
        recycler.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.cb_check).performClick();
        idle();
    }

    @Test
    public void dialogRunsTheListenerWhileShowingThenDismisses() {
        // The same flow runs for both buttons, each on a new dialog, because the click dismisses
        // it.
        for (int id : new int[]{R.id.btn_ok, R.id.btn_cancel}) {
            CmxDialog dialog = new CmxDialog(activity);
            // Each listener records isShowing as it runs, so "true" in events shows the dialog is
            // dismissed only after the listener returns.
            dialog.setOkButton(d -> events.add("ok " + ((CmxDialog) d).isShowing()))
                    .setCancelButton(d -> events.add("cancel " + ((CmxDialog) d).isShowing())).show();
            assertEquals(View.VISIBLE, dialog.findViewById(id).getVisibility());
            dialog.findViewById(id).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(List.of("ok true", "cancel true"), events);
    }

    @Test
    public void dialogCheckBoxTogglesOk() {
        CmxDialog dialog = new CmxDialog(activity);
        // The checkbox starts unticked and OK follows its state; a null OK listener still leaves
        // the button in place to be enabled or disabled.
        dialog.setCheckBox("agree", true, checked -> events.add("checked " + checked)).setOkButton(null).show();
        Button ok = dialog.findViewById(R.id.btn_ok);
        CheckBox box = dialog.findViewById(R.id.cb_check);
        assertFalse(ok.isEnabled());
        box.performClick();
        assertTrue(ok.isEnabled());
        box.performClick();
        assertFalse(ok.isEnabled());
        assertEquals(List.of("checked true", "checked false"), events);
    }

    @Test
    public void progressTextShowsOnceSet() {
        CmxProgressDlg progress = new CmxProgressDlg(activity);
        TextView text = progress.findViewById(R.id.tv_progress);
        // The progress text stays GONE until some text is set.
        assertEquals(View.GONE, text.getVisibility());
        progress.setText(R.string.app_name);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(activity.getString(R.string.app_name), text.getText().toString());
        progress.setText("searching");
        assertEquals("searching", text.getText().toString());
    }

    @Test
    public void editTextShowsTheClearIconWhileFocusedAndNotEmptyAndATapOnItClears() {
        CmxEditText edit = new CmxEditText(activity);
        List<Integer> forwarded = new ArrayList<>();
        // add returns true, so the listener returns false; the touch is not consumed here, and
        // every forwarded action is recorded.
        edit.setOnTouchListener((v, e) -> !forwarded.add(e.getAction()));
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText other = new EditText(activity);
        // A 300 by 100 box puts x=295 over the right compound drawable (index 2), the clear icon,
        // while x=10 lies far from it.
        root.addView(edit, 300, 100);
        root.addView(other);
        activity.setContentView(root);
        edit.setText("0101");
        // Text alone does not show the icon; focus is needed too.
        assertNull(edit.getCompoundDrawables()[2]);
        edit.requestFocus();
        idle();
        assertNotNull(edit.getCompoundDrawables()[2]);
        // A tap away from the icon keeps the text and is still passed on to the touch listener.
        edit.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 50, 0));
        assertEquals("0101", edit.getText().toString());
        assertEquals(List.of(MotionEvent.ACTION_UP), forwarded);
        // A tap on the icon clears the text, and the empty text then hides the icon.
        edit.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 295, 50, 0));
        assertEquals("", edit.getText().toString());
        assertNull(edit.getCompoundDrawables()[2]);
        edit.setText("1");
        assertNotNull(edit.getCompoundDrawables()[2]);
        other.requestFocus();
        // Losing focus hides the icon even though the text is not empty.
        assertNull(edit.getCompoundDrawables()[2]);
    }

    @Test
    public void selectableDialogTogglesEachItemInMultiSelection() {
        ArrayList<SelectableItem> items = items();
        CmxSelectableDialog dialog = new CmxSelectableDialog(activity)
                .setItems(items, (checked, which) -> events.add(which + "=" + checked));
        dialog.show();
        idle();
        RecyclerView recycler = dialog.findViewById(R.id.recycler);
        tick(recycler, 0);
        tick(recycler, 1);
        assertEquals(2, dialog.getSelectedItemsSize());
        // In multi-selection a second tick on row 0 deselects it, reports (false, 0) and updates
        // the item itself.
        tick(recycler, 0);
        assertEquals(List.of("0=true", "1=true", "0=false"), events);
        assertFalse(items.get(0).isSelected());
        assertEquals(1, dialog.getSelectedItemsSize());
    }

    @Test
    public void adapterInSingleSelectionKeepsOneItem() {
        ArrayList<SelectableItem> items = items();
        // With false here the adapter keeps one selection: ticking row 1 clears row 0's item and
        // its checkbox.
        SelectableAdapter adapter = new SelectableAdapter(items, false, item -> events.add(item.getName()));
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(adapter);
        activity.setContentView(recycler);
        idle();
        tick(recycler, 0);
        tick(recycler, 1);
        assertFalse(items.get(0).isSelected());
        assertFalse(((CheckBox) recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_check)).isChecked());
        // Ticking the selected row again keeps it selected, unlike in multi-selection, yet the
        // listener still fires, hence "b" twice.
        tick(recycler, 1);
        assertEquals(List.of(items.get(1)), adapter.getSelectedItems());
        assertEquals(List.of("a", "b", "b"), events);
    }
}
