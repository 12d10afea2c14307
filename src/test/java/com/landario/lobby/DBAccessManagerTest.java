/*
 * Runs DBAccessManager against a Robolectric SQLite database to cover the full life of lobby rows
 * keyed by a 6-digit string: insert, lookup, count, list, update, read-back and delete. The
 * manager reports rows through a callback, which the test collects into `rows` as "state:fields".
 * A second test checks that a duplicate key is refused, and a third round-trips BleInfo through a
 * Parcel.
 */
package com.landario.lobby;

import static org.junit.Assert.*;

import android.database.SQLException;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBAccessManagerTest {
    private final List<String> rows = new ArrayList<>();
    /**
     * The callback receives a state int and the row's string fields. It is called once per row by
     * getLobbyInfo and by printLobbyName.
     */
    private final DBAccessManager db = new DBAccessManager(RuntimeEnvironment.getApplication(), null, null, 1,
            (state, s) -> rows.add(state + ":" + String.join(",", s)));

    @Test
    public void storesListsUpdatesAndDeletesLobbyRows() {
        db.onInsert("010102", "0101", "0203", "2580", "40719253");
        db.onInsert("020103", "0201", "9999", "5678", "40719253");
        assertEquals(1, db.onLike("010102"));
        assertEquals(0, db.onLike("999999"));
        assertEquals(2, db.onCount());
        // Lobby names are the stored key with "CMXLOB" put in front.
        assertEquals(List.of("CMXLOB010102", "CMXLOB020103"), db.getLobbyList());
        db.onUpdate("010102", "1111");
        assertArrayEquals(new String[]{"010102", "0101", "0203", "1111", "40719253"}, db.openLobbyInfo("010102"));
        // An unknown key gives an array of five nulls, not null.
        assertArrayEquals(new String[5], db.openLobbyInfo("999999"));
        assertEquals("40719253", db.getEKeyValue());
        db.getLobbyInfo();
        db.printLobbyName();
        // Each listing pass reports the rows in order with state 0 and then 1, and shows the
        // updated passcode "1111". The two passes therefore produce the same pair of entries
        // twice.
        assertEquals(List.of("0:010102,0101,0203,1111,40719253", "1:020103,0201,9999,5678,40719253",
                "0:010102,0101,0203,1111,40719253", "1:020103,0201,9999,5678,40719253"), rows);
        db.onDelete("010102");
        assertEquals(List.of("CMXLOB020103"), db.getLobbyList());
        db.onDeleteAll();
        assertEquals(0, db.onCount());
        // With no rows left, getEKeyValue returns the empty string rather than null.
        assertEquals("", db.getEKeyValue());
    }

    @Test(expected = SQLException.class)
    public void aSecondRowUnderTheSameKeyIsRefused() {
        db.onInsert("010102", "0101", "0203", "2580", "40719253");
        // Inserting the same key again throws SQLException, even though the ho differs.
        db.onInsert("010102", "0101", "0204", "2580", "40719253");
    }

    @Test
    public void bleInfoSurvivesAParcel() {
        Parcel parcel = Parcel.obtain();
        new BleInfo("0101", "0203", "02", "2580", "40719253").writeToParcel(parcel, 0);
        // The read position must be rewound to 0 before createFromParcel. Otherwise it would start
        // reading after the written data.
        parcel.setDataPosition(0);
        BleInfo info = BleInfo.CREATOR.createFromParcel(parcel);
        assertEquals(List.of("0101", "0203", "02", "2580", "40719253"),
                List.of(info.dong, info.ho, info.lobby, info.pw, info.ekey));
    }
}
