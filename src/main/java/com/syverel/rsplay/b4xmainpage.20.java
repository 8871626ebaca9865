package com.syverel.rsplay;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;

public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    public Common __c = null;
    public int _view_stations = 0;

    public static class _categorydata {
        public boolean IsInitialized;
        public int ID;
        public String Name;
        public String ShortName;
        /**
         * Comma-separated list that is split on "," before being passed to showStations.
         */
        public String Stations;
        public String ImagePath;

        public void Initialize() {
            // Strings start empty rather than null so they can be compared and split straight
            // away.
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

    public int currentCategoryId2 = 0;
    public int previousView = 0;
    /**
     * Milliseconds from DateTime.getNow. 0 means no download has been recorded.
     */
    public long lastDownloadDateTime = 0L;
    public b4xorderedmap categories = null;
    public b4xorderedmap stations = null;
    public keyvaluestore keyValueStore = null;

    /**
     * Handles the music button: returns to the current category's stations, or downloads or
     * refreshes the data before showing categories. Each WaitFor sets the state that stores its
     * result, then returns until the download completes.
     */
    public static class ResumableSub_MusicButton_Click extends BA.ResumableSub {
        public ResumableSub_MusicButton_Click(b4xmainpage parent) {
            this.parent = parent;
        }

        b4xmainpage parent;
        _categorydata _category = null;
        String _downloadcategoriesmessage = "";
        String _downloadstationsmessage = "";

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
                        state = 1;
                        continue;

                    case 1:
                        // Back from the stations view: show the current category's stations again
                        state = 28;
                        if (parent.previousView == parent._view_stations) {
                            state = 3;
                            continue;
                        }
                        // When no download is needed, the flow ends here without showing anything.
                        if (parent.isDownloadNeeded()) {
                            state = 5;
                        }
                        continue;

                    case 3:
                        state = 28;
                        _category = (_categorydata) parent.categories._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvv4(parent.currentCategoryId2);
                        parent.showStations(parent._view_stations, _category.Name,
                                Common.ArrayToList(Regex.Split(",", _category.Stations)));
                        continue;

                    case 5:
                        state = 6;
                        continue;

                    case 6:
                        // Download everything when nothing is cached, refresh when the data is older than six hours
                        state = 27;
                        // If either map is empty, both are downloaded again and failures are shown
                        // as errors. Cached data is only refreshed when it is stale.
                        if (parent.categories._getsize() != 0 && parent.stations._getsize() != 0) {
                            double elapsed = DateTime.getNow() - parent.lastDownloadDateTime;
                            // 3.6E06 ms is one hour, so data downloaded seven hours ago gives
                            // 25,200,000 / 3.6E06 = 7 and triggers a refresh.
                            if (elapsed / 3.6E06 > 6.0) {
                                state = 18;
                            }
                            continue;
                        }
                        state = 8;
                        continue;

                    case 8:
                        state = 9;
                        parent.showLoading("Categories update...");
                        // The state written afterwards overrides the one above, so the result is
                        // stored in case 29 before the check in case 9.
                        Common.WaitFor("complete", ba, this, parent.downloadCategories());
                        state = 29;
                        return;

                    case 9:
                        state = 12;
                        // An empty message means the download succeeded. Any other text is the
                        // error to show.
                        if (!_downloadcategoriesmessage.equals("")) {
                            state = 11;
                        }
                        continue;

                    case 11:
                        state = 12;
                        // Returns without waiting, so the flow ends here. Stations are not
                        // downloaded and the timestamp is not saved.
                        parent.showError(_downloadcategoriesmessage);
                        return;

                    case 12:
                        state = 13;
                        parent.showLoading("Stations update...");
                        Common.WaitFor("complete", ba, this, parent.downloadStations());
                        state = 30;
                        return;

                    case 13:
                        state = 16;
                        if (!_downloadstationsmessage.equals("")) {
                            state = 15;
                        }
                        continue;

                    case 15:
                        state = 16;
                        parent.showError(_downloadstationsmessage);
                        return;

                    case 16:
                        state = 27;
                        // The timestamp is saved only after both downloads succeed, so a failed
                        // run leaves the data stale and the next click tries again.
                        parent.lastDownloadDateTime = DateTime.getNow();
                        // Stored in the key-value store so the data's age survives a restart.
                        parent.keyValueStore._put("LastDownloadDataDateTime", parent.lastDownloadDateTime);
                        continue;

                    case 18:
                        state = 19;
                        parent.showLoading("Categories update...");
                        Common.WaitFor("complete", ba, this, parent.downloadCategories());
                        state = 31;
                        return;

                    case 19:
                        state = 22;
                        if (!_downloadcategoriesmessage.equals("")) {
                            state = 21;
                        }
                        continue;

                    case 21:
                        // Refresh failed: keep showing the cached categories
                        state = 22;
                        // The old timestamp is kept, so the next click retries the refresh.
                        parent.showCategories();
                        return;

                    case 22:
                        state = 23;
                        parent.showLoading("Stations update...");
                        Common.WaitFor("complete", ba, this, parent.downloadStations());
                        state = 32;
                        return;

                    case 23:
                        state = 26;
                        if (!_downloadstationsmessage.equals("")) {
                            state = 25;
                        }
                        continue;

                    case 25:
                        state = 26;
                        // Categories may already be replaced here while the stations stay cached.
                        // The timestamp is not updated.
                        parent.showCategories();
                        return;

                    case 26:
                        state = 27;
                        parent.lastDownloadDateTime = DateTime.getNow();
                        parent.keyValueStore._put("LastDownloadDataDateTime", parent.lastDownloadDateTime);
                        continue;

                    case 27:
                        state = 28;
                        parent.showCategories();
                        continue;

                    case 28:
                        state = -1;
                        continue;

                    case 29:
                        state = 9;
                        _downloadcategoriesmessage = (String) result[0];
                        continue;

                    case 30:
                        state = 13;
                        _downloadstationsmessage = (String) result[0];
                        continue;

                    case 31:
                        state = 19;
                        _downloadcategoriesmessage = (String) result[0];
                        continue;

                    case 32:
                        state = 23;
                        _downloadstationsmessage = (String) result[0];
                        continue;

                    default:
                        continue;
                }
            }
        }
    }

    /**
     * Tries to reach a well-known site to find out whether the network is usable. Returns an empty
     * string on success, otherwise "No connection".
     */
    public static class ResumableSub_NetworkCheck extends BA.ResumableSub {
        public ResumableSub_NetworkCheck(b4xmainpage parent) {
            this.parent = parent;
        }

        b4xmainpage parent;
        String _errormessage = "";
        httpjob _j = null;
        String _url = "";

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;

                    case 0:
                        state = 1;
                        _errormessage = "";
                        parent.log("Network check...");
                        _url = "https://www.google.com/";
                        _j = new httpjob();
                        _j._initialize(ba, "", parent);
                        _j._download(_url);
                        // Two-second timeout so the check fails quickly when there is no network.
                        _j._getrequest().setTimeout(2000);
                        // Start time, used to report how long the request took
                        _j._tag = DateTime.getNow();
                        Common.WaitFor("jobdone", ba, this, _j);
                        state = 5;
                        return;

                    case 5:
                        state = 1;
                        _j = (httpjob) result[0];
                        // Both values are in milliseconds, so the logged duration is in
                        // milliseconds.
                        parent.log("Connection time: "
                                + BA.NumberToString(DateTime.getNow() - BA.ObjectToLongNumber(_j._tag))
                                + ". Data processing...");
                        continue;

                    case 1:
                        state = 4;
                        if (!_j._success) {
                            state = 3;
                        }
                        continue;

                    case 3:
                        state = 4;
                        // Callers get only this fixed text. The job's own error is logged.
                        _errormessage = "No connection";
                        parent.log(_j._errormessage);
                        continue;

                    case 4:
                        state = -1;
                        // Both the success and failure paths release the job before returning.
                        _j._release();
                        Common.ReturnFromResumableSub(this, _errormessage);
                        return;

                    default:
                        continue;
                }
            }
        }
    }
}
