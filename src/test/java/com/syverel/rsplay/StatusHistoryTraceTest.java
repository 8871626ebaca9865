/*
 * Exercises the background traffic of a signed-in page against the AppHarness server: the status
 * heartbeat and the commands its replies carry, history posts for started tracks, the trace log
 * and its upload, and the subscription check with its failure cases. Tests either sign in through
 * SuppressAdsTest.signIn or use AppHarness.launchWithAccount, and they queue replies on the
 * server. They then wait for the app's own timers, or call the tick and send methods directly, and
 * pump the looper until a condition holds. The server's records (statusCalls, historyPosts,
 * tracePosts, requests) are the evidence of what the app sent.
 */
package com.syverel.rsplay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.List;

import static com.syverel.rsplay.AppHarness.press;
import static com.syverel.rsplay.AppHarness.pump;
import static com.syverel.rsplay.AppHarness.server;
import static com.syverel.rsplay.SuppressAdsTest.playStation;
import static com.syverel.rsplay.SuppressAdsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Status heartbeat and remote commands, play history, trace log, subscription check. */
@RunWith(RobolectricTestRunner.class)
public class StatusHistoryTraceTest {
    /**
     * The bodies the app posts separate their lines with CR LF, so every expected string is built
     * with it.
     */
    private static final String CRLF = "\r\n";

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void heartbeatRunsTheCommandsTheServerAnswers() throws Exception {
        b4xmainpage p = signIn("RSP1001", "a7f3c9e2");
        assertTrue(playStation(p, 1, 11));
        // The command is delivered in the reply to a later status call; the 40 s wait gives the
        // heartbeat time to fetch it.
        server.queueCommand("STOP");
        assertTrue(pump(() -> p.playerState == p._player_state_stopped, 40000));
        List<String> calls = server.statusCalls();
        // The last status call is expected to carry the version, the device ID, the token and the
        // current status as path segments.
        assertTrue(calls.toString(), calls.get(calls.size() - 1)
                .endsWith("/update.cfm/plver.411/did.RSP1001/tok.a7f3c9e2/status.1"));
        // The time of the last server contact is stored and mirrors serverData.ConnectionDateTime;
        // the next command must raise it.
        long contact = (Long) p.keyValueStore._get("LastConnectionDateTime");
        assertEquals(p.serverData.ConnectionDateTime, contact);
        // Spaces and lower case are accepted, because commands are matched trimmed and without
        // regard to case, as commandMatching also shows.
        server.queueCommand(" play ");
        assertTrue(pump(() -> p.playerState == p._player_state_playing, 60000));
        assertTrue((Long) p.keyValueStore._get("LastConnectionDateTime") > contact);
    }

    @Test
    public void heartbeatGoesOnAfterATickWithoutNetwork() throws Exception {
        b4xmainpage p = AppHarness.launchWithAccount("RSP1001", "a7f3c9e2");
        ConnectivityManager manager = (ConnectivityManager) AppHarness.controller.get()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(manager);
        NetworkInfo connected = manager.getActiveNetworkInfo();
        // One tick with no active network must not end the heartbeat. Once the network is back,
        // another status call has to arrive on the timer's own schedule.
        network.setActiveNetworkInfo(null);
        p._statustimer_tick();
        network.setActiveNetworkInfo(connected);
        int sent = server.statusCalls().size();
        assertTrue(pump(() -> server.statusCalls().size() > sent, 40000));
    }

    @Test
    public void eachTrackStartedIsPostedToTheHistory() throws Exception {
        b4xmainpage p = signIn("RSP1001", "a7f3c9e2");
        assertTrue(playStation(p, 1, 11));
        int id = p.currentTrack.CatalogID;
        // Waits for both the post and an empty history list, since the entry is to be removed only
        // once the post succeeds.
        assertTrue(pump(() -> server.historyPosts().size() > 0 && p.historyList.getSize() == 0, 30000));
        String body = server.historyPosts().get(0);
        assertTrue(body, body.startsWith("info=[HISTORY]" + CRLF + "NumberOfEvents=1" + CRLF + "[EVENT_1]" + CRLF
                + "Playtype=0" + CRLF + "ID=" + id + CRLF + "PlaylistID=11" + CRLF + "DateTime="));
        assertTrue(body, body.endsWith("PlayMode=0" + CRLF));
        assertEquals(0, ((List<?>) p.keyValueStore._get("HistoryList")).size());
    }

    @Test
    public void traceLogIsKeptAndPostedForATracedAccount() throws Exception {
        b4xmainpage p = signIn("RSP1002", "b8e4d0f3");    // accounts.txt: trace logging on
        assertTrue(p.accountData.IsTraceLog);
        // The test logs nothing itself: the sign-in, including its subscription check, must
        // produce the lines, and the timer must post them.
        assertTrue(pump(() -> server.tracePosts().size() > 0, 30000));
        String body = server.tracePosts().get(0);
        // The form body starts with did and traceData, each log line is led by CR LF, and the body
        // ends with an empty line.
        assertTrue(body, body.startsWith("did=RSP1002&traceData=" + CRLF + "C "));
        assertTrue(body, body.contains(" --- Subscription check..." + CRLF));
        assertTrue(body, body.endsWith(CRLF + CRLF));
        // A line logged now must stay in the persisted TracelogList.
        p.traceLog("kept");
        pump(100);
        assertTrue(((List<?>) p.keyValueStore._get("TracelogList")).toString().contains("--- kept"));
    }

    @Test
    public void subscriptionCheckUpdatesTheAccountAndA427StopsPlay() throws Exception {
        b4xmainpage p = signIn("RSP1002", "b8e4d0f3");
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("MM/dd/yyyy");
        // Formatting to MM/dd/yyyy and parsing back drops the time of day, so the expected end is
        // local midnight 365 days ahead.
        long end = f.parse(f.format(new java.util.Date(System.currentTimeMillis() + 365L * 86400000L))).getTime();
        assertEquals(end, p.accountData.SubscriptionEndDate);
        assertEquals(411, p.accountData.ActualVersion);
        assertEquals(10, p.accountData.VolumeAds);
        assertTrue(playStation(p, 1, 11));
        // Subcode -1 is not one of the server-down codes, so it counts as a refusal. The first
        // Next leads to a check that disables play; the second must stop playback and show the
        // message.
        server.refuse("Account locked", -1);
        press(p._nextbutton);
        assertTrue(pump(() -> p.accountData.IsPlayDisabled, 30000));
        press(p._nextbutton);
        assertTrue(pump(() -> p.playerState == p._player_state_stopped && AppHarness.showing("Account locked"), 30000));
    }

    /** Waits for a resumable sub's result ("complete"). */
    private static Object await(b4xmainpage p, Common.ResumableSubWrapper sub) {
        // Slot 0 takes the result and slot 1 the done flag. The array lets the anonymous callback
        // write to them.
        final Object[] out = {null, false};
        // WaitFor registers the callback for the sub's complete event, then the pump runs the
        // looper until it fires or 20 s pass.
        Common.WaitFor("complete", p.getBA(), new BA.ResumableSub() {
            public void resume(BA ba, Object[] result) {
                out[0] = result[0];
                out[1] = true;
            }
        }, sub);
        assertTrue(pump(() -> (Boolean) out[1], 20000));
        return out[0];
    }

    @Test
    public void subscriptionCheckFailures() throws Exception {
        b4xmainpage p = AppHarness.launchWithAccount("RSP1001", "a7f3c9e2");
        // A 427: subcodes 500/501/502/504 say the server is down and leave play as it was; any other subcode
        // (here 403, 7) is a refusal that disables play. Either way the reply's text is the result and the message.
        for (int subcode : new int[] {500, 501, 502, 504, 403, 7}) {
            // IsAvailable is expected to follow the refusal: a refusal is a server that answered,
            // while the down codes mark it unavailable.
            boolean refused = subcode == 403 || subcode == 7;
            server.refuse("Refused " + subcode, subcode);
            // Clearing the flag each round makes every subcode's effect visible on its own.
            p.accountData.IsPlayDisabled = false;
            assertEquals("Refused " + subcode, await(p, p.subscriptionCheck()));
            assertEquals("subcode " + subcode, refused, p.serverData.IsAvailable);
            assertEquals("subcode " + subcode, refused, p.accountData.IsPlayDisabled);
            assertEquals("subcode " + subcode, "Refused " + subcode, p.accountData.Message);
        }
        // An unavailable service and a stopped server must give two distinct results: one reply
        // text for a server that answers but is unavailable, another for no connection at all.
        server.setAvailable(false);
        assertEquals("Service temporarily unavailable", await(p, p.subscriptionCheck()));
        server.stop();
        assertEquals("No connection", await(p, p.subscriptionCheck()));
    }

    /** Sends one status update answered with command; waits until it has run. */
    private static void command(b4xmainpage p, String command, java.util.function.BooleanSupplier done) throws Exception {
        int before = server.statusCalls().size();
        server.queueCommand(command);
        // With the status timer off, sendStatus is the only sender, so the count comparison below
        // reflects exactly the queued command.
        p.statusTimer.setEnabled(false);
        p.sendStatus();
        assertTrue(command, pump(() -> server.statusCalls().size() > before && done.getAsBoolean(), 20000));
    }

    private static boolean traced(b4xmainpage p, String part) {
        // Searches the string form of the whole list, so a match may span the CR LF inside one
        // entry.
        return p.traceLogList.getObject().toString().contains(part);
    }

    @Test
    public void commandMatching() throws Exception {
        b4xmainpage p = AppHarness.launchWithAccount("RSP1002", "b8e4d0f3");
        // Trace logging is forced on so that each command's effect shows up in traceLogList.
        p.accountData.IsTraceLog = true;
        command(p, "  Info ", () -> traced(p, "Version=411" + CRLF) && traced(p, "Token=b8e4d0f3" + CRLF + "OS=Android"));
        command(p, "update", () -> traced(p, "Command=update"));
        command(p, "REBOOT", () -> traced(p, "Command=REBOOT"));
        // update and REBOOT are each expected to log the not-supported line, giving a count of 2.
        assertEquals(2, p.traceLogList.getObject().stream()
                .filter(e -> e.toString().endsWith("--- This command is not supported in this version")).count());
        new java.io.File(p.cacheDir, "1001").createNewFile();
        command(p, "cache clear", () -> traced(p, "All tracks deleted"));
        assertFalse(new java.io.File(p.cacheDir, "1001").exists());
        p.suppressedTracks.Add(1001);
        command(p, "Reset Data", () -> p.suppressedTracks.getSize() == 0);
        command(p, "STOPPED", () -> true);    // no command: nothing runs
        // An empty command leaves the server marked available.
        assertTrue(p.serverData.IsAvailable);
    }

    @Test
    public void historyPostsTenAtATimeAndKeepsThemWhenThePostFails() throws Exception {
        b4xmainpage p = AppHarness.launchWithAccount("RSP1001", "a7f3c9e2");
        p.serverData.IsAvailable = true;
        // Of 15 entries only the first 10 form one post, numbered EVENT_1 to EVENT_10 under
        // NumberOfEvents=10.
        StringBuilder ten = new StringBuilder("info=[HISTORY]" + CRLF + "NumberOfEvents=10" + CRLF);
        for (int i = 1; i <= 15; i++) {
            String e = "Playtype=0" + CRLF + "ID=" + i + CRLF;
            p.historyList.Add(e);
            if (i <= 10) ten.append("[EVENT_").append(i).append("]").append(CRLF).append(e);
        }
        p._historytimer_tick();
        assertTrue(pump(() -> server.historyPosts().size() == 1 && !p.historyBusy, 10000));
        assertEquals(ten.toString(), server.historyPosts().get(0));
        // 15 - 10 = 5 entries stay, starting at ID=11, and the stored HistoryList is updated to
        // match.
        assertEquals(5, p.historyList.getSize());
        assertEquals("Playtype=0" + CRLF + "ID=11" + CRLF, p.historyList.Get(0));
        assertEquals(5, ((List<?>) p.keyValueStore._get("HistoryList")).size());
        // With the server unavailable the post fails. The HistLogging request shows it was tried,
        // and all 5 entries must be kept.
        server.setAvailable(false);
        p._historytimer_tick();
        assertTrue(pump(() -> server.requests().get(server.requests().size() - 1).contains("HistLogging")
                && !p.historyBusy, 10000));
        assertEquals(5, p.historyList.getSize());
    }

    @Test
    public void traceBody() throws Exception {
        AppHarness.launch();
        b4xmainpage p = main._mainpage;
        p.accountData.DeviceID = "RSP1002";
        p.accountData.IsTraceLog = true;
        p.serverData.IsAvailable = true;
        p.traceLogList.Clear();
        for (int i = 1; i <= 1005; i++) p.traceLog("line " + i);
        assertEquals(1000, p.traceLogList.getSize());
        assertTrue(p.traceLogList.Get(0).toString().endsWith(" --- line 6"));
        p.traceLogList.Clear();
        for (int i = 1; i <= 9; i++) p.traceLog("an error " + i);
        p._tracelogtimer_tick();    // fewer than ten: nothing is posted
        p.traceLog("$5 & more");
        // The expected first line is "C ", a date and time, " --- ", then the message with error
        // written as problem, so traceLog is expected to rewrite that word.
        assertTrue(p.traceLogList.Get(0).toString().matches("C \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d --- an problem 1"));
        StringBuilder expected = new StringBuilder("did=RSP1002&traceData=");
        // The posted body is expected to drop every $ and &, the latter being the form field
        // separator.
        for (Object e : p.traceLogList.getObject()) expected.append(CRLF).append(e.toString().replace("$", "").replace("&", ""));
        expected.append(CRLF).append(CRLF);
        p._tracelogtimer_tick();
        assertTrue(pump(() -> server.tracePosts().size() == 1 && !p.isTraceUploading, 10000));
        assertEquals(expected.toString(), server.tracePosts().get(0));
        // A successful upload empties the local log.
        assertEquals(0, p.traceLogList.getSize());
    }
}
