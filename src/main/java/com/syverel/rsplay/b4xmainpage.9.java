package com.syverel.rsplay;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public Common __c = null;
    public String _host_name = "";
    public _trackdata _currenttrack = null;
    public _trackdata _nexttrack = null;
    public String _cachedir = "";
    public String _imagedir = "";
    /**
     * Holds catalog IDs as strings. The cache optimization matches them against file names in
     * _cachedir, so a cached track's file name must be exactly its CatalogID as produced by
     * BA.NumberToString.
     */
    public anywheresoftware.b4a.objects.collections.List _cachehistory = null;
    public b4xorderedmap _categories = null;

    /**
     * Category record. Initialize must run before use, since it sets IsInitialized and replaces
     * the null strings with empty ones.
     */
    public static class _categorydata {
        public boolean IsInitialized;
        public int ID;
        public String Name;
        public String ShortName;
        public String Stations;
        /**
         * Server path: it is appended to _host_name for download, and the name returned by
         * _getfilename for it names the local copy in _imagedir.
         */
        public String ImagePath;

        public void Initialize() {
            IsInitialized = true;
            ID = 0;
            Name = "";
            ShortName = "";
            Stations = "";
            ImagePath = "";
        }

        @Override
        public String toString() {
            return BA.TypeToString(this, false);
        }
    }

    // Frees cache space: first deletes cached tracks that are not in the history,
    // then deletes history tracks (newest first) in batches of 10 until the cache fits.
    public static class ResumableSub_CacheOptimization extends BA.ResumableSub {
        public ResumableSub_CacheOptimization(b4xmainpage parent) {
            this.parent = parent;
        }
        b4xmainpage parent;
        anywheresoftware.b4a.objects.collections.List _listfiles = null;
        long _freespace = 0L;
        String _catalogid = "";
        int _count = 0;
        int _i = 0;
        BA.IterableList fileGroup;
        int fileIndex;
        int fileGroupLen;
        int historyStep;
        int historyLimit;

        @Override
        public void resume(BA ba, Object[] result) throws Exception{

            // This sub has no Wait For, so the whole pass, every delete included, runs within one
            // resume call and ends through ReturnFromResumableSub.
            while (true) {
                try {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this,null);
                        return;
                    case 0:
                        state = 1;
                        _listfiles = new anywheresoftware.b4a.objects.collections.List();
                        _listfiles = anywheresoftware.b4a.keywords.Common.File.ListFiles(parent._cachedir);
                        _freespace = parent._getfreespacemb();
                        if (true) break;

                    case 1:
                        state = 4;
                        // Optimization runs when the cache holds more than 5000 files or less than
                        // 500 MB is free. Otherwise the sub returns True at once. The same two
                        // limits are used at every later check.
                        if (_listfiles.getSize()<=5000 && _freespace>=500L) { 
                            state = 3;
                        }if (true) break;

                    case 3:
                        state = 4;
                        Common.ReturnFromResumableSub(this,Common.True);
                        return;
                    case 4:
                        state = 5;
                        parent._tracelog("Total "+BA.NumberToString(_listfiles.getSize())+" tracks in cache");
                        parent._tracelog(BA.NumberToString(_freespace)+" MB available");
                        parent._tracelog("Start cache optimization");
                        if (true) break;

                    case 5:
//for
                        state = 18;
                        // The loop walks the listing taken in state 0, so files deleted during the
                        // pass do not change the iteration.
                        fileGroup = _listfiles;
                        fileIndex = 0;
                        fileGroupLen = fileGroup.getSize();
                        this.state = 44;
                        if (true) break;

                    case 7:
                        state = 8;
                        if (true) break;

                    case 8:
                        state = 17;
                        // A file is deleted only if it is not in the history and is neither the
                        // current nor the next track. Both _currenttrack and _nexttrack are
                        // dereferenced here, so they must be set before this sub runs.
                        if (parent._cachehistory.IndexOf((Object)(_catalogid))==-1 && _catalogid.equals(BA.NumberToString(parent._currenttrack.CatalogID)) == false && _catalogid.equals(BA.NumberToString(parent._nexttrack.CatalogID)) == false) { 
                            state = 10;
                        }if (true) break;

                    case 10:
                        state = 11;
                        if (true) break;

                    case 11:
//try
                        state = 16;
                        catchState = 15;
                        state = 13;
                        if (true) continue;

                    case 13:
                        state = 16;
                        catchState = 15;
                        anywheresoftware.b4a.keywords.Common.File.Delete(parent._cachedir,_catalogid);
                        if (true) break;

                    case 15:
                        state = 16;
                        catchState = 0;
                        // A failed delete is logged and the loop moves on to the next file.
                        anywheresoftware.b4a.keywords.Common.LogImpl("61835023",BA.ObjectToString(Common.LastException(ba)),0);
                        if (true) break;
                    case 16:
                        state = 17;
                        catchState = 0;
                        if (true) break;

                    case 17:
                        state = 45;
                        if (true) break;

                    case 18:
                        state = 19;
                        // Re-read after the first phase. If that phase already brought the cache
                        // within limits, the history files are left untouched.
                        _listfiles = new anywheresoftware.b4a.objects.collections.List();
                        _listfiles = anywheresoftware.b4a.keywords.Common.File.ListFiles(parent._cachedir);
                        _freespace = parent._getfreespacemb();
                        parent._tracelog("Total "+BA.NumberToString(_listfiles.getSize())+" tracks in cache");
                        parent._tracelog(BA.NumberToString(_freespace)+" MB available");
                        if (true) break;

                    case 19:
                        state = 22;
                        if (_listfiles.getSize()<=5000 && _freespace>=500L) { 
                            state = 21;
                        }if (true) break;

                    case 21:
                        state = 22;
                        parent._tracelog("Cache optimized");
                        Common.ReturnFromResumableSub(this,Common.True);
                        return;
                    case 22:
                        state = 23;
                        parent._tracelog("Start cache optimization");
                        _count = (int) (0);
                        if (true) break;

                    case 23:
//for
                        state = 43;
                        historyStep = -1;
                        historyLimit = 10;
                        // Starts at the last history index. An empty history gives -1, which fails
                        // the loop test at once.
                        _i = (int) (parent._cachehistory.getSize()-1) ;
                        state = 46;
                        if (true) break;

                    case 25:
                        state = 26;
                        _catalogid = BA.ObjectToString(parent._cachehistory.Get(_i));
                        if (true) break;

                    case 26:
                        state = 42;
                        if (_catalogid.equals(BA.NumberToString(parent._currenttrack.CatalogID)) == false && _catalogid.equals(BA.NumberToString(parent._nexttrack.CatalogID)) == false) { 
                            state = 28;
                        }if (true) break;

                    case 28:
                        state = 29;
                        if (true) break;

                    case 29:
//try
                        state = 34;
                        catchState = 33;
                        state = 31;
                        if (true) continue;

                    case 31:
                        state = 34;
                        catchState = 33;
                        // Only the file is deleted; the entry stays in _cachehistory.
                        anywheresoftware.b4a.keywords.Common.File.Delete(parent._cachedir,_catalogid);
                        _count = (int) (_count+1);
                        if (true) break;

                    case 33:
                        state = 34;
                        catchState = 0;
                        anywheresoftware.b4a.keywords.Common.LogImpl("61835045",BA.ObjectToString(Common.LastException(ba)),0);
                        if (true) break;
                    case 34:
                        state = 41;
                        catchState = 0;
                        // The limits are re-checked only after every 10 counted deletions, not
                        // after each one. A delete that throws skips the increment and is not
                        // counted.
                        if (_count==10) { 
                            state = 36;
                        }if (true) break;

                    case 36:
                        state = 37;
                        // Re-read the cache state after the last batch of deletions
                        _listfiles = anywheresoftware.b4a.keywords.Common.File.ListFiles(parent._cachedir);
                        _freespace = parent._getfreespacemb();
                        if (true) break;

                    case 37:
                        state = 40;
                        if (_listfiles.getSize()<=5000 && _freespace>=500L) { 
                            state = 39;
                        }if (true) break;

                    case 39:
                        state = 40;
                        parent._tracelog("Cache optimized");
                        Common.ReturnFromResumableSub(this,Common.True);
                        return;
                    case 40:
                        state = 41;
                        // Another 10 deletions must pass before the next re-check.
                        _count = (int) (0);
                        if (true) break;

                    case 41:
                        state = 42;
                        if (true) break;

                    case 42:
                        state = 47;
                        if (true) break;

                    case 43:
                        state = -1;
                        // Reaching this state always returns False. The cache is re-read here only
                        // for the log, and the limits are not checked again.
                        _listfiles = new anywheresoftware.b4a.objects.collections.List();
                        _listfiles = anywheresoftware.b4a.keywords.Common.File.ListFiles(parent._cachedir);
                        _freespace = parent._getfreespacemb();
                        parent._tracelog("Cache optimization failed");
                        parent._tracelog("Total "+BA.NumberToString(_listfiles.getSize())+" tracks in cache");
                        parent._tracelog(BA.NumberToString(_freespace)+" MB available");
                        Common.ReturnFromResumableSub(this,Common.False);
                        return;
                    case 44:
//for
                        state = 18;
                        if (fileIndex < fileGroupLen) {
                            state = 7;
                            _catalogid = BA.ObjectToString(fileGroup.Get(fileIndex));}
                        if (true) break;

                    case 45:
                        state = 44;
                        fileIndex++;
                        if (true) break;

                    case 46:
//for
                        state = 43;
                        // With historyStep -1 and historyLimit 10 this loop runs while _i >= 10,
                        // so history entries 0 to 9 are never deleted here. For a history of 25
                        // entries, indices 24 down to 10 are tried, 15 in all; with 10 or fewer
                        // entries this phase deletes nothing.
                        if ((historyStep > 0 && _i <= historyLimit) || (historyStep < 0 && _i >= historyLimit)) {
                            state = 25;
                        }if (true) break;
                    case 47:
                        state = 46;
                        _i = (int) ((_i + 0) + historyStep);
                        if (true) break;
                }
                } catch (Exception e) {
                    // catchState is non-zero only inside a try region. An exception there jumps to
                    // the matching catch state with LastException set; anywhere else it propagates
                    // to the caller.
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    ba.setLastException(e);
                }
            }
        }
    }

    // Downloads each category image that is already cached and deletes the local copy
    // when its size differs from the downloaded content length.
    public static class ResumableSub_CategoryImagesUpdate extends BA.ResumableSub {
        public ResumableSub_CategoryImagesUpdate(b4xmainpage parent) {
            this.parent = parent;
        }
        b4xmainpage parent;
        _categorydata _category = null;
        String _filename = "";
        httpjob _j = null;
        BA.IterableList categoryGroup;
        int categoryIndex;
        int categoryGroupLen;

        @Override
        public void resume(BA ba, Object[] result) throws Exception{

            while (true) {
                try {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        state = 1;
                        if (true) break;

                    case 1:
//for
                        state = 22;
                        categoryGroup = parent._categories._getvalues();
                        categoryIndex = 0;
                        categoryGroupLen = categoryGroup.getSize();
                        this.state = 23;
                        if (true) break;

                    case 3:
                        state = 4;
                        _filename = parent._getfilename(_category.ImagePath);
                        if (true) break;

                    case 4:
//if
                        state = 21;
                        // Only images already on disk are checked, so a missing image causes no
                        // request.
                        if (anywheresoftware.b4a.keywords.Common.File.Exists(parent._imagedir,_filename)) { 
                            state = 6;
                        }if (true) break;

                    case 6:
                        state = 7;
                        _j = new httpjob();
                        _j._initialize(ba,"",parent);
                        // ImagePath is appended directly to _host_name with no separator added.
                        _j._download(parent._host_name+_category.ImagePath);
                        // A request that times out ends with _success false, and the local file is
                        // kept.
                        _j._getrequest().setTimeout((int) (3000));
                        // Images are checked one at a time. The loop resumes only after this job's
                        // JobDone.
                        Common.WaitFor("jobdone", ba, this, (Object)(_j));
                        this.state = 25;
                        return;
                    case 25:
                        this.state = 7;
                        _j = (httpjob) result[0];
                        if (true) break;

                    case 7:
//if
                        state = 20;
                        if (_j._success) { 
                            state = 9;
                        }if (true) break;

                    case 9:
                        state = 10;
                        if (true) break;

                    case 10:
//if
                        state = 19;
                        // A size mismatch removes the local copy. A matching size, or a failed
                        // download, keeps it.
                        if (parent._getcontentlength(_j)!=anywheresoftware.b4a.keywords.Common.File.Size(parent._imagedir,_filename)) { 
                            state = 12;
                        }if (true) break;

                    case 12:
                        state = 13;
                        if (true) break;

                    case 13:
//try
                        state = 18;
                        catchState = 17;
                        state = 15;
                        if (true) continue;

                    case 15:
                        state = 18;
                        catchState = 17;
                        anywheresoftware.b4a.keywords.Common.File.Delete(parent._imagedir,_filename);
                        if (true) break;

                    case 17:
                        state = 18;
                        catchState = 0;
                        anywheresoftware.b4a.keywords.Common.LogImpl("61310735",BA.ObjectToString(Common.LastException(ba)),0);
                        if (true) break;

                    case 18:
                        state = 19;
                        catchState = 0;
                        if (true) break;

                    case 19:
                        state = 20;
                        if (true) break;

                    case 20:
                        state = 21;
                        // Reached on both success and failure, so every job created in state 6 is
                        // released once.
                        _j._release();
                        if (true) break;

                    case 21:
                        state = 24;
                        if (true) break;

                    case 22:
                        state = -1;
                        if (true) break;

                    case 23:
//for
                        state = 22;
                        if (categoryIndex < categoryGroupLen) {
                            state = 3;
                            _category = (_categorydata)(categoryGroup.Get(categoryIndex));}
                        if (true) break;

                    case 24:
                        state = 23;
                        categoryIndex++;
                        if (true) break;
                }
                } catch (Exception e) {
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    ba.setLastException(e);
                }
            }
        }
    }

    // Returns true when notifications may be posted, requesting POST_NOTIFICATIONS if needed.
    public static class ResumableSub_CheckAndRequestNotificationPermission extends BA.ResumableSub {
        public ResumableSub_CheckAndRequestNotificationPermission(b4xmainpage parent) {
            this.parent = parent;
        }
        b4xmainpage parent;
        anywheresoftware.b4a.phone.Phone _p = null;
        anywheresoftware.b4j.object.JavaObject _ctxt = null;
        int _targetsdkversion = 0;
        anywheresoftware.b4j.object.JavaObject _notificationsmanager = null;
        boolean _notificationsenabled = false;
        anywheresoftware.b4a.objects.RuntimePermissions _rp = null;
        String _permission = "";
        boolean _result = false;

        @Override
        public void resume(BA ba, Object[] result) throws Exception{

            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this,null);
                        return;
                    case 0:
                        state = 1;
                        _p = new anywheresoftware.b4a.phone.Phone();
                        if (true) break;

                    case 1:
//if
                        state = 6;
                        // POST_NOTIFICATIONS became a runtime permission in Android 13 (API 33).
                        // Earlier versions need no request.
                        if (_p.getSdkVersion()<33) { 
                            state = 3;
                        }if (true) break;

                    case 3:
                        state = 6;
                        Common.ReturnFromResumableSub(this,Common.True);
                        return;
                    case 6:
                        state = 7;
                        _ctxt = new anywheresoftware.b4j.object.JavaObject();
                        _ctxt.InitializeContext(ba);
                        // The target SDK is read from ApplicationInfo through reflection, because
                        // the device SDK alone does not decide whether the runtime request
                        // applies.
                        _targetsdkversion = (int) (BA.ObjectToNumber(_ctxt.RunMethodJO("getApplicationInfo",(Object[])(anywheresoftware.b4a.keywords.Common.Null)).GetField("targetSdkVersion")));
                        if (true) break;

                    case 7:
//if
                        state = 12;
                        // An app targeting below 33 is treated as allowed without asking.
                        if (_targetsdkversion<33) { 
                            state = 9;
                        }if (true) break;

                    case 9:
                        state = 12;
                        Common.ReturnFromResumableSub(this,Common.True);
                        return;
                    case 12:
                        state = 13;
                        _notificationsmanager = new anywheresoftware.b4j.object.JavaObject();
                        _notificationsmanager = (anywheresoftware.b4j.object.JavaObject) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), _ctxt.RunMethod("getSystemService",new Object[]{(Object)("notification")}));
                        // If notifications are already enabled, no permission dialog is shown.
                        _notificationsenabled = BA.ObjectToBoolean(_notificationsmanager.RunMethod("areNotificationsEnabled",(Object[])(anywheresoftware.b4a.keywords.Common.Null)));
                        if (true) break;

                    case 13:
//if
                        state = 18;
                        if (_notificationsenabled) { 
                            state = 15;
                        }if (true) break;

                    case 15:
                        state = 18;
                        Common.ReturnFromResumableSub(this,Common.True);
                        return;
                    case 18:
                        state = -1;
                        _rp = new anywheresoftware.b4a.objects.RuntimePermissions();
                        _rp.CheckAndRequest(ba,"android.permission.POST_NOTIFICATIONS");
                        // The wait has no sender, so the next permission result delivered to this
                        // page resumes it. result[0] is the permission name and result[1] whether
                        // it was granted.
                        Common.WaitFor("b4xpage_permissionresult", ba, this, null);
                        this.state = 19;
                        return;
                    case 19:
                        this.state = -1;
                        _permission = (String) result[0];
                        _result = (Boolean) result[1];
                        anywheresoftware.b4a.keywords.Common.LogImpl("625886733",_permission+": "+BA.ObjectToString(_result),0);
                        Common.ReturnFromResumableSub(this,_result);
                        return;
                }
            }
        }
    }
}
