/*
 * Covers the pairing flow entered from MainActivity: with no stored key the main screen finishes
 * in onCreate and opens PairingActivity, which shows its empty view and opens the help screen.
 * With the GPS provider disabled, pairing instead asks for location and leads to the system
 * location settings.
 */
package com.landario.lobby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

/** PairingActivity and PairingMoreActivity. */
public class PairingScreensTest extends AppTestBase {

    @Test
    public void noKeyOpensPairingWithTheEmptyViewAndLearnMoreRendersTheHelp() {
        // finish() in onCreate: Android runs no onStart/onResume after it
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class))
                .create().get();
        // With no key stored, MainActivity finishes at once and hands over to PairingActivity.
        assertTrue(main.isFinishing());
        PairingActivity p = follow(PairingActivity.class);
        assertEquals(View.VISIBLE, find(p, R.id.recycler_empty).getVisibility());
        assertEquals(View.GONE, find(p, R.id.recycler_view).getVisibility());
        click(p, R.id.btn_learn_detail);
        String help = text(follow(PairingMoreActivity.class), R.id.tv_desp1);
        assertTrue(help.startsWith("How to pair\n1. Stand"));
        // The help text is rendered from markup, so none of its tags remain in the displayed
        // string.
        assertFalse(help.contains("<"));
    }

    @Test
    public void locationOffLeadsToTheLocationSettings() {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start(PairingActivity.class, new Intent(app, PairingActivity.class));
        assertTrue(text(dialog(), R.id.tv_message).startsWith(app.getString(R.string.gps_disagree)));
        ok();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(app).getNextStartedActivity().getAction());
    }
}
