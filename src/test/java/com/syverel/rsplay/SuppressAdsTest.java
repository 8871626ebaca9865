package com.syverel.rsplay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import anywheresoftware.b4a.objects.B4XViewWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.syverel.rsplay.AppHarness.pump;
import static com.syverel.rsplay.AppHarness.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 13: suppress a track, the suppressed list, scheduled ads. */
@RunWith(RobolectricTestRunner.class)
public class SuppressAdsTest {
    @After
    public void tearDown() {
        AppHarness.stop();
    }

    static void click(B4XViewWrapper v) {
        ((View) v.getObject()).performClick();
    }

    /** Answers the showing dialog with button (DialogInterface.BUTTON_...). */
    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        pump(200);
    }

    /** A paid account signs in through the settings screen (the permission message is answered). */
    static b4xmainpage signIn(String did, String tok) throws Exception {
        AppHarness.startServer().setSubscriptionEndDate(System.currentTimeMillis() + 365L * 86400000L);
        AppHarness.launch();
        AppHarness.settle(2000, 30000);
        b4xmainpage p = main._mainpage;
        ((EditText) p._didtextfield.getObject()).setText(did);
        ((EditText) p._toktextfield.getObject()).setText(tok);
        click(p._authbutton);
        AppHarness.settle(2000, 60000);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d != null && d.isShowing()) answer(DialogInterface.BUTTON_POSITIVE);
        return p;
    }

    /** Music button, the category's row, the station's play button; true once a track plays. */
    static boolean playStation(b4xmainpage p, int category, int station) {
        click(p._musicbutton);
        AppHarness.settle(1000, 30000);
        clickRow(p, category, R.id.categorylabel);
        AppHarness.settle(1000, 30000);
        clickRow(p, station, R.id.stationbutton);
        return pump(() -> p.playerState == p._player_state_playing, 60000);
    }

    private static void clickRow(b4xmainpage p, int value, int viewId) {
        for (int i = 0; i < p._customlistview._getsize(); i++) {
            if (String.valueOf(p._customlistview._getvalue(i)).equals(String.valueOf(value))) {
                ((View) p._customlistview._getpanel(i).getObject()).findViewById(viewId).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + value + " in " + AppHarness.texts());
    }

    @Test
    public void suppressButtonRemovesTheTrackAndGoesOn() throws Exception {
        b4xmainpage p = signIn("RSP1001", "a7f3c9e2");
        assertTrue(AppHarness.texts().toString(), playStation(p, 1, 11));
        click(p._rightbutton);
        pump(500);
        int id = p.currentTrack.CatalogID;
        click(p._playersuppressbutton);
        pump(200);
        assertTrue(AppHarness.showing("Remove track from playlist?"));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, p.suppressedTracks.getSize());
        assertEquals(id, p.currentTrack.CatalogID);

        click(p._playersuppressbutton);
        pump(200);
        answer(DialogInterface.BUTTON_POSITIVE);
        boolean went = pump(() -> server.suppressed("RSP1001").contains(id)
                && p.playerState == p._player_state_playing && p.currentTrack.CatalogID != id, 30000);
        assertTrue(id + " " + p.currentTrack.CatalogID + " " + p.playerState + " " + server.suppressed("RSP1001") + " "
                + p.suppressedTracks.getObject() + AppHarness.texts() + server.requests(), went);
        assertTrue(p.suppressedTracks.getObject().contains(id));
        AppHarness.launch();
        AppHarness.settle(2000, 30000);
        assertTrue(main._mainpage.suppressedTracks.getObject().contains(id));
    }
}
