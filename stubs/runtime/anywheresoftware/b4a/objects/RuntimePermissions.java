// Stand-in for the B4A runtime (anywheresoftware.b4a.objects.RuntimePermissions): written from its callers in this app.
package anywheresoftware.b4a.objects;

import android.app.Activity;
import android.content.pm.PackageManager;

import anywheresoftware.b4a.BA;

public class RuntimePermissions {
    /** Request code of the permission requests made here. */
    public static final int REQUEST_CODE = 8412;

    /**
     * If granted (or no activity can ask), raises "b4xpage_permissionresult" (permission, Boolean) on ba,
     * posted; otherwise asks the host activity, whose onRequestPermissionsResult raises the result.
     */
    public void CheckAndRequest(final BA ba, final String permission) {
        boolean granted = BA.applicationContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        Activity a = ba.findActivity();
        if (granted || a == null) {
            final Boolean result = granted;
            BA.post(new Runnable() {
                public void run() {
                    ba.raiseEventSafely(null, "b4xpage_permissionresult", permission, result);
                }
            }, 0);
            return;
        }
        a.requestPermissions(new String[] {permission}, REQUEST_CODE);
    }
}
