// Stand-in for the B4A runtime (anywheresoftware.b4a.objects.Timer): written from its callers in this app.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;

/** Ticks on the main looper every Interval ms while enabled, raising "<eventname>_tick" on its BA. */
public class Timer {
    private BA ba;
    private String eventName;
    private long interval;
    private boolean enabled;
    private Runnable ticker;

    /** Bound to ba's target, disabled. */
    public void Initialize(BA ba, String eventName, long interval) {
        setEnabled(false);
        this.ba = ba;
        this.eventName = eventName + "_tick";
        this.interval = interval;
    }

    public boolean IsInitialized() {
        return ba != null;
    }

    public boolean getEnabled() {
        return enabled;
    }

    /** Enabling starts the countdown from now; disabling cancels the pending tick. */
    public void setEnabled(boolean value) {
        if (value == enabled) return;
        enabled = value;
        if (ticker != null) {
            BA.getHandler().removeCallbacks(ticker);
            ticker = null;
        }
        if (value) {
            if (ba == null) throw new RuntimeException("Timer should first be initialized.");
            final Runnable r = new Runnable() {
                public void run() {
                    if (ticker != this) return;
                    BA.post(this, Math.max(1, interval));
                    ba.raiseEventSafely(Timer.this, eventName);
                }
            };
            ticker = r;
            BA.post(r, Math.max(1, interval));
        }
    }

    /** A new period; a running timer restarts its countdown. */
    public void setInterval(long value) {
        interval = value;
        if (enabled) {
            setEnabled(false);
            setEnabled(true);
        }
    }
}
