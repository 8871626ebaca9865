// Stand-in for the B4A runtime (anywheresoftware.b4a.keywords.Common): written from its callers in this app.
package anywheresoftware.b4a.keywords;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * The B4A keywords. Every member is static: the generated code reaches them through a field
 * "__c" that is never assigned.
 */
public class Common {
    public static final boolean True = true;
    public static final boolean False = false;
    public static final Object Null = null;

    public static final File File = new File();
    public static final DateTime DateTime = new DateTime();
    public static final Regex Regex = new Regex();
    public static final B4AApplication Application = new B4AApplication();

    private static final Random random = new Random();
    private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

    // ---- resumable subs ----

    /** Parks rs until event is raised on ba by sender (null = any); resumed later with the event's arguments. */
    public static void WaitFor(String event, BA ba, BA.ResumableSub rs, Object sender) {
        BA.waitFor(event, ba, rs, sender);
    }

    /** Resumes rs with ba after ms milliseconds, from the main looper (never inside this call). */
    public static void Sleep(BA ba, BA.ResumableSub rs, int ms) {
        BA.sleep(ba, rs, ms);
    }

    /** Raises "complete" [value] (posted) for the sub waiting on rs's ResumableSubWrapper; dropped if none waits. */
    public static void ReturnFromResumableSub(BA.ResumableSub rs, Object value) {
        BA.returnFromResumableSub(rs, value);
    }

    /** The handle an "async" sub returns; only used as the sender of WaitFor("complete", ...). */
    public static class ResumableSubWrapper extends AbsObjectWrapper<BA.ResumableSub> {
    }

    // ---- events ----

    public static Object Sender(BA ba) {
        return BA.senderHolder.get();
    }

    /** True if component (a B4A class instance or a host) has the sub, case-insensitive. */
    public static boolean SubExists(BA ba, Object component, String sub) {
        BA target = BA.findComponentBA(component);
        return target != null && target.subExists(sub);
    }

    /** Calls component's sub after the current event (posted); the sender is ba's target. */
    public static void CallSubDelayed(BA ba, Object component, String sub) {
        callSubDelayed(ba, component, sub, new Object[0]);
    }

    public static void CallSubDelayed2(BA ba, Object component, String sub, Object arg) {
        callSubDelayed(ba, component, sub, new Object[] {arg});
    }

    private static void callSubDelayed(final BA ba, final Object component, final String sub, final Object[] args) {
        BA.post(new Runnable() {
            public void run() {
                BA target = BA.findComponentBA(component);
                if (target == null) {
                    Log.w("B4A", "CallSubDelayed: no component for " + component + " (" + sub + ")");
                    return;
                }
                target.raiseEventSafely(ba == null ? null : ba.target, sub, args);
            }
        }, 0);
    }

    // ---- last exception ----

    /** The exception last passed to any BA's setLastException (one shared slot). */
    public static ExceptionWrapper LastException(BA ba) {
        ExceptionWrapper w = new ExceptionWrapper();
        w.setObject(BA.getLastException());
        return w;
    }

    public static class ExceptionWrapper extends AbsObjectWrapper<Exception> {
        public String getMessage() {
            Exception e = getObjectOrNull();
            if (e == null) return "";
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }

        @Override
        public String toString() {
            Exception e = getObjectOrNull();
            return e == null ? "(Exception) Not initialized" : e.toString();
        }
    }

    public static void LogImpl(String id, String message, int color) {
        // This stub ignores id and color and only writes the message to logcat. In B4A the color
        // tints the line in the IDE's log.
        Log.i("B4A", message);
    }

    // ---- small helpers ----

    public static char Chr(int codePoint) {
        return (char) codePoint;
    }

    public static double Min(double a, double b) {
        return Math.min(a, b);
    }

    public static double Power(double base, double exponent) {
        return Math.pow(base, exponent);
    }

    /** Random int in [min, max). */
    public static int Rnd(int min, int max) {
        if (max <= min) return min;
        return min + random.nextInt(max - min);
    }

    public static boolean Not(boolean b) {
        return !b;
    }

    public static boolean IsNumber(String s) {
        return s != null && NUMBER.matcher(s.trim()).matches();
    }

    /** dip to pixels with the screen density. */
    public static int DipToCurrent(int dip) {
        Resources r = BA.applicationContext != null ? BA.applicationContext.getResources() : Resources.getSystem();
        return Math.round(dip * r.getDisplayMetrics().density);
    }

    /** A List holding the array's items. */
    public static List ArrayToList(Object[] array) {
        List l = new List();
        l.setObject(new ArrayList<Object>(Arrays.asList(array)));
        return l;
    }

    /** With format "" the value as text (numbers as NumberToString does). */
    public static String SmartStringFormatter(String format, Object value) {
        // This stub ignores format. B4A smart strings also apply number formats such as "1.2", and
        // the date, time, datetime and xml formatters.
        return BA.ObjectToString(value);
    }

    // ---- android ----

    public static void ToastMessageShow(CharSequence text, boolean longDuration) {
        Toast.makeText(BA.applicationContext, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** service: the android Service class (what a service module's getObject() returns), an Intent or a class name. */
    public static void StartService(BA ba, Object service) {
        Context ctx = BA.contextOf(ba);
        Intent i = serviceIntent(ctx, service);
        try {
            ctx.startService(i);
        } catch (IllegalStateException e) {
            ctx.startForegroundService(i);
        }
    }

    public static void StopService(BA ba, Object service) {
        Context ctx = BA.contextOf(ba);
        ctx.stopService(serviceIntent(ctx, service));
    }

    private static Intent serviceIntent(Context ctx, Object service) {
        if (service instanceof Intent) return (Intent) service;
        if (service instanceof String) {
            try {
                service = Class.forName((String) service);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        if (service instanceof Class) return new Intent(ctx, (Class<?>) service);
        return new Intent(ctx, service.getClass());
    }

    /** intent: an android Intent (or an Activity class). */
    public static void StartActivity(BA ba, Object intent) {
        Context ctx = BA.contextOf(ba);
        Intent i = intent instanceof Intent ? (Intent) intent : new Intent(ctx, (Class<?>) intent);
        if (!(ctx instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
    }

    /** Finishes the current activity and ends the process. */
    public static void ExitApplication() {
        Activity a = BA.anyActivity();
        if (a != null) a.finishAffinity();
        Process.killProcess(Process.myPid());
    }
}
