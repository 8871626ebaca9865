/*
 * Tests suppressing a track, the suppressed list fetched from the server, and the queuing and
 * playing of scheduled ads. It also provides the answer, signIn and playStation helpers that
 * StatusHistoryTraceTest imports. signIn goes through the settings screen with a subscription a
 * year ahead, and playStation then presses the music button, a category row and a station's play
 * button. The ad-schedule test builds its own ini text and calls queueScheduledAds at an exact
 * wall-clock second, so it may wait a few minutes.
 */
package com.syverel.rsplay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.syverel.rsplay.AppHarness.press;
import static com.syverel.rsplay.AppHarness.pump;
import static com.syverel.rsplay.AppHarness.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Suppress a track, the suppressed list, scheduled ads. */
@RunWith(RobolectricTestRunner.class)
public class SuppressAdsTest {
    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** Answers the showing dialog with button (DialogInterface.BUTTON_...). */
    static void answer(int button) {
        // Clicks the given button of the most recent dialog, then pumps 200 ms so the click's
        // handlers run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        pump(200);
    }

    /** A paid account signs in through the settings screen (the permission message is answered). */
    static b4xmainpage signIn(String did, String tok) throws Exception {
        // 365L keeps the product in long: 365 x 86,400,000 = 31,536,000,000 ms would overflow an
        // int.
        AppHarness.startServer().setSubscriptionEndDate(System.currentTimeMillis() + 365L * 86400000L);
        AppHarness.launch();
        AppHarness.settle(2000, 30000);
        b4xmainpage p = main._mainpage;
        ((EditText) p._didtextfield.getObject()).setText(did);
        ((EditText) p._toktextfield.getObject()).setText(tok);
        press(p._authbutton);
        AppHarness.settle(2000, 60000);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog still showing after sign-in, such as the permission message, is answered;
        // if none is showing, nothing is clicked.
        if (d != null && d.isShowing()) answer(DialogInterface.BUTTON_POSITIVE);
        return p;
    }

    /** Music button, the category's row, the station's play button; true once a track plays. Tracks of a
     * minute, so that none ends by itself between the test's steps. */
    static boolean playStation(b4xmainpage p, int category, int station) {
        // Set before playing, so every track the harness plays lasts 60000 ms.
        AppHarness.mediaDurationMs = 60000;
        press(p._musicbutton);
        AppHarness.settle(1000, 30000);
        clickRow(p, category, R.id.categorylabel);
        AppHarness.settle(1000, 30000);
        clickRow(p, station, R.id.stationbutton);
        return pump(() -> p.playerState == p._player_state_playing, 60000);
    }

    /**
     * Rows are matched by the string form of their stored value: 11 matches a value that prints as
     * 11. The first match's view with viewId is clicked, and a missing row fails with the screen's
     * texts.
     */
    private static void clickRow(b4xmainpage p, int value, int viewId) {
        for (int i = 0; i < p._customlistview._getsize(); i++) {
            if (String.valueOf(p._customlistview._getvalue(i)).equals(String.valueOf(value))) {
                AppHarness.view(p._customlistview._getpanel(i)).findViewById(viewId).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + value + " in " + AppHarness.texts());
    }

    @Test
    public void suppressButtonRemovesTheTrackAndGoesOn() throws Exception {
        b4xmainpage p = signIn("RSP1001", "a7f3c9e2");
        assertTrue(AppHarness.texts().toString(), playStation(p, 1, 11));
        press(p._rightbutton);
        pump(500);
        int id = p.currentTrack.CatalogID;
        press(p._playersuppressbutton);
        pump(200);
        assertTrue(AppHarness.showing("Remove track from playlist?"));
        // Declining suppresses nothing, and the same track keeps playing.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, p.suppressedTracks.getSize());
        assertEquals(id, p.currentTrack.CatalogID);

        press(p._playersuppressbutton);
        pump(200);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming must report the track to the server and move on to another track that is
        // playing. On failure, the message below dumps the full state.
        boolean went = pump(() -> server.suppressed("RSP1001").contains(id)
                && p.playerState == p._player_state_playing && p.currentTrack.CatalogID != id, 30000);
        assertTrue(id + " " + p.currentTrack.CatalogID + " " + p.playerState + " " + server.suppressed("RSP1001") + " "
                + p.suppressedTracks.getObject() + AppHarness.texts() + server.requests(), went);
        assertTrue(p.suppressedTracks.getObject().contains(id));
        // A relaunch must still hold the id, so the suppressed list is persisted.
        AppHarness.launch();
        AppHarness.settle(2000, 30000);
        assertTrue(main._mainpage.suppressedTracks.getObject().contains(id));
    }

    @Test
    public void scheduledAdPlaysBeforeTheNextTrack() throws Exception {
        b4xmainpage p = signIn("RSP1001", "a7f3c9e2");
        assertTrue(playStation(p, 1, 11));
        // ads.txt: ad 9001 every minute, all day; queued at second 0 of the wall clock (up to a minute away)
        // Next plays a queued ad first once the station's list is downloaded (20 s after a track starts).
        assertTrue(pump(() -> (p.adQueue.getSize() > 0 && p.stationTracks.getSize() > 0) || p.currentTrack.CatalogID == 9001, 3600000));
        assertTrue(server.requests().contains("GET /str/adsini.cfm/did.RSP1001/tok.a7f3c9e2"));
        // If the ad is only queued, Next is what plays it.
        if (p.currentTrack.CatalogID != 9001) press(p._nextbutton);
        assertTrue(pump(() -> p.currentTrack.CatalogID == 9001, 30000));
        assertEquals(p._play_type_ad, p.currentTrack.Playtype);
        assertEquals(100, p.currentTrack.Volume);    // VolumeAds 10: ((10/10 + 1)^(10/10) - 1) x 100
        assertEquals(0, p.adQueue.getSize());
        // The ad's Url is expected to be the path under /media/track built from its catalog ID.
        assertEquals("/media/track/9001", p.currentTrack.Url);
    }

    /** At the next wall-clock minute t (the app reads the wall clock); each ad breaks one rule of the first. */
    @Test
    public void adScheduleRules() throws Exception {
        AppHarness.launch();
        b4xmainpage p = main._mainpage;
        java.time.format.DateTimeFormatter d = java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy");
        java.time.format.DateTimeFormatter h = java.time.format.DateTimeFormatter.ofPattern("HH:mm:ss");
        for (int attempt = 0; ; attempt++) {
            // t is the next whole minute, the second at which the ads are checked.
            java.time.LocalDateTime t = java.time.LocalDateTime.now().withSecond(0).withNano(0).plusMinutes(1);
            // k is the test interval, at most 30 and at most the minutes since midnight, so the
            // start of the window stays within today. At 00:05, k is 5; at 14:20, k is 30.
            int k = Math.min(30, t.getHour() * 60 + t.getMinute());
            // Before 00:02 or after 23:57 a window would cross midnight, so the loop sleeps 61 s
            // and tries the next minute.
            if (k < 2 || t.getHour() * 60 + t.getMinute() > 1437) {    // keep every window inside today
                java.util.concurrent.locks.LockSupport.parkNanos(61_000_000_000L);
                continue;
            }
            String today = d.format(t), yesterday = d.format(t.minusDays(1)), tomorrow = d.format(t.plusDays(1));
            String start = h.format(t.minusMinutes(k)), end = h.format(t);
            char[] days = "1111111".toCharArray();
            // getValue runs from Monday 1 to Sunday 7; % 7 maps Sunday to 0, matching a
            // Sunday-first day string, and today's digit is cleared.
            days[t.getDayOfWeek().getValue() % 7] = '0';    // Sunday first
            String[][] ads = {
                {"1", "" + k, yesterday, today, start, end, "1111111"},                           // matches
                {"2", "" + (k + 1), yesterday, today, start, end, "1111111"},                     // interval
                {"3", "1", yesterday, today, h.format(t.plusMinutes(1)), "", "1111111"},           // window not begun
                {"4", "" + k, yesterday, today, start, h.format(t.minusMinutes(1)), "1111111"},   // window over
                {"5", "" + k, tomorrow, "", start, "", "1111111"},                                // dates not begun
                {"6", "" + k, yesterday, yesterday, start, "", "1111111"},                        // dates over
                {"7", "" + k, yesterday, "", start, "", new String(days)}};                       // not today
            // Ad 1 starts k minutes before t with interval k, so it falls due exactly at t. Ad 2,
            // with interval k + 1, falls due one minute later.
            StringBuilder ini = new StringBuilder("[ADS]\r\nNumberOfAds=" + ads.length + "\r\n");
            for (String[] a : ads) {
                ini.append("[AD_").append(a[0]).append("]\r\nStatus=1\r\nID=").append(a[0]).append("\r\nInterval=")
                        .append(a[1]).append("\r\nStartDate=").append(a[2]).append("\r\nEndDate=").append(a[3])
                        .append("\r\nStartTime=").append(a[4]).append("\r\nEndTime=").append(a[5])
                        .append("\r\nWeekDays=").append(a[6]).append("\r\n");
            }
            // The page's parser is loaded straight from this text; no server is involved.
            p.iniParser._initialize(p.getBA(), ini.toString());
            long at = t.atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
            while (System.currentTimeMillis() < at) java.util.concurrent.locks.LockSupport.parkNanos(5_000_000L);
            p.queueScheduledAds();
            p.queueScheduledAds();    // the same second again: queued once
            // The result counts only if both calls ran within second 0. Otherwise the queue is
            // cleared and a later minute is tried, and the third attempt is kept whatever the
            // timing.
            if (System.currentTimeMillis() < at + 1000 || attempt == 2) break;    // both calls ran within second 0
            p.adQueue.Clear();
        }
        assertEquals(1, p.adQueue.getSize());
        b4xmainpage._trackdata ad = (b4xmainpage._trackdata) p.adQueue.Get(0);
        assertEquals(1, ad.CatalogID);
        assertEquals(p._play_type_ad, ad.Playtype);
        p.queueScheduledAds();    // second 1 or later: nothing
        assertEquals(1, p.adQueue.getSize());
    }

    @Test
    public void suppressedListFromJsonSkipsNonNumericEntriesAndIsNeverCached() throws Exception {
        AppHarness.launch();
        b4xmainpage p = main._mainpage;
        p.serverData.IsAvailable = true;
        p.playerState = p._player_state_playing;
        // Quoted, bare, non-numeric and padded entries: "x" is skipped and " 1003 " is trimmed,
        // leaving 3 ids.
        server.setSuppressedReply("{\"DATA\":{\"SOUND_IID\":[\"1001\", 1002, \"x\", \" 1003 \"]}}");
        p.getSuppressedTracks();
        assertTrue(pump(() -> p.suppressedTracks.getSize() == 3, 10000));
        assertEquals(java.util.Arrays.asList(1001, 1002, 1003), p.suppressedTracks.getObject());
        // The parsed list is also written to the store under TracksSuppressedList.
        assertEquals(p.suppressedTracks.getObject(), p.keyValueStore._get("TracksSuppressedList"));
        b4xmainpage._trackdata t = new b4xmainpage._trackdata();
        t.Initialize();
        t.CatalogID = 1002;
        // needsDownload is false for a suppressed id and true for any other, so suppressed tracks
        // are never cached.
        assertFalse(p.needsDownload(t));    // suppressed: never cached
        t.CatalogID = 1004;
        assertTrue(p.needsDownload(t));
        // A JSON array instead of an object must leave the current list as it is.
        server.setSuppressedReply("[1004]");    // not an object: the list is kept
        int before = server.requests().size();
        p.getSuppressedTracks();
        // Waits for the request to go out, then 500 ms more for its reply to be handled.
        pump(() -> server.requests().size() > before, 10000);
        pump(500);
        assertEquals(java.util.Arrays.asList(1001, 1002, 1003), p.suppressedTracks.getObject());
    }
}
