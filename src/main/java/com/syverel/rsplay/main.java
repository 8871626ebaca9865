/*
 * Hosts the B4XPages main page inside an Android activity that persists across instances. The
 * first instance in a process creates the root FrameLayout, the pages manager and the b4xmainpage,
 * and keeps all three in statics. Later instances only reattach that root panel and rebind the
 * manager and processBA to themselves. Each lifecycle callback, the back key, permission results
 * and activity results are forwarded to the pages manager obtained through processBA. Checked
 * exceptions are rethrown as RuntimeException, because the Android overrides cannot declare them.
 */
package com.syverel.rsplay;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.B4XViewWrapper;

/**
 * The launcher activity and host of the B4XPages main page. On create it makes sure the Starter's
 * statics are ready, makes the pages manager, then the page (B4XPage_Created with the root panel);
 * it passes resume and pause, the back key, permission results and activity results on to the page
 * through the pages manager.
 */
public class main extends android.app.Activity {
    /**
     * Set in onCreate and onResume; onDestroy clears it only when it still points at the activity
     * being destroyed.
     */
    public static main mostCurrent;
    /** The BA of the first host activity; the pages manager and the page hang under it. */
    public static BA processBA;
    public BA activityBA;
    public anywheresoftware.b4a.keywords.Common __c = null;
    public static b4xmainpage _mainpage = null;
    /** The page's root panel; kept across activity instances, like the page. */
    public static android.widget.FrameLayout _rootview = null;

    public static Class<?> getObject() {
        return main.class;
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
        BA.applicationContext = getApplication();
        try {
            // The Starter runs first: its statics (the shared folder and file provider) are ready
            // before any page code.
            starter._ensurestarted(this);
            // A failure to start the service is only logged, because `_ensurestarted` has already
            // set up the statics the page needs.
            try {
                startService(new android.content.Intent(this, starter.class));
            } catch (Exception e) {
                BA.logError("starting the starter service", e);
            }
            activityBA = new BA(this, this, "com.syverel.rsplay.main");
            // A null page means this is the first activity in the process; its BA becomes
            // processBA, and later instances keep that same BA.
            if (_mainpage == null) {
                processBA = activityBA;
                _activity_create(true);
            } else {
                _activity_create(false);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * First time: makes the pages manager, the page (new b4xmainpage, _initialize) and raises
     * B4XPage_Created with the root panel. Later activity instances show the same root panel.
     */
    public void _activity_create(boolean _firsttime) throws Exception {
        if (_firsttime) {
            // Created once per process and kept in the static `_rootview`, so the page's views
            // outlive the activity instance.
            _rootview = new android.widget.FrameLayout(this);
            setContentView(_rootview);
            // The page lays out its screens by the root panel's size, so the window is measured
            // first: the panel's height is the screen's less the title and status bars.
            android.util.DisplayMetrics _dm = getResources().getDisplayMetrics();
            android.view.View _decor = getWindow().getDecorView();
            // Measures and lays out the decor view at the exact display size, so the root panel
            // has real dimensions before the page is created.
            _decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(_dm.widthPixels, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(_dm.heightPixels, android.view.View.MeasureSpec.EXACTLY));
            _decor.layout(0, 0, _dm.widthPixels, _dm.heightPixels);
            // The order matters: the manager is initialized first, then the page is created and
            // initialized, and only then is it added with the root panel.
            b4xpagesmanager _mpm = b4xpages.getPagesManager(processBA);
            _mpm._initialize(processBA);
            b4xmainpage _page = new b4xmainpage();
            _mainpage = _page;
            _page._initialize(processBA);
            B4XViewWrapper _root = (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _rootview);
            _mpm._addmainpage(_page, _root);
        } else {
            // A view can have only one parent, so the panel is detached from the previous
            // activity's window before it is set here.
            if (_rootview.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) _rootview.getParent()).removeView(_rootview);
            }
            setContentView(_rootview);
            // Points processBA and the manager at this activity, so later page calls work on the
            // live activity rather than a destroyed one.
            processBA.activity = this;
            processBA.context = this;
            b4xpages.getPagesManager(processBA)._sethostactivity(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mostCurrent = this;
        try {
            b4xpages.getPagesManager(processBA)._activity_resume();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            b4xpages.getPagesManager(processBA)._activity_pause();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The back key closes the activity only when the page's close request answers True. */
    @Override
    public void onBackPressed() {
        try {
            b4xpages.getPagesManager(processBA)._activity_keypressback();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            b4xpagesmanager _mpm = b4xpages.getPagesManager(processBA);
            // An empty result reports one denial with an empty name, so a page waiting for a
            // permission result still resumes.
            if (permissions == null || permissions.length == 0) {
                // An interrupted request answers "not granted", so a waiting page goes on.
                _mpm._activity_permissionresult("", false);
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                // A permission without a matching entry in grantResults counts as denied: with
                // permissions [A, B] and grantResults [GRANTED], A is granted and B is not.
                boolean granted = grantResults != null && i < grantResults.length
                        && grantResults[i] == android.content.pm.PackageManager.PERMISSION_GRANTED;
                _mpm._activity_permissionresult(permissions[i], granted);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only the result code and data are passed on; the request code is dropped.
            b4xpages.getPagesManager(processBA)._activity_result(resultCode, data);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An older instance destroyed after a newer one has resumed must not clear the newer
        // reference.
        if (mostCurrent == this) {
            mostCurrent = null;
        }
    }
}
