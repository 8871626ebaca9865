package com.syverel.rsplay;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;

/**
 * Page object holding the host name, account, server state, category map and key-value store that
 * the category download reads and updates.
 */
public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    public Common __c = null;
    public String _host_name = "";
    public _accountdata _account = null;
    public _serverdata _server = null;
    public String _useragent = "";
    public String _ttlparam = "";
    public String _imagesfolder = "";
    public b4xorderedmap _categoriesmap = null;
    public keyvaluestore _kvs = null;

    /**
     * Server reachability state. IsAvailable is set true only after a category list downloads and
     * is processed, and false when that download fails.
     */
    public static class _serverdata {
        public long ConnectionDateTime;
        public boolean IsAvailable;
        public boolean IsInitialized;

        public void Initialize() {
            IsInitialized = true;
            IsAvailable = false;
            ConnectionDateTime = 0L;
        }

        @Override
        public String toString() {
            return BA.TypeToString(this, false);
        }
    }

    /**
     * One category, built from one CATEGORY_<n> section of the downloaded list.
     */
    public static class _categorydata {
        public int ID;
        public String ImagePath;
        public boolean IsInitialized;
        public String Name;
        public String ShortName;
        public String Stations;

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

    // Downloads the category list, stores it and removes cached images that are no longer used.
    public static class ResumableSub_DownloadCategories extends BA.ResumableSub {
        BA.IterableList filesGroup;
        int filesCount;
        int fileIndex;
        int categoryLimit;
        int categoryStep;
        String _connectionmessage = "";
        String _errormessage = "";
        String _url = "";
        httpjob _j = null;
        iniparser _ini = null;
        List _imagelist = null;
        int _numberofcategories = 0;
        int _i = 0;
        String _sectionname = "";
        _categorydata _category = null;
        List _imagesfromcache = null;
        String _filename = "";
        String _networkerrormessage = "";
        b4xmainpage parent;

        public ResumableSub_DownloadCategories(b4xmainpage parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                try {
                    while (true) {
                        switch (state) {
                            case -1:
                                Common.ReturnFromResumableSub(this, null);
                                return;
                            case 0:
                                state = 1;
                                this.parent.traceLog("Download category list");
                                continue;
                            case 1:
                                state = 8;
                                // The connection is checked only while the server is not marked
                                // available. A failed download clears the flag, so the next call
                                // checks again first.
                                if (!this.parent._server.IsAvailable) {
                                    state = 3;
                                }
                                continue;
                            case 3:
                                state = 4;
                                Common.WaitFor("complete", ba, this, this.parent.checkConnection());
                                state = 49;
                                return;
                            case 4:
                                state = 7;
                                // A non-empty message ends the call right away with that message.
                                // No request is made, and the common exit in state 48 is skipped.
                                if (!_connectionmessage.equals("")) {
                                    state = 6;
                                }
                                continue;
                            case 6:
                                state = 7;
                                Common.ReturnFromResumableSub(this, _connectionmessage);
                                return;
                            case 7:
                                state = 8;
                                continue;
                            case 8:
                                state = 9;
                                _errormessage = "";
                                // For registered devices the credentials are added as path
                                // segments, for example
                                // "<host>/str/stations/categoryList.cfm/did.<DeviceID>/tok.<Token>".
                                _url = this.parent._host_name + "/str/stations/categoryList.cfm";
                                continue;
                            case 9:
                                state = 12;
                                if (this.parent.isRegistered()) {
                                    state = 11;
                                }
                                continue;
                            case 11:
                                state = 12;
                                _url = _url + "/did." + this.parent._account.DeviceID + "/tok."
                                        + this.parent._account.Token;
                                continue;
                            case 12:
                                state = 13;
                                (_j = new httpjob())._initialize(ba, "", this.parent);
                                _j._download(_url);
                                _j._getrequest().SetHeader("User-Agent", this.parent._useragent);
                                _j._getrequest().SetHeader("TTLParam", this.parent._ttlparam);
                                // start time of the request, used to log the connection time
                                _j._tag = DateTime.getNow();
                                Common.WaitFor("jobdone", ba, this, _j);
                                state = 50;
                                return;
                            case 13:
                                state = 48;
                                // On failure the old category map stays as it is, because it is
                                // cleared only on the success path below.
                                if (_j._success) {
                                    state = 15;
                                    continue;
                                }
                                state = 41;
                                continue;
                            case 15:
                                state = 16;
                                (_ini = new iniparser())._initialize(ba, _j._getstring());
                                (_imagelist = new List()).Initialize();
                                this.parent._categoriesmap._clear();
                                // Missing count defaults to 0, and the value is parsed as a double
                                // then truncated, so "3.0" gives 3. With 0 the map stays empty,
                                // the keep-list stays empty and every cached image is deleted.
                                _numberofcategories = (int) Double.parseDouble(_ini._getvalue("CATEGORIES",
                                        "NumberOfCategories", BA.NumberToString(0)));
                                continue;
                            case 16:
                                state = 25;
                                // Counts _i from 1 to the category count inclusive. With a count
                                // of 3 this reads CATEGORY_1, CATEGORY_2 and CATEGORY_3. State 51
                                // tests the bound and state 52 steps.
                                this.categoryStep = 1;
                                categoryLimit = _numberofcategories;
                                _i = 1;
                                state = 51;
                                continue;
                            case 18:
                                state = 19;
                                continue;
                            case 19:
                                state = 24;
                                // Each section is parsed under its own handler. A bad value, such
                                // as a non-numeric ID, is logged in state 23 and the loop moves on
                                // to the next section.
                                catchState = 23;
                                state = 21;
                                continue;
                            case 21:
                                state = 24;
                                catchState = 23;
                                _sectionname = "CATEGORY_" + BA.NumberToString(_i);
                                (_category = new _categorydata()).Initialize();
                                _category.ID = (int) Double.parseDouble(_ini._getvalue(_sectionname,
                                        "ID", BA.NumberToString(0)));
                                _category.Name = _ini._getvalue(_sectionname, "Name", "");
                                _category.ShortName = _ini._getvalue(_sectionname, "ShortName", "");
                                _category.Stations = _ini._getvalue(_sectionname, "StationsPrimary", "");
                                _category.ImagePath = this.parent.stripDomain(_ini._getvalue(_sectionname,
                                        "FilepathL", ""));
                                this.parent._categoriesmap._put(_category.ID, _category);
                                // _imagelist is the keep-list for the cache cleanup. It gets a
                                // name only when the section parsed without an exception up to
                                // this point.
                                _imagelist.Add(this.parent.getFileName(_category.ImagePath));
                                continue;
                            case 23:
                                state = 24;
                                catchState = 0;
                                Common.LogImpl("61245226", BA.ObjectToString(Common.LastException(ba)), 0);
                                continue;
                            case 24:
                                state = 52;
                                catchState = 0;
                                continue;
                            case 25:
                                state = 26;
                                // Stored after the loop, so the saved map holds every section that
                                // parsed, even when some failed.
                                this.parent._kvs._put("CategoriesMap",
                                        this.parent._categoriesmap._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv0());
                                this.parent.traceLog("Processed category list");
                                _imagesfromcache = new List();
                                // The listing of the images folder replaces the empty list created
                                // above.
                                _imagesfromcache = File.ListFiles(this.parent._imagesfolder);
                                continue;
                            case 26:
                                {
                                    state = 39;
                                    // Walks the cached files by index. State 53 tests the end and
                                    // state 54 steps.
                                    BA.IterableList list = filesGroup = _imagesfromcache;
                                    fileIndex = 0;
                                    filesCount = list.getSize();
                                    state = 53;
                                    continue;
                                }
                            case 28:
                                state = 29;
                                continue;
                            case 29:
                                state = 38;
                                // cached image no longer used by any category
                                if (_imagelist.IndexOf(_filename) == -1) {
                                    state = 31;
                                }
                                continue;
                            case 31:
                                state = 32;
                                continue;
                            case 32:
                                state = 37;
                                catchState = 36;
                                state = 34;
                                continue;
                            case 34:
                                state = 37;
                                catchState = 36;
                                // A failed delete is logged in state 36, and the walk continues
                                // with the next file.
                                File.Delete(this.parent._imagesfolder, _filename);
                                continue;
                            case 36:
                                state = 37;
                                catchState = 0;
                                Common.LogImpl("61245239", BA.ObjectToString(Common.LastException(ba)), 0);
                                continue;
                            case 37:
                                state = 38;
                                catchState = 0;
                                continue;
                            case 38:
                                state = 54;
                                continue;
                            case 39:
                                state = 48;
                                // Reached only after a successful download and cleanup, so images
                                // are refreshed and the server is marked available only then.
                                this.parent.updateCategoryImages();
                                this.parent._server.IsAvailable = true;
                                continue;
                            case 41:
                                state = 42;
                                // Cleared so the next download runs the connection check first.
                                this.parent._server.IsAvailable = false;
                                Common.WaitFor("complete", ba, this, this.parent.checkNetwork());
                                state = 55;
                                return;
                            case 42:
                                state = 47;
                                // A network problem reports "No connection". If the network is
                                // fine, the failure is put down to the service.
                                if (!_networkerrormessage.equals("")) {
                                    state = 44;
                                    continue;
                                }
                                state = 46;
                                continue;
                            case 44:
                                state = 47;
                                _errormessage = "No connection";
                                continue;
                            case 46:
                                state = 47;
                                _errormessage = "Service temporarily unavailable";
                                continue;
                            case 47:
                                state = 48;
                                continue;
                            case 48:
                                state = -1;
                                // Common exit for success and download failure. The returned
                                // message is "" on success.
                                _j._release();
                                this.parent.updateConnectionStatus();
                                Common.ReturnFromResumableSub(this, _errormessage);
                                return;
                            case 49:
                                state = 4;
                                _connectionmessage = (String) result[0];
                                continue;
                            case 50:
                                state = 13;
                                _j = (httpjob) result[0];
                                // The elapsed time is the difference between two DateTime.getNow
                                // values in milliseconds. A start of 1000 and an end of 2500 logs
                                // "Connection time: 1500. Data processing...".
                                this.parent.traceLog("Connection time: " + BA.NumberToString(DateTime.getNow()
                                        - BA.ObjectToLongNumber(_j._tag))
                                        + ". Data processing...");
                                continue;
                            case 51:
                                {
                                    state = 25;
                                    int step = this.categoryStep;
                                    // The bound test allows both step directions. This loop always
                                    // steps by 1.
                                    if (step > 0 && _i <= categoryLimit || step < 0 && _i >= categoryLimit) {
                                        state = 18;
                                    }
                                    continue;
                                }
                            case 52:
                                state = 51;
                                _i = _i + 0 + this.categoryStep;
                                continue;
                            case 53:
                                state = 39;
                                if (fileIndex < filesCount) {
                                    state = 28;
                                    _filename = BA.ObjectToString(filesGroup.Get(fileIndex));
                                }
                                continue;
                            case 54:
                                state = 53;
                                fileIndex++;
                                continue;
                            case 55:
                                state = 42;
                                _networkerrormessage = (String) result[0];
                                continue;
                            default:
                                continue;
                        }
                    }
                } catch (Exception e) {
                    // Without a handler the exception leaves resume. Otherwise it is recorded for
                    // LastException and control jumps to the handler state.
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    ba.setLastException(e);
                }
            }
        }
    }
}
