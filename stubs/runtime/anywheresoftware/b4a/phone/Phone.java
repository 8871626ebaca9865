// Stand-in for the B4A runtime (anywheresoftware.b4a.phone.Phone): written from its callers in this app.
package anywheresoftware.b4a.phone;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

import anywheresoftware.b4a.BA;

/** Members are static: the page calls them through a field that may be null. */
public class Phone {
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** A Settings.Secure value (else Global, else System); "" if not set. */
    public static String GetSettings(String name) {
        ContentResolver cr = BA.applicationContext.getContentResolver();
        String v = Settings.Secure.getString(cr, name);
        if (v == null) v = Settings.Global.getString(cr, name);
        if (v == null) v = Settings.System.getString(cr, name);
        return v == null ? "" : v;
    }

    /** Requested orientation of the host activity (ActivityInfo values: 1 = portrait, -1 = unspecified). */
    public static void SetScreenOrientation(BA ba, int orientation) {
        Activity a = ba == null ? null : ba.findActivity();
        if (a != null) a.setRequestedOrientation(orientation);
    }
}
