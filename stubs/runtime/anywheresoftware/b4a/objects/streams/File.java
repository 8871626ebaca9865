// Stand-in for the B4A runtime (anywheresoftware.b4a.objects.streams.File): written from its callers in this app.
package anywheresoftware.b4a.objects.streams;

import android.os.Environment;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Files by (dir, name); DirAssets is a marker for the APK's assets. Members are static. */
public class File {
    private static final String ASSETS = "AssetsDir";

    /** The app's private files dir. */
    public static String getDirInternal() {
        return BA.applicationContext.getFilesDir().getAbsolutePath();
    }

    public static String getDirAssets() {
        return ASSETS;
    }

    public static boolean getExternalWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String Combine(String dir, String name) {
        return new java.io.File(dir, name).toString();
    }

    private static java.io.File file(String dir, String name) {
        return name == null || name.length() == 0 ? new java.io.File(dir) : new java.io.File(dir, name);
    }

    /** name "" tests dir itself. */
    public static boolean Exists(String dir, String name) {
        if (ASSETS.equals(dir)) {
            try {
                OpenInput(dir, name).Close();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return file(dir, name).exists();
    }

    /** Creates dir (and missing parents) inside parent. */
    public static void MakeDir(String parent, String dir) {
        file(parent, dir).mkdirs();
    }

    /** Deletes a file or an empty dir; name "" deletes dir. */
    public static boolean Delete(String dir, String name) {
        return file(dir, name).delete();
    }

    public static boolean IsDirectory(String dir, String name) {
        return file(dir, name).isDirectory();
    }

    /** The names of dir's entries (an empty list if dir cannot be read). */
    public static List ListFiles(String dir) {
        String[] names = new java.io.File(dir).list();
        List l = new List();
        // A dir that is missing or cannot be read gives an empty, initialized and modifiable list
        // here, while B4A's File.ListFiles returns an uninitialized list in that case and a
        // read-only list otherwise.
        l.setObject(names == null ? new ArrayList<Object>() : new ArrayList<Object>(Arrays.asList(names)));
        return l;
    }

    public static long Size(String dir, String name) {
        return file(dir, name).length();
    }

    public static OutputStreamWrapper OpenOutput(String dir, String name, boolean append) throws IOException {
        OutputStreamWrapper w = new OutputStreamWrapper();
        w.setObject(new FileOutputStream(file(dir, name), append));
        return w;
    }

    /** Opens a file, or an asset when dir is DirAssets. */
    public static InputStreamWrapper OpenInput(String dir, String name) throws IOException {
        InputStreamWrapper w = new InputStreamWrapper();
        if (ASSETS.equals(dir)) w.setObject(BA.applicationContext.getAssets().open(name));
        else w.setObject(new java.io.FileInputStream(file(dir, name)));
        return w;
    }

    /** Copies every byte of in to out, then closes in; out stays open (callers close it). */
    public static void Copy2(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            out.flush();
        } finally {
            in.close();
        }
    }

    public static class OutputStreamWrapper extends AbsObjectWrapper<OutputStream> {
        /** Flushes and closes. */
        public void Close() throws IOException {
            getObject().close();
        }
    }

    public static class InputStreamWrapper extends AbsObjectWrapper<InputStream> {
        public void Close() throws IOException {
            getObject().close();
        }
    }
}
