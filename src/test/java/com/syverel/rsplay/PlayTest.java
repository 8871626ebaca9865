/*
 * Drives the app's main page under Robolectric against the AppHarness server to check station
 * play, skipping, caching, offline play, cache trimming and the play gate. The helpers signIn and
 * playRow work through the real UI: signIn starts the server if needed, launches, fills both
 * fields and waits for the player view, and playRow walks from the music button to a station's
 * play control. Every wait goes through await, which pumps the looper until its condition holds.
 * Tests share the field p, which signIn or launchSignedIn sets, and set mediaDurationMs before
 * playing to control track length. The later tests call page methods directly to pin the rules
 * those flows rest on.
 */
package com.syverel.rsplay;

import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.syverel.rsplay.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Play a station, next track, background caching, offline play, cache optimisation, the gate. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000. Used to move subscription end dates
     * and connection times by whole days.
     */
    private static final long DAY = 86400000L;
    /**
     * The main page under test. It stays null until signIn, launchSignedIn or a test assigns it,
     * so every helper that reads it needs one of those first.
     */
    private b4xmainpage p;

    @After
    public void tearDown() {
        // JUnit runs this after every test, whether it passed or failed, so the harness is always
        // stopped before the next launch.
        stop();
    }

    private static void await(String what, BooleanSupplier until, long ms) {
        // pump reports whether the condition came true within ms. The failure message appends
        // texts(), so a timeout shows what was on screen at that moment.
        assertTrue(what + " " + texts(), pump(until, ms));
    }

    /** The stand-in account signed in through the settings screen; paid: the test's own later end date. */
    private void signIn(boolean paid) throws Exception {
        // Reuses a server the test already started and configured, such as one with suppressed
        // tracks, instead of replacing it.
        if (server == null) startServer();
        // A paid account gets an end date 30 days ahead. An unpaid one keeps the server's default,
        // which theGateStopsPlayWithItsMessage relies on to get the subscription message.
        if (paid) server.setSubscriptionEndDate(System.currentTimeMillis() + 30 * DAY);
        launch();
        // Startup has to finish before main._mainpage and its fields are read.
        settle(3000, 30000);
        p = main._mainpage;
        ((EditText) p._didtextfield.getObject()).setText("RSP1001");
        ((EditText) p._toktextfield.getObject()).setText("a7f3c9e2");
        // Sign-in counts as done only when the page switches to the player view; a failed sign-in
        // surfaces as an await timeout.
        press(p._authbutton);
        await("signed in", () -> p.currentView == p._view_player, 60000);
    }

    /** Music button, the category's row, then the play button of the station's row. */
    private void playRow(int category, int station) {
        press(p._musicbutton);
        // The server's data yields three categories; the row panel is not pressed until the list
        // holds all of them.
        await("categories", () -> p._customlistview._getsize() == 3, 30000);
        press(p._customlistview._getpanel(category).GetView(2));
        await("stations", () -> p.currentView == p._view_stations, 30000);
        // Gives the newly built station list some looper time before its row panel is fetched.
        pump(500);
        press(p._customlistview._getpanel(station).GetView(3));
    }

    private boolean stored(String key) {
        try {
            // _containskey declares a checked exception. Rethrowing it unchecked lets stored be
            // called inside a BooleanSupplier lambda, which cannot throw checked exceptions.
            return p.keyValueStore._containskey(key);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean sounding(audioplayer a) {
        // A player counts as sounding if either its file player or its stream player is playing,
        // because a track may be loaded either way.
        return a._player.IsPlaying() || a._b4astreamplayer.IsPlaying();
    }

    private audioplayer active() {
        // activePlayer 1 selects primaryPlayer; any other value selects secondaryPlayer.
        return p.activePlayer == 1 ? p.primaryPlayer : p.secondaryPlayer;
    }

    @Test
    public void playStationFromItsRowAndThePlayButton() throws Exception {
        // A 60 s track keeps the first track playing through every check below.
        mediaDurationMs = 60000;
        signIn(true);
        playRow(0, 0);
        await("playing", () -> p.playerState == p._player_state_playing, 20000);
        // The first category's first row plays playlist 11, which the play request path must show.
        assertTrue(server.requests().toString(), server.requests().toString().contains("/str/play.cfm/pl.11/random.1/"));
        assertTrue(active()._isplaying() && sounding(active()));
        press(p._rightbutton);
        // Polls until the station name and the current track's artist and title are all on the
        // player screen.
        await("player screen", () -> showing("Pop Hits") && showing(p.currentTrack.Artist) && showing(p.currentTrack.Title), 3000);
        // A progress value above 5 shows the progress bar advances while the track plays.
        await("progress", () -> p._playerprogress._cvalue > 5, 10000);
        String history = String.valueOf(p.keyValueStore._get("HistoryList"));
        // History is stored as CRLF-separated key=value lines. The entry must carry this track's
        // CatalogID directly followed by PlaylistID=11.
        assertTrue(history, history.contains("ID=" + p.currentTrack.CatalogID + "\r\nPlaylistID=11\r\n"));
        // The play button toggles. This press stops both players; the next one restarts the same
        // station, as StationID 11 confirms.
        press(p._playbutton);
        await("stopped", () -> !sounding(p.primaryPlayer) && !sounding(p.secondaryPlayer), 5000);
        assertEquals(p._player_state_stopped, p.playerState);
        press(p._playbutton);
        await("playing again", () -> p.playerState == p._player_state_playing && sounding(active()), 20000);
        assertEquals(11, p.currentTrack.StationID);
    }

    @Test
    public void nextTrackSkipsPlaysAdsFirstAndGoesOnByItself() throws Exception {
        mediaDurationMs = 60000;
        // Track 1005 goes on RSP1001's suppressed list, so skipping must never land on it.
        startServer().suppressed("RSP1001").add(1005);
        signIn(true);
        playRow(0, 0);
        // Waits until the station's 10 tracks and the single suppressed ID are loaded, so every
        // skip draws from known data.
        await("station tracks", () -> p.stationTracks.getSize() == 10 && p.suppressedTracks.getSize() == 1, 40000);
        List<Integer> played = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            final int before = p.currentTrack.CatalogID;
            final audioplayer old = active();
            // Before the fifth press an ad is queued. The skip must play it ahead of any station
            // track, so played.get(4) is 9001.
            if (i == 4) {
                b4xmainpage._trackdata ad = new b4xmainpage._trackdata();
                ad.Initialize();
                ad.CatalogID = 9001;
                ad.StationName = "Custom Ad";
                ad.Url = "/media/track/9001";
                ad.Playtype = p._play_type_ad;
                p.adQueue.Add(ad);
            }
            press(p._nextbutton);
            await("next track", () -> p.currentTrack.CatalogID != before, 10000);
            // loaded on the idle player, started when ready, the other faded out
            assertNotSame(old, active());
            assertTrue(active()._isplaying());
            await("faded out", () -> !sounding(old), 3000);
            played.add(p.currentTrack.CatalogID);
        }
        assertEquals(played.toString(), 9001, (int) played.get(4));
        assertFalse(played.toString(), played.contains(1005));
        // Ten presses give ten distinct IDs: no track repeats and 1005 never plays.
        assertEquals(played.toString(), 10, played.stream().distinct().count());
        // A track that ends fades over its last 3 s while the next one starts.
        mediaDurationMs = 45000;
        press(p._nextbutton);
        // Lets the newly started track run for a while before the test waits for it to end on its
        // own.
        pump(5000);
        final int before = p.currentTrack.CatalogID;
        final audioplayer old = active();
        await("went on by itself", () -> p.currentTrack.CatalogID != before, 50000);
        // Reads the position from whichever player the old audioplayer used, file or stream.
        int position = old._isusingb4amediaplayer() ? old._player.getPosition() : old._b4astreamplayer.getPosition();
        // For a 45 s track that fades over its last 3 s, the hand-over comes at 42000 ms or later.
        // The old player still sounding past 42000 proves the fade overlaps the start of the next
        // track.
        assertTrue("still fading at " + position, sounding(old) && position > 42000);
        await("faded out", () -> !sounding(old), 4000);
    }

    @Test
    public void nextTracksAreCachedAndPlayFromTheFile() throws Exception {
        mediaDurationMs = 60000;
        signIn(true);
        playRow(0, 0);
        final File dir = new File(p.cacheDir);
        // list() is checked for null because the cache directory may not exist yet when polling
        // starts.
        await("three cached", () -> dir.list() != null && dir.list().length == 3, 40000);
        long size = new File("stubs/server/data/audio/tone-a.wav").length();
        for (File f : dir.listFiles()) {
            // Each cached file, named by its CatalogID, must be exactly as long as the served tone
            // file. It must also have been fetched through the filetype.4/method.4 URL.
            assertEquals(f.getName(), size, f.length());
            assertTrue(server.requests().contains("GET /media/track/" + f.getName() + "/filetype.4/method.4"));
        }
        final int before = p.currentTrack.CatalogID;
        press(p._nextbutton);
        await("next track", () -> p.currentTrack.CatalogID != before, 10000);
        // The next track must already be in the cache and play on the file player (_player), not
        // the stream player.
        assertTrue(new File(dir, "" + p.currentTrack.CatalogID).exists());
        assertTrue("played from the file", active()._isusingb4amediaplayer() && active()._player.IsPlaying());
    }

    @Test
    public void offlinePlayNeedsTenCachedTracks() throws Exception {
        mediaDurationMs = 60000;
        signIn(true);
        playRow(0, 0);
        // The station's list has to be persisted before the server goes away, because offline play
        // reads it back.
        await("station tracks stored", () -> stored("StationTracks11_Data"), 40000);
        press(p._rightbutton);
        press(p._playbutton);
        server.stop();
        // IsAvailable turns false only once the app notices the server is gone, which may take up
        // to the full 60 s.
        await("server unavailable", () -> !p.serverData.IsAvailable, 60000);
        byte[] audio = Files.readAllBytes(new File("stubs/server/data/audio/tone-a.wav").toPath());
        // Writes nine of the station's ten tracks into the cache and deletes the tenth, leaving it
        // one file short of ten.
        for (int i = 0; i < 10; i++) {
            File f = new File(p.cacheDir, "" + ((b4xmainpage._trackdata) p.stationTracks.Get(i)).CatalogID);
            if (i < 9) Files.write(f.toPath(), audio);
            else f.delete();
        }
        press(p._playbutton);
        // With only nine files, play is refused with this message and the state stays stopped.
        await("message", () -> showing("Connection error. There are not enough tracks in the cache for offline playback"), 5000);
        assertEquals(p._player_state_stopped, p.playerState);
        // Writing the tenth file completes the set, so the next play attempt has enough tracks.
        Files.write(new File(p.cacheDir, "" + ((b4xmainpage._trackdata) p.stationTracks.Get(9)).CatalogID).toPath(), audio);
        press(p._starterbutton);
        // Reset to 0, the value that tests leaving it unset run with, so tracks end quickly and
        // three history entries build up within the wait.
        mediaDurationMs = 0;
        final int entries = p.historyList.getSize();
        press(p._playbutton);
        // Three new history entries show playback carried on from the cache while the server was
        // still down.
        await("plays on from the cache", () -> p.historyList.getSize() >= entries + 3, 30000);
        assertTrue(active()._isusingb4amediaplayer());
        assertFalse(p.serverData.IsAvailable);
    }

    @Test
    public void cacheOverTheFileLimitIsOptimisedAtSignIn() throws Exception {
        launch();
        settle(3000, 30000);
        File dir = new File(main._mainpage.cacheDir);
        // 5001 empty files put the cache over its file limit. None of them ever played from the
        // cache, so optimisation at sign-in removes every one, even for an unpaid account.
        for (int i = 1; i <= 5001; i++) new File(dir, "" + i).createNewFile();
        signIn(false);
        await("optimised", () -> dir.list().length == 0, 10000);
    }

    @Test
    public void optimisationKeepsTheTracksThatPlayedFromTheCache() throws Exception {
        mediaDurationMs = 60000;
        signIn(true);
        playRow(0, 0);
        File dir = new File(p.cacheDir);
        await("three cached", () -> dir.list() != null && dir.list().length == 3, 40000);
        List<String> fromCache = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            final int before = p.currentTrack.CatalogID;
            press(p._nextbutton);
            await("next track", () -> p.currentTrack.CatalogID != before, 10000);
            // Each ID is inserted at the front, giving most-recent-first order to match
            // cacheHistory.
            fromCache.add(0, "" + p.currentTrack.CatalogID);
        }
        assertEquals(fromCache, new ArrayList<>(p.cacheHistory.getObject()));
        // 5001 extra files push the cache over the limit before optimizeCache is called directly.
        for (int i = 1; i <= 5001; i++) new File(dir, "extra" + i).createNewFile();
        p.optimizeCache();
        for (String id : fromCache) assertTrue(id, new File(dir, id).exists());
        for (String f : dir.list()) {
            // The only survivors are files in cacheHistory and the file of the already prepared
            // nextTrack.
            assertTrue(f, fromCache.contains(f) || f.equals("" + p.nextTrack.CatalogID));
        }
    }

    @Test
    public void theGateStopsPlayWithItsMessage() throws Exception {
        signIn(false);
        playRow(0, 0);
        // An unpaid account gets the subscription message and play stays stopped.
        await("unpaid", () -> showing("Commercial subscription required"), 20000);
        assertEquals(p._player_state_stopped, p.playerState);
        server.setSubscriptionEndDate(System.currentTimeMillis() + 30 * DAY);
        // With the subscription paid, a server refusal (sub-code -1) still stops play and shows
        // the server's own message.
        server.refuse("Account suspended", -1);
        playRow(0, 0);
        await("refused", () -> showing("Account suspended"), 20000);
        assertEquals(p._player_state_stopped, p.playerState);
        // A null message with sub-code 0 lifts the refusal, so the third try plays.
        server.refuse(null, 0);
        playRow(0, 0);
        await("plays", () -> p.playerState == p._player_state_playing, 20000);
    }

    // ---- the rules the jobs rest on ----

    private b4xmainpage launchSignedIn() throws Exception {
        // Signs in without going through the UI; showPlayer then switches to the player view
        // directly.
        p = launchWithAccount("RSP1001", "a7f3c9e2");
        p.showPlayer();
        return p;
    }

    @Test
    public void updatePlayabilityRule() throws Exception {
        launch();
        p = main._mainpage;
        // _updateplayability returns true when play is disabled. With no account it does so with
        // "Please sign in".
        assertTrue(p._updateplayability());
        assertEquals("Please sign in", p.accountData.Message);
        p.accountData.DeviceID = "RSP1001";
        p.accountData.Token = "a7f3c9e2";
        long now = System.currentTimeMillis();
        // Formatting now as a date and parsing it back gives the start of today. An end date equal
        // to today still counts as paid, which is why the next call returns false.
        long today = anywheresoftware.b4a.keywords.DateTime.DateParse(anywheresoftware.b4a.keywords.DateTime.Date(now));
        p.accountData.IsPlayDisabled = false;
        p.accountData.SubscriptionEndDate = today;
        // A last connection one minute inside three days is still accepted; one minute beyond
        // three days gives "No connection".
        p.serverData.ConnectionDateTime = now - 3 * DAY + 60000;
        assertFalse(p._updateplayability());
        p.serverData.ConnectionDateTime = now - 3 * DAY - 60000;
        assertTrue(p._updateplayability());
        assertEquals("No connection", p.accountData.Message);
        // the verdict is sticky until a server reply clears it
        p.serverData.ConnectionDateTime = now;
        assertTrue(p._updateplayability());
        assertEquals("No connection", p.accountData.Message);
        // With the flag cleared and the end date set to yesterday, the subscription message wins.
        p.accountData.IsPlayDisabled = false;
        p.accountData.SubscriptionEndDate = today - DAY;
        assertTrue(p._updateplayability());
        assertEquals("Commercial subscription required", p.accountData.Message);
    }

    @Test
    public void calculateOutputLevelRule() throws Exception {
        launch();
        p = main._mainpage;
        // The expected values match level × 10^(dB/20) rounded down. For example, 100 at −6 dB
        // gives 50.1 → 50, 100 at −4 dB gives 63.1 → 63, and 80 at −3 dB gives 56.6 → 56.
        assertEquals(50, p._calculateoutputlevel(100, -6), 0);
        assertEquals(63, p._calculateoutputlevel(100, 0), 0);   // 0 dB counts as unset: -4 dB
        assertEquals(56, p._calculateoutputlevel(80, -3), 0);
    }

    @Test
    public void playIndexWrapsToTheReloadedList() throws Exception {
        signIn(true);
        // Appends two tracks for station 21 and points playIndex at the last of them, with the
        // state set to playing so that loading the next track goes ahead.
        for (int id : new int[]{2003, 2002}) {
            b4xmainpage._trackdata t = new b4xmainpage._trackdata();
            t.Initialize();
            t.CatalogID = id;
            p.stationTracks.Add(t);
        }
        p.currentStationId = 21;
        p.playIndex = 1;
        p.playerState = p._player_state_playing;
        // Loading past the end of the list fetches station 21's list from the server, which starts
        // at 2001. playIndex then wraps to 0 and is persisted.
        p._loadnext(21);
        await("first track", () -> p.currentTrack.CatalogID == 2001, 10000);
        assertEquals(0, p.playIndex);
        assertEquals(3, p.stationTracks.getSize());
        assertEquals(0, (int) anywheresoftware.b4a.BA.ObjectToNumber(p.keyValueStore._get("StationTracks21_PlayIndex")));
        assertTrue(server.requests().contains("GET /str/stationTracks.cfm/station.21/did.RSP1001/tok.a7f3c9e2"));
    }

    @Test
    public void shortTracksGoOnBeforeTheStationListIsDownloaded() throws Exception {
        // 0.5 s tracks end long before the station's list is fetched (20 s after a start): LoadNext's
        // first-time path has to take each reply.
        signIn(true);
        playRow(0, 0);
        List<Integer> seen = new ArrayList<>();
        // Records each new CatalogID. Four distinct tracks must play while stationTracks is still
        // empty.
        await("tracks go on", () -> {
            if (p.currentTrack.CatalogID != 0 && !seen.contains(p.currentTrack.CatalogID)) seen.add(p.currentTrack.CatalogID);
            return seen.size() >= 4;
        }, 15000);
        assertEquals(0, p.stationTracks.getSize());
    }

    @Test
    public void aReadyOfALoadThatALaterLoadReplacedStartsNothing() throws Exception {
        mediaDurationMs = 60000;
        launchSignedIn();
        b4xmainpage._trackdata t = new b4xmainpage._trackdata();
        t.Initialize();
        t.CatalogID = 1001;
        // nextTrack and the loading state are what the Ready handler reads when it decides what to
        // start.
        p.nextTrack = t;
        p.playerState = p._player_state_loading;
        // Play and LoadNext both load the idle player before its first Ready arrives: two Readies, one track
        p.primaryPlayer._loadfile("stubs/server/data/audio", "tone-a.wav", 100);
        p.primaryPlayer._loadfile("stubs/server/data/audio", "tone-a.wav", 100);
        pump(500);
        // After both Readies, exactly one track, 1001, plays.
        assertEquals(1001, p.currentTrack.CatalogID);
        assertTrue(p.primaryPlayer._isplaying());
    }

    @Test
    public void aDownloadTickStaysOutWhileAnotherAwaitsTheCacheCheck() throws Exception {
        launchSignedIn();
        for (int id : new int[]{1001, 1002}) {
            b4xmainpage._trackdata t = new b4xmainpage._trackdata();
            t.Initialize();
            t.CatalogID = id;
            t.Url = "/media/track/" + id;
            p.downloadQueue.Add(t);
        }
        p.serverData.IsAvailable = true;
        // Two ticks run back to back before the looper gets to run. The second must not take a
        // track while the first still awaits its cache check; idling then lets the first finish,
        // leaving one track queued.
        p._downloadtimer_tick();
        p._downloadtimer_tick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("one track taken", 1, p.downloadQueue.getSize());
    }

    @Test
    public void aLoadStopsTheSoundingPlayerAndATrackPlaysAtItsLevel() throws Exception {
        mediaDurationMs = 60000;
        launchSignedIn();
        audioplayer a = p.primaryPlayer;
        // Level 50 must give volume 0.5. It is read from the shadow of the MediaPlayer held in
        // _player's "mp" field.
        a._loadfile("stubs/server/data/audio", "tone-a.wav", 50);
        a._play();
        assertTrue(a._player.IsPlaying());
        assertEquals(0.5f, shadowOf((MediaPlayer) ReflectionHelpers.getField(a._player, "mp")).getLeftVolume(), 0.001f);
        a._loadstream(server.baseUrl() + "/media/track/1001", 50);
        assertFalse("the file stops when a stream loads", a._player.IsPlaying());
        // _state is compared as a string against the ready constant.
        await("stream ready", () -> a._state.equals("" + a._state_ready), 5000);
        a._play();
        assertTrue(a._b4astreamplayer.IsPlaying());
        // a file that is not there: the load fails at once and ends, so its timer raises nothing later
        a._loadfile("stubs/server/data/audio", "missing.wav", 50);
        assertFalse("the stream stops when a file loads", a._b4astreamplayer.IsPlaying());
        assertFalse(a._isloading());
        // A failed load leaves the load timer disabled, so nothing fires later.
        assertFalse(a._loadtimer.getEnabled());
    }

    @Test
    public void refusal427SubCodes() throws Exception {
        launchSignedIn();
        // Sub-codes 500, 501, 502 and 504 mean the server is down. Availability drops, play stays
        // enabled and no message is set.
        for (int subcode : new int[]{500, 501, 502, 504}) {
            server.refuse("Maintenance", subcode);
            p.serverData.IsAvailable = true;
            // finish waits up to 10 s for getNextTrack's result before the checks run.
            finish(p.getNextTrack(11, false), 10000);
            assertFalse(p.serverData.IsAvailable);
            assertFalse(p.accountData.IsPlayDisabled);
            assertEquals("", p.accountData.Message);
        }
        // Sub-codes −1 and 503 are refusals. The server stays available, and play is disabled with
        // the server's message.
        for (int subcode : new int[]{-1, 503}) {
            server.refuse("Account suspended", subcode);
            p.accountData.IsPlayDisabled = false;
            finish(p.getNextTrack(11, false), 10000);
            assertTrue(p.serverData.IsAvailable);
            assertTrue(p.accountData.IsPlayDisabled);
            assertEquals("Account suspended", p.accountData.Message);
        }
        // the subscription check's sub-codes: StatusHistoryTraceTest.subscriptionCheckFailures
    }
}
