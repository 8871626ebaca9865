package com.syverel.rsplay;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syverel.rsplay.standin.StandinServer;

import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the Robolectric tests and the launcher (StartApp): the stand-in server, the app started as Android
 * starts it, the main looper pumped until a condition holds, and what the screen shows.
 * Use: startServer() (then configure it), launch(), pump(...), texts(); stop() in @After.
 */
public final class AppHarness {
    /** Step of the Robolectric clock per pump round, in ms. */
    private static final long STEP_MS = 50;

    /** The stand-in of this test (null when none runs). */
    public static StandinServer server;
    /** The launched main activity's controller. */
    public static ActivityController<main> controller;
    /** The duration in ms that MediaPlayer reports for every data source; 0: the stand-in's audio length. */
    public static int mediaDurationMs = 0;

    private AppHarness() {
    }

    /** Starts a fresh stand-in and points the app at it (System properties rsplay.server and rsplay.probe). */
    public static StandinServer startServer() throws IOException {
        // Reads the default data folder relative to the working directory.
        return startServer(new File("stubs/server/data"));
    }

    /** As startServer(), with the stand-in's data (accounts, tracks, lists, media) read from dataDir. */
    public static StandinServer startServer(File dataDir) throws IOException {
        if (server != null) server.stop();
        server = new StandinServer(dataDir).start();
        System.setProperty("rsplay.server", server.baseUrl());
        System.setProperty("rsplay.probe", server.probeUrl());
        return server;
    }

    /**
     * Launches main as Android would (create, start, resume, visible) in a new app process, after starting a
     * stand-in if none runs. A second launch in one test is a restart: the app's files stay.
     */
    public static main launch() throws Exception {
        // Static state is reset before anything else, so each launch behaves like a fresh process
        // while the app's files stay.
        newProcess();
        if (server == null) startServer();
        // The track length is read once per launch and used whenever mediaDurationMs is 0.
        final int audioMs = server.trackMillis();
        // The device clock shows today (Robolectric's clock starts in 1970); it only ever moves forward.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // A device whose storage is mounted, as on a shop's player.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The lambda reads mediaDurationMs on each call, so a test can change it after launch and
        // later players will report the new value.
        ShadowMediaPlayer.setMediaInfoProvider(
                dataSource -> new ShadowMediaPlayer.MediaInfo(mediaDurationMs > 0 ? mediaDurationMs : audioMs, 0));
        controller = Robolectric.buildActivity(main.class).setup();
        return controller.get();
    }

    /** launch(), then the page's account set to the pair (no sign-in): the page. */
    public static b4xmainpage launchWithAccount(String did, String tok) throws Exception {
        launch();
        b4xmainpage p = main._mainpage;
        p.accountData.DeviceID = did;
        p.accountData.Token = tok;
        return p;
    }

    /**
     * A new app process, as after a restart: the activity ends and the app's static state (the page, the
     * pages manager, the Starter's folders, the runtime's parked subs and hosts) is dropped; its files stay.
     * Robolectric keeps statics from one test to the next, so launch() begins with this.
     */
    public static void newProcess() throws Exception {
        if (controller != null) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // the app may have finished itself already
            }
            controller = null;
        }
        // Each of these statics would otherwise survive into the next launch and make it take the
        // later-activity path or skip Starter set-up.
        main.mostCurrent = null;
        main.processBA = null;
        main._mainpage = null;
        main._rootview = null;
        b4xpages._mpm = null;
        starter.processBA = null;
        starter._provider = null;
        helper.processBA = null;
        anywheresoftware.b4a.BA.applicationContext = null;
        ((java.util.List<?>) runtimeField("waiters")).clear();
        ((java.util.Map<?, ?>) runtimeField("hostBAs")).clear();
    }

    private static Object runtimeField(String name) throws Exception {
        java.lang.reflect.Field f = anywheresoftware.b4a.BA.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Ends the activity (if still there) and the stand-in; the next test's tracks have the stand-in's length. */
    public static void stop() {
        // The duration override is reset so it cannot leak into the next test.
        mediaDurationMs = 0;
        if (controller != null) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // the app may have finished itself already
            }
            controller = null;
        }
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Runs the main looper until the condition holds (true) or timeoutMs of the Robolectric clock passed (false).
     * While the app's OkHttp calls are under way it waits for them in real time and keeps the clock still;
     * otherwise the clock moves STEP_MS a round, so the app's timers fire.
     */
    public static boolean pump(BooleanSupplier until, long timeoutMs) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The timeout counts on the Robolectric clock; realEnd caps real time at timeout plus 60
        // s, so with a 20000 ms timeout and the clock held still by HTTP, the loop gives up after
        // about 80 s.
        long end = SystemClock.uptimeMillis() + timeoutMs;
        long realEnd = Instant.now().toEpochMilli() + timeoutMs + 60000;
        while (true) {
            // Runs every task already due before the condition is checked.
            looper.idle();
            if (until.getAsBoolean()) return true;
            if (SystemClock.uptimeMillis() >= end || Instant.now().toEpochMilli() > realEnd) return false;
            // Sleeps 1 ms of real time so OkHttp's threads can make progress and post their
            // results.
            LockSupport.parkNanos(1_000_000L);
            // Advances the clock 50 ms only when no HTTP call is running or queued, so timeouts
            // cannot fire while a reply is pending.
            if (!httpBusy()) looper.idleFor(Duration.ofMillis(STEP_MS));
        }
    }

    /** Runs the app for ms of the Robolectric clock. */
    public static void pump(long ms) {
        pump(() -> false, ms);
    }

    /** Runs the app until its texts have not changed for quietMs (at most maxMs): the screen has come up. */
    public static void settle(long quietMs, long maxMs) {
        // One-element arrays let the lambda update the last texts and the time of the last change.
        final List<?>[] last = {texts()};
        final long[] since = {SystemClock.uptimeMillis()};
        pump(() -> {
            List<String> now = texts();
            // Any change restarts the quiet period; with quietMs 300, the pump ends once the texts
            // have stayed the same for 300 ms of the clock.
            if (!now.equals(last[0])) {
                last[0] = now;
                since[0] = SystemClock.uptimeMillis();
            }
            return SystemClock.uptimeMillis() - since[0] >= quietMs;
        }, maxMs);
    }

    /** Asserts that the resumable sub has ended (state -1) within timeoutMs of pumping. */
    public static void finish(Common.ResumableSubWrapper sub, long timeoutMs) {
        // The assertion fails if the sub has not ended within the timeout.
        assertTrue(pump(() -> sub.getObject().state == -1, timeoutMs));
    }

    private static boolean httpBusy() {
        okhttp3.OkHttpClient hc = httputils2service._hc;
        // HTTP counts as busy while any call is running or queued in the client's dispatcher.
        return hc != null && hc.dispatcher().runningCallsCount() + hc.dispatcher().queuedCallsCount() > 0;
    }

    /** The Android view a B4X view wraps. */
    public static View view(B4XViewWrapper w) {
        return (View) w.getObject();
    }

    /** Clicks the view and returns at once: the app is not run (callers that settle do so themselves). */
    public static void press(B4XViewWrapper w) {
        view(w).performClick();
    }

    /** The texts of the visible text views (labels, buttons, fields) of the window and of a showing dialog. */
    public static List<String> texts() {
        List<String> out = new ArrayList<>();
        // Nothing is collected before launch, when there is no controller.
        if (controller != null) collect(controller.get().getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    /** True when some visible text contains part. */
    public static boolean showing(String part) {
        for (String t : texts()) if (t.contains(part)) return true;
        return false;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so none of its children are
        // collected.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Empty and whitespace-only texts are left out, so placeholder views add nothing.
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Draws the window (and a showing dialog, centred) into a PNG; needs @GraphicsMode(NATIVE) to show anything. */
    public static File screenshot(File file) throws IOException {
        View root = controller.get().getWindow().getDecorView();
        // An unlaid-out window has size 0, which cannot make a bitmap, so it is measured at
        // display size first.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            android.util.DisplayMetrics dm = root.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            // A translucent black layer dims the window before the dialog is drawn at the centre.
            canvas.drawColor(0x66000000);
            canvas.save();
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        // Creates missing parent folders; the absolute path avoids a null parent for a bare file
        // name.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
