// Stand-in for the B4A runtime (anywheresoftware.b4a.objects.IntentWrapper): written from its callers in this app.
package anywheresoftware.b4a.objects;

import android.content.Intent;
import android.net.Uri;

import anywheresoftware.b4a.AbsObjectWrapper;

/** Wraps an android Intent. */
public class IntentWrapper extends AbsObjectWrapper<Intent> {
    /** A new Intent with action and data URI ("" = no data). */
    public void Initialize(String action, String uri) {
        Intent i = new Intent(action);
        if (uri != null && uri.length() > 0) i.setData(Uri.parse(uri));
        setObject(i);
    }

    public int getFlags() {
        return getObject().getFlags();
    }

    public void setFlags(int flags) {
        getObject().setFlags(flags);
    }

    /** Sets the MIME type and keeps the data URI. */
    public void SetType(String type) {
        Intent i = getObject();
        i.setDataAndType(i.getData(), type);
    }
}
