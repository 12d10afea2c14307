/*
 * Pins down PreferenceManager's id-keyed layout in a named preferences file. putInt with an id
 * adds the id to the string set "ids" and stores the value under "value" plus the id. getString
 * with an id reads it back only while that id is listed, and remove with a set of ids drops both
 * parts. A list given to putStringSet is stored as one JSON array string.
 */
package com.landario.common;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PreferenceManager prefs = PreferenceManager.getInstance();

    @Test
    public void idKeyedValuesAreListedAndRemovedByIds() {
        prefs.putInt(context, "p", 7, 70);
        prefs.putInt(context, "p", 8, 80);
        prefs.putInt(context, "p", 9, 90);
        prefs.putString(context, "p", "other", "kept");
        // Three id puts leave ids 7, 8 and 9, and "other" is written under a plain key, so it
        // never appears in the set.
        assertEquals(Set.of("7", "8", "9"), prefs.getStringSet(context, "p", "ids", null));
        assertEquals(70, prefs.getInt(context, "p", "value7"));
        // The int 70 stored for id 7 reads back by id as the text "70".
        assertEquals("70", prefs.getString(context, "p", 7));

        // Id 5 was never stored; removing it together with 7 neither fails nor touches the other
        // entries.
        prefs.remove(context, "p", new HashSet<>(List.of(7, 5)));
        assertFalse(prefs.isContain(context, "p", "value7"));
        assertEquals(80, prefs.getInt(context, "p", "value8"));
        assertEquals("kept", prefs.getString(context, "p", "other", ""));

        prefs.remove(context, "p", new HashSet<>(List.of(8, 5)));
        assertEquals(Set.of("9"), prefs.getStringSet(context, "p", "ids", null));
        assertEquals(90, prefs.getInt(context, "p", "value9"));
        assertEquals("kept", prefs.getString(context, "p", "other", ""));

        prefs.remove(context, "p", new HashSet<>(List.of(9)));
        // Removing the last listed id leaves the whole file empty, including the "ids" set and the
        // plain "other" key.
        assertTrue(prefs.getAll(context, "p").isEmpty());
    }

    @Test
    public void stringsAreFoundByIdOnlyWhenTheIdIsListed() {
        prefs.putStringSet(context, "s", "ids", new HashSet<>(List.of("3")));
        prefs.putString(context, "s", "value3", "three");
        assertEquals("three", prefs.getString(context, "s", 3));
        // An id that is not listed, a negative id, or a file never written all give "" rather than
        // null.
        assertEquals("", prefs.getString(context, "s", 4));
        assertEquals("", prefs.getString(context, "s", -1));
        assertEquals("", prefs.getString(context, "empty", 3));
    }

    @Test
    public void aListIsStoredAsOneJsonArray() {
        prefs.putStringSet(context, "names", new ArrayList<>(List.of("a", "b")));
        assertEquals("[\"a\",\"b\"]", prefs.getString(context, "names", null));
        Set<String> fallback = new HashSet<>();
        // The key holds a string, not a set, so getStringSet hands back the very fallback object
        // it was given.
        assertSame(fallback, prefs.getStringSet(context, "names", fallback));
        prefs.putStringSet(context, "names", new ArrayList<>());
        // An empty list removes the key from the file named after the package rather than storing
        // an empty array.
        assertFalse(prefs.isContain(context, context.getPackageName(), "names"));
    }
}
