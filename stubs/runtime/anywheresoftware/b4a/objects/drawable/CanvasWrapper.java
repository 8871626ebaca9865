// Stand-in for the B4A runtime (anywheresoftware.b4a.objects.drawable.CanvasWrapper): written from its callers in this app.
package anywheresoftware.b4a.objects.drawable;

import android.graphics.Bitmap;

import anywheresoftware.b4a.AbsObjectWrapper;

/** Only its nested BitmapWrapper is used by the app. */
public class CanvasWrapper {

    /** Wraps an android.graphics.Bitmap (empty = no bitmap, e.g. the "no icon" argument of Msgbox2Async). */
    public static class BitmapWrapper extends AbsObjectWrapper<Bitmap> {
        public BitmapWrapper() {
        }

        public int getWidth() {
            return getObject().getWidth();
        }

        public int getHeight() {
            return getObject().getHeight();
        }
    }
}
