/*
 * Sets up the process-wide file provider over the "shared" folder, using static state that is safe
 * to initialize from either main or the service. `_ensurestarted` creates the provider
 * (`_process_globals`) and then initializes its folder (`_service_create`); the provider yields
 * content URIs, or file URIs on older SDKs, for intents. The synchronized guard lets the set-up
 * run once per process, whichever caller arrives first.
 */
package com.syverel.rsplay;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.streams.File;

/**
 * The Starter service: runs before the first activity and holds the process-wide state, here the
 * file provider over the "shared" folder (File.DirInternal/shared) that the manifest's FileProvider
 * serves. main calls _ensurestarted before it creates the page, so the statics are ready even where
 * the service itself starts later.
 */
public class starter extends android.app.Service {
    public static Class<?> getObject() {
        return starter.class;
    }

    public static BA processBA;
    public anywheresoftware.b4a.keywords.Common __c = null;
    /** The file provider. */
    public static _fileprovider _provider = null;

    /**
     * Files shared with other apps (the update APK) live in _sharedfolder.
     */
    public static class _fileprovider {
        /**
         * Every content URI is built with this authority.
         */
        public static final String AUTHORITY = "com.syverel.rsplay.provider";
        public String _sharedfolder = "";

        public String _initialize() throws Exception {
            // Stores the path before creating the folder, so `_ensurestarted` can treat a
            // non-empty path as the sign that set-up has run.
            _sharedfolder = File.Combine(File.getDirInternal(), "shared");
            File.MakeDir(File.getDirInternal(), "shared");
            return "";
        }

        /** The content URI (android.net.Uri) of a file of the shared folder. */
        public Object GetFileUri(String _filename) throws Exception {
            return androidx.core.content.FileProvider.getUriForFile(BA.applicationContext, AUTHORITY,
                    new java.io.File(_sharedfolder, _filename));
        }

        /**
         * Points the intent at a file of the shared folder: a content URI with read permission from
         * SDK 24, a file URI before.
         */
        public void SetIntentFile(IntentWrapper _i, String _filename) throws Exception {
            android.content.Intent in = (android.content.Intent) _i.getObject();
            // From SDK 24 a file URI cannot be given to another app, so a content URI with a read
            // grant is used instead.
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                in.setData((android.net.Uri) GetFileUri(_filename));
                in.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                in.setData(android.net.Uri.fromFile(new java.io.File(_sharedfolder, _filename)));
            }
        }
    }

    public static String _process_globals() throws Exception {
        _provider = new _fileprovider();
        return "";
    }

    public static String _service_create() throws Exception {
        _provider._initialize();
        return "";
    }

    /** Runs the Starter's set-up once per process (from main or from the service itself). */
    public static synchronized void _ensurestarted(android.content.Context context) throws Exception {
        // An application context that is already set is kept; otherwise it is taken from the
        // caller.
        if (BA.applicationContext == null) {
            BA.applicationContext = (android.app.Application) context.getApplicationContext();
        }
        // Set-up is skipped once the folder path is filled; a null provider, such as one cleared
        // between tests, runs it again.
        if (_provider != null && !"".equals(_provider._sharedfolder)) {
            return;
        }
        // The provider must exist before `_service_create` initializes it.
        _process_globals();
        _service_create();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            _ensurestarted(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The service's own BA is made after the statics are ready.
        processBA = new BA(this, this, "com.syverel.rsplay.starter");
    }

    @Override
    public int onStartCommand(android.content.Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not recreate the service after the process is
        // killed.
        return START_NOT_STICKY;
    }

    @Override
    public android.os.IBinder onBind(android.content.Intent intent) {
        return null;
    }
}
