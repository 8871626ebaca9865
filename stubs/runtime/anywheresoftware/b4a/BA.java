// Stand-in for the B4A runtime (anywheresoftware.b4a.BA): written from its callers in this app.
package anywheresoftware.b4a;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * The event context of one class instance (page, audioplayer, job, host activity or service).
 * Events are raised by name: a ResumableSub waiting for the event (Common.WaitFor) gets it first,
 * otherwise the target's public method "_" + lower-case event name is invoked by reflection.
 */
public class BA {
    public static Application applicationContext;
    private static Handler handler;
    /** Sender of the event being handled, read by Common.Sender. */
    public static final ThreadLocal<Object> senderHolder = new ThreadLocal<Object>();

    /** Set on host BAs; the BAs under them find these up the parent chain (findActivity, getContext). */
    public Activity activity;
    public Context context;
    public final BA parent;
    public final Object target;
    public HashMap<String, Method> htSubs;
    public String className;

    /** The one LastException slot shared by every BA. */
    private static volatile Exception lastException;
    /** ResumableSubs parked by Common.WaitFor. */
    private static final ArrayList<Waiter> waiters = new ArrayList<Waiter>();
    /** BAs created by hosts (activities, services), found by their target's class. */
    private static final LinkedHashMap<Class<?>, BA> hostBAs = new LinkedHashMap<Class<?>, BA>();

    /** Used by generated classes (innerInitialize). */
    public BA(BA parent, Object target, HashMap<String, Method> htSubs, String className) {
        this.parent = parent;
        this.target = target;
        this.htSubs = htSubs;
        this.className = className;
    }

    /** For hosts (main, services): the context is the Activity or Service; loads the target's subs. */
    public BA(Context context, Object target, String className) {
        this.parent = null;
        this.target = target;
        this.className = className;
        this.context = context;
        if (context instanceof Activity) this.activity = (Activity) context;
        if (applicationContext == null && context != null) {
            Context app = context.getApplicationContext();
            if (app instanceof Application) applicationContext = (Application) app;
        }
        if (target != null) {
            loadHtSubs(target.getClass());
            synchronized (hostBAs) {
                hostBAs.remove(target.getClass());
                hostBAs.put(target.getClass(), this);
            }
        }
    }

    /** Fills htSubs from the public methods of cls whose names start with "_" (keys in lower case). */
    public void loadHtSubs(Class<?> cls) {
        HashMap<String, Method> subs = new HashMap<String, Method>();
        for (Method m : cls.getMethods()) {
            String name = m.getName();
            if (!name.startsWith("_") || Modifier.isStatic(m.getModifiers())) continue;
            String key = name.toLowerCase(Locale.ROOT);
            Method old = subs.get(key);
            if (old == null || old.getDeclaringClass().isAssignableFrom(m.getDeclaringClass())) subs.put(key, m);
        }
        htSubs = subs;
    }

    /**
     * Always false in this stub, so code guarded by this check never runs; the B4A runtime answers
     * true when the class runs under its rapid-debug shell.
     */
    public static boolean isShellModeRuntimeCheck(BA ba) {
        return false;
    }

    public boolean subExists(String sub) {
        return findSub(sub) != null;
    }

    private Method findSub(String sub) {
        if (htSubs == null && target != null) loadHtSubs(target.getClass());
        if (htSubs == null || sub == null) return null;
        String key = sub.toLowerCase(Locale.ROOT);
        Method m = htSubs.get("_" + key);
        if (m == null && key.startsWith("_")) m = htSubs.get(key);
        return m;
    }

    public void setLastException(Exception e) {
        lastException = e;
    }

    public static Exception getLastException() {
        return lastException;
    }

    /** Synchronous, on the main thread. A missing sub gives null. */
    public Object raiseEvent(Object sender, String event, Object... params) {
        return raiseEvent2(sender, false, event, false, params);
    }

    public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub,
            Object... params) {
        // allowDuringPause is ignored, so events are raised even while the activity is paused; B4A
        // skips such events unless allowDuringPause is true.
        try {
            return dispatch(sender, event, throwErrorIfMissingSub, params);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Posted to the main looper, then raised; container and taskId are not used. */
    public void raiseEventFromDifferentThread(final Object sender, Object container, int taskId, final String event,
            final boolean throwErrorIfMissingSub, final Object[] params) {
        post(new Runnable() {
            public void run() {
                dispatchLogged(sender, event, throwErrorIfMissingSub, params);
            }
        }, 0);
    }

    /** Raises now, on the main thread; an exception of the sub is logged, not thrown (for looper callbacks). */
    public Object raiseEventSafely(Object sender, String event, Object... params) {
        return dispatchLogged(sender, event, false, params);
    }

    Object dispatchLogged(Object sender, String event, boolean throwErrorIfMissingSub, Object[] params) {
        try {
            return dispatch(sender, event, throwErrorIfMissingSub, params);
        } catch (Exception e) {
            logError("event " + event + " of " + className, e);
            return null;
        }
    }

    private Object dispatch(Object sender, String event, boolean throwErrorIfMissingSub, Object[] params) throws Exception {
        String ev = event.toLowerCase(Locale.ROOT);
        if (params == null) params = new Object[0];
        Waiter w = takeWaiter(ev, sender);
        if (w != null) {
            senderHolder.set(sender);
            w.rs.resume(w.ba, params);
            return null;
        }
        if (target instanceof SubDelegator) {
            Object r = ((SubDelegator) target).callSub(ev, sender, params);
            if (r != SubDelegator.SubNotFound) return r;
        }
        Method m = findSub(ev);
        if (m == null) {
            if (throwErrorIfMissingSub) throw new RuntimeException("Sub " + ev + " was not found in " + className);
            return null;
        }
        senderHolder.set(sender);
        try {
            return m.invoke(target, convertArgs(m.getParameterTypes(), params));
        } catch (InvocationTargetException e) {
            Throwable c = e.getCause();
            if (c instanceof Exception) throw (Exception) c;
            if (c instanceof Error) throw (Error) c;
            throw e;
        }
    }

    /** Fits the event's arguments to the sub's parameters (count and number types). */
    public static Object[] convertArgs(Class<?>[] types, Object[] params) {
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object p = i < params.length ? params[i] : null;
            Class<?> t = types[i];
            if (t.isPrimitive()) {
                if (p == null) p = defaultValue(t);
                else if (p instanceof Number || p instanceof String) p = convertNumber(p, t);
            }
            args[i] = p;
        }
        return args;
    }

    static Object defaultValue(Class<?> t) {
        if (t == boolean.class) return Boolean.FALSE;
        if (t == char.class) return Character.valueOf((char) 0);
        return convertNumber(Integer.valueOf(0), t);
    }

    /** A Number (or numeric String) as the given primitive type; other types come back unchanged. */
    public static Object convertNumber(Object o, Class<?> t) {
        if (t == boolean.class && o instanceof String) return Boolean.valueOf(ObjectToBoolean(o));
        if (!(o instanceof Number) && !(o instanceof String)) return o;
        if (t == int.class) return Integer.valueOf((int) ObjectToLongNumber(o));
        if (t == long.class) return Long.valueOf(ObjectToLongNumber(o));
        if (t == double.class) return Double.valueOf(ObjectToNumber(o));
        if (t == float.class) return Float.valueOf((float) ObjectToNumber(o));
        if (t == short.class) return Short.valueOf((short) ObjectToLongNumber(o));
        if (t == byte.class) return Byte.valueOf((byte) ObjectToLongNumber(o));
        return o;
    }

    // ---- resumable subs (driven by Common.WaitFor / Sleep / ReturnFromResumableSub) ----

    private static final class Waiter {
        final String event;
        final BA ba;
        final ResumableSub rs;
        final Object sender;

        Waiter(String event, BA ba, ResumableSub rs, Object sender) {
            this.event = event;
            this.ba = ba;
            this.rs = rs;
            this.sender = sender;
        }
    }

    private static Object unwrap(Object o) {
        return o instanceof AbsObjectWrapper ? ((AbsObjectWrapper<?>) o).getObjectOrNull() : o;
    }

    /** Parks rs until event is raised on ba's target by sender (null = any sender). A sub waits for one thing at a time. */
    public static void waitFor(String event, BA ba, ResumableSub rs, Object sender) {
        synchronized (waiters) {
            forget(rs);
            waiters.add(new Waiter(event.toLowerCase(Locale.ROOT), ba, rs, unwrap(sender)));
        }
    }

    /** Resumes rs with the same ba after ms (posted, never synchronously). */
    public static void sleep(final BA ba, final ResumableSub rs, int ms) {
        synchronized (waiters) {
            forget(rs);
        }
        post(new Runnable() {
            public void run() {
                resumeLogged(ba, rs, null);
            }
        }, Math.max(0, ms));
    }

    /** Posts "complete" with [value] to whoever waits on rs (its ResumableSubWrapper); dropped if nobody waits. */
    public static void returnFromResumableSub(final ResumableSub rs, final Object value) {
        post(new Runnable() {
            public void run() {
                Waiter w = null;
                synchronized (waiters) {
                    for (Iterator<Waiter> it = waiters.iterator(); it.hasNext();) {
                        Waiter x = it.next();
                        if (x.sender == rs && x.event.equals("complete")) {
                            w = x;
                            it.remove();
                            break;
                        }
                    }
                }
                if (w != null) {
                    senderHolder.set(rs);
                    resumeLogged(w.ba, w.rs, new Object[] {value});
                }
            }
        }, 0);
    }

    private static void forget(ResumableSub rs) {
        for (Iterator<Waiter> it = waiters.iterator(); it.hasNext();) {
            if (it.next().rs == rs) it.remove();
        }
    }

    private Waiter takeWaiter(String event, Object sender) {
        Object s = unwrap(sender);
        synchronized (waiters) {
            for (Iterator<Waiter> it = waiters.iterator(); it.hasNext();) {
                Waiter w = it.next();
                if (!w.event.equals(event)) continue;
                if (w.ba != this && (w.ba == null || w.ba.target != target)) continue;
                if (w.sender != null && w.sender != s) continue;
                it.remove();
                return w;
            }
        }
        return null;
    }

    static void resumeLogged(BA ba, ResumableSub rs, Object[] result) {
        try {
            rs.resume(ba, result);
        } catch (Exception e) {
            logError("resumable sub " + rs.getClass().getName(), e);
        }
    }

    // ---- helpers for the keywords ----

    /** The main-looper handler (recreated if the main looper was replaced). */
    public static Handler getHandler() {
        Looper main = Looper.getMainLooper();
        if (handler == null || handler.getLooper() != main) handler = new Handler(main);
        return handler;
    }

    public static void post(Runnable r, long delayMs) {
        getHandler().postDelayed(r, delayMs);
    }

    public static void logError(String where, Throwable e) {
        Log.e("B4A", "Error in " + where + ": " + e, e);
    }

    /** The BA of a component: a B4A class instance, a BA, a host's class or target (or its class name). */
    public static BA findComponentBA(Object component) {
        if (component instanceof BA) return (BA) component;
        if (component instanceof B4AClass.ImplB4AClass) return ((B4AClass.ImplB4AClass) component).getBA();
        synchronized (hostBAs) {
            if (component instanceof Class) return hostBAs.get(component);
            for (BA b : hostBAs.values()) {
                if (b.target == component) return b;
                if (component instanceof String && (((String) component).equalsIgnoreCase(b.className)
                        || ((String) component).equalsIgnoreCase(b.target.getClass().getSimpleName()))) return b;
            }
            if (component != null) return hostBAs.get(component.getClass());
        }
        return null;
    }

    /** The host Activity of this BA or of a parent, else null. */
    public Activity findActivity() {
        for (BA b = this; b != null; b = b.parent) {
            if (b.activity != null) return b.activity;
        }
        return null;
    }

    /** The context of ba (see getContext), or the application's when there is no BA. */
    public static Context contextOf(BA ba) {
        return ba == null ? applicationContext : ba.getContext();
    }

    /** The Activity if there is one, else this BA's context, else the application. */
    public Context getContext() {
        Activity a = findActivity();
        if (a != null) return a;
        for (BA b = this; b != null; b = b.parent) {
            if (b.context != null) return b.context;
        }
        return applicationContext;
    }

    /** The most recently created host BA that has an Activity, or null. */
    public static Activity anyActivity() {
        Activity found = null;
        synchronized (hostBAs) {
            for (BA b : hostBAs.values()) {
                if (b.activity != null && !b.activity.isFinishing()) found = b.activity;
            }
        }
        return found;
    }

    // ---- conversions ----

    public static String NumberToString(int value) {
        return Integer.toString(value);
    }

    public static String NumberToString(long value) {
        return Long.toString(value);
    }

    public static String NumberToString(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return Double.toString(value);
        if (value == Math.rint(value) && Math.abs(value) < 1e15) return Long.toString((long) value);
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    public static String ObjectToString(Object o) {
        if (o instanceof Double || o instanceof Float) return NumberToString(((Number) o).doubleValue());
        return String.valueOf(o);
    }

    public static CharSequence ObjectToCharSequence(Object o) {
        if (o instanceof CharSequence) return (CharSequence) o;
        return ObjectToString(o);
    }

    public static double ObjectToNumber(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        if (o instanceof Character) return Double.parseDouble(String.valueOf(o));
        if (o instanceof Boolean) throw new NumberFormatException("Boolean is not a number: " + o);
        return Double.parseDouble(String.valueOf(o).trim());
    }

    public static long ObjectToLongNumber(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        String s = String.valueOf(o).trim();
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return (long) Double.parseDouble(s);
        }
    }

    public static boolean ObjectToBoolean(Object o) {
        if (o instanceof Boolean) return (Boolean) o;
        if (o == null) return false;
        return "true".equalsIgnoreCase(String.valueOf(o).trim());
    }

    /** Readable dump of the public fields of a record, as "[Name=value, ...]". */
    public static String TypeToString(Object o, boolean unused) {
        if (o == null) return "null";
        StringBuilder sb = new StringBuilder("[");
        boolean first = true;
        for (Field f : o.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            if (!first) sb.append(", ");
            first = false;
            Object v;
            try {
                v = f.get(o);
            } catch (IllegalAccessException e) {
                v = "?";
            }
            sb.append(f.getName()).append('=').append(v == o ? "(self)" : ObjectToString(v));
        }
        return sb.append(']').toString();
    }

    /** Index of the first case equal to value (numbers compared by value), else -1. */
    public static int switchObjectToInt(Object value, Object... cases) {
        for (int i = 0; i < cases.length; i++) {
            Object c = cases[i];
            if (value instanceof Number && c instanceof Number) {
                if (((Number) value).doubleValue() == ((Number) c).doubleValue()) return i;
            } else if (value == null ? c == null : value.equals(c)) {
                return i;
            }
        }
        return -1;
    }

    // ---- nested types ----

    /** Base of the generated ResumableSub_* classes; state/catchState are written only by them. */
    public abstract static class ResumableSub {
        public int state;
        public int catchState;

        public abstract void resume(BA ba, Object[] result) throws Exception;
    }

    public interface SubDelegator {
        Object SubNotFound = new Object();

        Object callSub(String sub, Object sender, Object[] args) throws Exception;
    }

    public interface IterableList {
        int getSize();

        Object Get(int index);
    }
}
