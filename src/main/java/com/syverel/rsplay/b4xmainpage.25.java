package com.syverel.rsplay;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Bit;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.phone.Phone;

/**
 * Main page state: current and next track, player status, play history and the cached-track
 * history, with the last two saved to the key-value store.
 */
public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public Common __c = null;

	public int _player_state_playing = 0;
	public int _player_status_playing = 0;
	public int _play_mode_automatically = 0;
	public int _play_type_music = 0;

    public static class _trackdata {
        public boolean IsInitialized;
        public int CatalogID;
        public int StationID;
        public String StationName;
        public String Url;
        public String Artist;
        public String Title;
        public int Playtype;
        public int Length;
        public int Volume;
        public double Gain;
        public String ArtistFile;
        public boolean IsCacheMode;
        public String EncodingDateTime;

        /**
         * Resets every field, so after the hand-off in StartPlaying the next-track slot reads as
         * empty until it is filled again.
         */
        public void Initialize() {
            IsInitialized = true;
            CatalogID = 0;
            StationID = 0;
            StationName = "";
            Url = "";
            Artist = "";
            Playtype = 0;
            Title = "";
            Length = 0;
            Volume = 0;
            Gain = 0;
            ArtistFile = "";
            IsCacheMode = false;
            EncodingDateTime = "";
        }

        @Override
        public String toString() {
            return BA.TypeToString(this, false);
        }
    }

    public _accountdata _account = null;
    public _trackdata _currenttrack = null;
    public _trackdata _nexttrack = null;
    public String _appname = "";
    public boolean _isconnected = false;
    public int _currentplaymode = 0;

    public int _playerstate = 0;
	public int _lastplayerstatus = 0;
	/**
	 * Catalog IDs, most recent first, with no duplicates and at most 5000 entries.
	 */
	public List _cachehistory = null;
	public List _historylist = null;

    public keyvaluestore _keyvaluestore = null;
    public Phone _phone = null;
    public starter _starter = null;

    /**
     * Promotes the next track to current, refreshes the view, records history, updates the cache
     * order, reports status and schedules the next download.
     */
    public static class ResumableSub_StartPlaying extends BA.ResumableSub {
        public ResumableSub_StartPlaying(b4xmainpage parent) {
            this.parent = parent;
        }

        b4xmainpage parent;

        String _text = "";
        String _dt = "";
        int _index = 0;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
                        state = 1;

                        parent._isconnected = false;
                        // The copy must be taken before the reset below, or the current track
                        // would be built from an already cleared slot.
                        parent._currenttrack = (_trackdata) parent.deepCopy(parent._nexttrack);
                        parent._nexttrack.Initialize();
                        break;

                    case 1:
                        state = 6;
                        if (parent._currenttrack.IsCacheMode) {
                            state = 3;
                        } else {
                            state = 5;
                        }
                        break;

                    case 3:
                        state = 6;
                        parent.traceLog("Play track " + BA.NumberToString(parent._currenttrack.CatalogID));
                        break;

                    case 5:
                        state = 6;
                        parent.traceLog("Play stream " + BA.NumberToString(parent._currenttrack.CatalogID));
                        break;

                    case 6:
                        state = 7;
                        parent._playerstate = parent._player_state_playing;
                        parent.refreshPlayerView();
                        // Yields once so the refreshed view can be drawn. It resumes at state 28,
                        // not 7, because state is reassigned before returning.
                        Common.Sleep(ba, this, 0);
                        state = 28;
                        return;

                    case 7:
                        state = 10;
                        if (parent._currenttrack.Playtype == parent._play_type_music) {
                            state = 9;
                        }
                        break;

                    case 9:
                        state = 10;
                        // Only music tracks carry a PlaylistID line. Lines are joined with CR LF.
                        _text = _text + Common.Chr(0x0D) + Common.Chr(0x0A) + "PlaylistID=" + BA.NumberToString(parent._currenttrack.StationID);
                        break;

                    case 10:
                        state = 11;
                        _dt = DateTime.Date(DateTime.getNow()) + " " + DateTime.Time(DateTime.getNow());
                        // Example text for music, ID 42, station 3:
                        // "Playtype=..\r\nID=42\r\nPlaylistID=3\r\nDateTime=<date>
                        // <time>\r\nPlayMode=..\r\n".
                        _text = _text + Common.Chr(0x0D) + Common.Chr(0x0A) + "DateTime=" + _dt + Common.Chr(0x0D) + Common.Chr(0x0A) + "PlayMode=" + BA.NumberToString(parent._currentplaymode) + Common.Chr(0x0D) + Common.Chr(0x0A);

                        parent._historylist.Add(_text);
                        parent._keyvaluestore.putValue("HistoryList", parent._historylist.getObject());

                        // The play mode is recorded for this one track, then falls back to
                        // automatic for the tracks after it.
                        parent._currentplaymode = parent._play_mode_automatically;
                        break;

                    case 11:
                        state = 22;
                        if (parent._currenttrack.Playtype == parent._play_type_music && parent._currenttrack.IsCacheMode) {
                            state = 13;
                        }
                        break;

                    case 13:
                        state = 14;
                        // Entries are stored as boxed ints, so the lookup boxes the ID the same
                        // way.
                        _index = parent._cachehistory.IndexOf((Object) parent._currenttrack.CatalogID);
                        break;

                    case 14:
                        state = 17;
                        if (_index > -1) {
                            state = 16;
                        }
                        break;

                    case 16:
                        state = 17;
                        // Removing the old position before inserting at 0 moves a replayed track
                        // to the front instead of listing it twice.
                        parent._cachehistory.RemoveAt(_index);
                        break;

                    case 17:
                        state = 18;
                        parent._cachehistory.InsertAt(0, parent._currenttrack.CatalogID);
                        break;

                    case 18:
                        state = 21;
                        // One insert per call can push the size to at most 5001, so one removal of
                        // the oldest entry is enough to restore the cap.
                        if (parent._cachehistory.getSize() > 5000) {
                            state = 20;
                        }
                        break;

                    case 20:
                        state = 21;
                        parent._cachehistory.RemoveAt(parent._cachehistory.getSize() - 1);
                        break;

                    case 21:
                        state = 22;
                        parent.traceLog("CacheHistorySize=" + BA.NumberToString(parent._cachehistory.getSize()));
                        parent._keyvaluestore.putValue("CacheHistoryList", parent._cachehistory.getObject());
                        break;

                    case 22:
                        state = 27;
                        // A status send is scheduled only on a change into playing. Otherwise the
                        // status is just kept in step.
                        if (parent._lastplayerstatus != parent._player_status_playing) {
                            state = 24;
                        } else {
                            state = 26;
                        }
                        break;

                    case 24:
                        state = 27;
                        parent._lastplayerstatus = parent._player_status_playing;
                        parent.scheduleStatusSend(0L);
                        break;

                    case 26:
                        state = 27;
                        parent._lastplayerstatus = parent._player_status_playing;
                        break;

                    case 27:
                        state = -1;
                        // Reached on every path through this sub.
                        parent.scheduleNextDownload(20000L);
                        break;

                    case 28:
                        state = 7;
                        _text = "Playtype=" + BA.NumberToString(parent._currenttrack.Playtype) + Common.Chr(0x0D) + Common.Chr(0x0A) + "ID=" + BA.NumberToString(parent._currenttrack.CatalogID);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Waits for permissions, then opens the system installer for the downloaded update package.
     * Returns "Update not installed" when it reaches its end.
     */
    public static class ResumableSub_StartUpdate extends BA.ResumableSub {
        public ResumableSub_StartUpdate(b4xmainpage parent) {
            this.parent = parent;
        }

        b4xmainpage parent;

        String _ext = "";
        String _updatename = "";
        boolean _checkpermissionsresult = false;
        IntentWrapper _i = null;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;

                    case 0:
                        state = 1;
                        _ext = ".apk";
                        // Example: app name "App" and version 7 give "App7", and the package file
                        // is "App7.apk".
                        _updatename = parent._appname + BA.NumberToString(parent._account.ActualVersion);
                        // Wait for the permission check to complete
                        Common.WaitFor("complete", ba, this, parent.checkPermissions());
                        state = 13;
                        return;

                    case 13:
                        state = 1;
                        // Result of the "complete" event raised by checkPermissions.
                        _checkpermissionsresult = (Boolean) result[0];
                        break;

                    case 1:
                        state = 12;
                        if (_checkpermissionsresult) {
                            state = 3;
                        } else {
                            state = 11;
                        }
                        break;

                    case 3:
                        state = 4;
                        parent.traceLog("All permissions are ok");
                        // The update timer is restarted on both branches, 5 * TicksPerMinute =
                        // 300000 ticks, so the update is tried again later if this attempt does
                        // not finish.
                        parent.restartUpdateTimer(5 * DateTime.TicksPerMinute);
                        _i = new IntentWrapper();
                        break;

                    case 4:
                        state = 9;
                        if (parent._phone.getSdkVersion() >= 24) {
                            state = 6;
                        } else {
                            state = 8;
                        }
                        break;

                    case 6:
                        state = 9;
                        _i.Initialize("android.intent.action.INSTALL_PACKAGE", BA.ObjectToString(parent._starter._filehelper.GetFileUri(_updatename + _ext)));
                        // 1 = FLAG_GRANT_READ_URI_PERMISSION
                        _i.setFlags(Bit.Or(_i.getFlags(), 1));
                        break;

                    case 8:
                        state = 9;
                        // On older systems the installer is reached through a plain VIEW intent
                        // with the package MIME type.
                        _i.Initialize("android.intent.action.VIEW", "");
                        parent._starter._filehelper.SetIntentFile(_i, _updatename + _ext);
                        _i.SetType("application/vnd.android.package-archive");
                        break;

                    case 9:
                        state = 12;
                        parent.traceLog("Start update...");
                        Common.StartActivity(ba, _i.getObject());
                        parent.traceLog("Update started");
                        // The app exits right after handing off, so the installer can replace it.
                        Common.ExitApplication();
                        break;

                    case 11:
                        state = 12;
                        parent.traceLog("Update not installed. Not enough permissions");
                        parent.restartUpdateTimer(5 * DateTime.TicksPerMinute);
                        break;

                    case 12:
                        state = -1;
                        Common.ReturnFromResumableSub(this, "Update not installed");
                        return;

                    default:
                        break;
                }
            }
        }
    }
}
