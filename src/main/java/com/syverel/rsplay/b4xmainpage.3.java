package com.syverel.rsplay;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.object.JavaObject;

import b4a.example3.customlistview;

public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    public int _view_favorites = 0;
    public String cacheDir2 = "";
    public int currentView = 0;
    public List downloadQueue = null;
    public List favoriteIds = null;
    public b4xorderedmap stations = null;
    public Timer authTimer = null;
    public Timer searchTimer = null;
    public customlistview _customlistview = null;
    public keyvaluestore keyValueStore = null;

    public static class _stationdata {
        public String Category;
        public int ID;
        public String ImagePath;
        public boolean IsInitialized;
        public String Name;
        public int NumberOfTracks;

        /**
         * Resets every field to its empty value and marks the record initialized.
         */
        public void Initialize() {
            IsInitialized = true;
            ID = 0;
            Name = "";
            Category = "";
            ImagePath = "";
            NumberOfTracks = 0;
        }

        @Override
        public String toString() {
            return BA.TypeToString(this, false);
        }
    }

    /**
     * Starts the resumable sub at once and returns its wrapper so a caller can wait for it to
     * finish.
     */
    public Common.ResumableSubWrapper downloadCategories() throws Exception {
        ResumableSub_DownloadCategories categories = new ResumableSub_DownloadCategories(this);
        categories.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(),
                categories);
    }

    public String scheduleNextDownload(long delayMs) throws Exception {
        traceLog("Download next track in " + Common.SmartStringFormatter("", formatDuration(delayMs)));
        // Disabling before changing the interval restarts the countdown, so calling this again
        // replaces any pending run instead of keeping the old deadline.
        authTimer.setEnabled(false);
        // Clamped to at least 1 ms, so a zero or negative delay still fires almost at once (e.g. 0
        // becomes 1, -500 becomes 1).
        long interval = delayMs < 1L ? 1L : delayMs;
        authTimer.setInterval(interval);
        authTimer.setEnabled(true);
        return "";
    }

    public String _downloadnexttimer_tick() throws Exception {
        // Disabled first so each schedule leads to exactly one createDownloadList call.
        authTimer.setEnabled(false);
        createDownloadList();
        return "";
    }

    public Common.ResumableSubWrapper downloadStations() throws Exception {
        ResumableSub_DownloadStations stationsSub = new ResumableSub_DownloadStations(this);
        stationsSub.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(),
                stationsSub);
    }

    public Common.ResumableSubWrapper downloadStationTracks(int stationId) throws Exception {
        ResumableSub_DownloadStationTracks tracks = new ResumableSub_DownloadStationTracks(this, stationId);
        tracks.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), tracks);
    }

    public void _downloadtimer_tick() throws Exception {
        new ResumableSub_DownloadTimer_Tick(this).resume(ba, null);
    }

    public Common.ResumableSubWrapper downloadUpdate() throws Exception {
        ResumableSub_DownloadUpdate update = new ResumableSub_DownloadUpdate(this);
        update.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), update);
    }

    public String _favoritebutton_click() throws Exception {
        applyPressedStyle((B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), Common.Sender(ba)));
        int position = _customlistview._getitemfromview((B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(),
                Common.Sender(ba)));
        _stationdata station = (_stationdata) stations._get(_customlistview._getvalue(position));
        // IndexOf gives -1 when the station is not a favorite, so this branch removes it and the
        // other adds it.
        int favIndex = favoriteIds.IndexOf(station.ID);
        if (favIndex > -1) {
            favoriteIds.RemoveAt(favIndex);
            // In the favorites view the row itself goes away; once no favorites remain the player
            // is shown.
            if (currentView == _view_favorites) {
                _customlistview._removeat(position);
                if (favoriteIds.getSize() == 0) {
                    showPlayer();
                }
            } else {
                updateVisibleItems();
            }
        } else {
            favoriteIds.Add(station.ID);
            updateVisibleItems();
        }
        // Persisted after every toggle, so the stored list always matches favoriteIds.
        keyValueStore._put("FavoritesList",
                favoriteIds.getObject());
        // The queue is dropped and a new download is scheduled 1000 ms later, after the favorite
        // set has changed.
        downloadQueue.Clear();
        scheduleNextDownload(1000L);
        return "";
    }

    public void _favoritesbutton_click() throws Exception {
        new ResumableSub_FavoritesButton_Click(this).resume(ba, null);
    }

    /**
     * Language code of the JVM default locale, such as "en".
     */
    public String getLanguage() throws Exception {
        JavaObject object = new JavaObject();
        return BA.ObjectToString(((JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(),
                object.InitializeStatic("java.util.Locale").RunMethod("getDefault", (Object[]) Common.Null)))
                .RunMethod("getLanguage", (Object[]) Common.Null));
    }

    public int countFiles(String folder) throws Exception {
        File fileLib = Common.File;
        BA.IterableList list = File.ListFiles(folder);
        int size = list.getSize();
        int count = 0;
        for (int k = 0; k < size; k++) {
            String name = BA.ObjectToString(list.Get(k));
            File fileLib1 = Common.File;
            if (File.IsDirectory(folder, name)) {
                File fileLib2 = Common.File;
                // Only regular files are counted; folders add just their contents, and an empty
                // folder gives 0.
                count += countFiles(File.Combine(folder, name));
            } else {
                count++;
            }
        }
        return count;
    }

    public long getFolderSize(String folder, boolean recursive) throws Exception {
        File fileLib = Common.File;
        BA.IterableList list = File.ListFiles(folder);
        int size = list.getSize();
        long total = 0L;
        for (int i = 0; i < size; i++) {
            String name = BA.ObjectToString(list.Get(i));
            if (recursive) {
                File fileLib1 = Common.File;
                if (File.IsDirectory(folder, name)) {
                    File fileLib2 = Common.File;
                    // In recursive mode a subfolder adds both its contents and the size reported
                    // for the folder entry itself, since the line after this block runs for every
                    // name.
                    total += getFolderSize(File.Combine(folder, name), recursive);
                }
            }
            File fileLib1 = Common.File;
            total += File.Size(folder, name);
        }
        return total;
    }

    public Object getBaObject() throws Exception {
        new JavaObject();
        return ((JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), this))
                .RunMethod("getBA", (Object[]) Common.Null);
    }

    public long getDownloadSizeMb() throws Exception {
        double bytes = getFolderSize(cacheDir2, true);
        Double.isNaN(bytes);
        // Truncates to whole megabytes: 1,572,864 bytes is 1.5 MB and returns 1.
        return (long) (bytes / 1024.0 / 1024.0);
    }

    /**
     * Returns 0 when the header is missing or cannot be read; the failure is logged, not thrown.
     */
    public long getContentLength(httpjob job) throws Exception {
        long length = 0L;
        try {
            new List();
            List list = (List) AbsObjectWrapper.ConvertToWrapper(new List(),
                    (java.util.List) job._response.GetHeaders()
                    .Get("content-length"));
            if (list.getSize() > 0) {
                length = BA.ObjectToLongNumber(list.Get(0));
            }
        } catch (Exception e) {
            ba.setLastException(e);
            traceLog("Get Content-Length header " + Common.LastException(ba).getMessage());
        }
        return length;
    }

    public String getStatusDescription(httpjob job) throws Exception {
        // A job error message takes precedence over any status header.
        if (!job._errormessage.equals("")) {
            return job._errormessage;
        }
        try {
            if (job._response.GetHeaders().IsInitialized()
                    && job._response.GetHeaders().getSize() > 0
                    && job._response.GetHeaders()
                    .ContainsKey("statusdescription")) {
                new List();
                List list = (List) AbsObjectWrapper.ConvertToWrapper(new List(),
                        (java.util.List) job._response.GetHeaders()
                        .Get("statusdescription"));
                if (list.getSize() > 0) {
                    return BA.ObjectToString(list.Get(0));
                }
            }
            // Also returned when the header exists but holds no value.
            return "Connection failed";
        } catch (Exception e) {
            ba.setLastException(e);
            return "Connection failed";
        }
    }

    /**
     * Returns -1 when headers are absent, the subcode is missing or not numeric, or reading fails.
     */
    public int getStatusSubcode(httpjob job) throws Exception {
        try {
            if (job._response.GetHeaders().IsInitialized()
                    && job._response.GetHeaders().getSize() > 0
                    && job._response.GetHeaders().ContainsKey("subcode")) {
                new List();
                List list = (List) AbsObjectWrapper.ConvertToWrapper(new List(),
                        (java.util.List) job._response.GetHeaders()
                        .Get("subcode"));
                if (list.getSize() > 0 && Common.IsNumber(BA.ObjectToString(list.Get(0)))) {
                    return (int) BA.ObjectToNumber(list.Get(0));
                }
            }
            return -1;
        } catch (Exception e) {
            ba.setLastException(e);
            return -1;
        }
    }

    /**
     * Last element of the path, e.g. "/music/a/track.mp3" gives "track.mp3".
     */
    public String getFileName(String path) throws Exception {
        JavaObject object = new JavaObject();
        object.InitializeNewInstance("java.io.File", new Object[]{path});
        return BA.ObjectToString(object.RunMethod("getName", (Object[]) Common.Null));
    }

    public long getFreeSpaceMb() throws Exception {
        JavaObject object = new JavaObject();
        object.InitializeNewInstance("java.io.File", new Object[]{cacheDir2});
        // getFreeSpace reports bytes; the result truncates to whole megabytes like
        // getDownloadSizeMb.
        return (long) (BA.ObjectToNumber(object.RunMethod("getFreeSpace", (Object[]) Common.Null)) / 1024.0 / 1024.0);
    }

    public Common.ResumableSubWrapper getNextTrack(int index, boolean forward) throws Exception {
        ResumableSub_GetNext next = new ResumableSub_GetNext(this, index, forward);
        next.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), next);
    }

    public void getSuppressedTracks() throws Exception {
        new ResumableSub_GetTracksSuppressed(this).resume(ba, null);
    }

    public String scheduleSuppressedTracks(long delayMs) throws Exception {
        traceLog("Get a list of suppressed tracks after " + Common.SmartStringFormatter("", formatDuration(delayMs)));
        searchTimer.setEnabled(false);
        // Same 1 ms floor as scheduleNextDownload; disabling first again makes a new call replace
        // the pending one.
        long interval = delayMs < 1L ? 1L : delayMs;
        searchTimer.setInterval(interval);
        searchTimer.setEnabled(true);
        return "";
    }

    public void _headerlabel_click() throws Exception {
        new ResumableSub_HeaderLabel_Click(this).resume(ba, null);
    }

    public void _historytimer_tick() throws Exception {
        new ResumableSub_HistoryTimer_Tick(this).resume(ba, null);
    }
}
