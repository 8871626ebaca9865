package com.syverel.rsplay;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.collections.JSONParser;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

/**
 * This class holds the account, server and next-track state that the resumable subs below read and
 * update.
 */
public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator {

    public Common __c = null;
    public String _host_name = "";
    /**
     * This is compared with _playerstate to skip server refreshes while playback is stopped.
     */
    public int _player_state_stopped = 0;
    public _accountdata _account = null;
    public _serverdata _server = null;
    public _trackdata _nexttrack = null;
    public String _useragent = "";
    public String _ttlparam = "";
    public int _playerstate = 0;
    public List _suppressedtracks = null;
    public B4XViewWrapper _messagelabel = null;
    public keyvaluestore _keyvaluestore = null;

    public static class _accountdata {
        public boolean IsInitialized;
        public String DeviceID;
        public String Token;
        public boolean IsPlayDisabled;
        public boolean IsTraceLog;
        public long SubscriptionEndDate;
        public int ActualVersion;
        public int VolumeAds;
        public boolean AppSettingsEnabled;
        public String Message;

        public void Initialize() {
            IsInitialized = true;
            DeviceID = "";
            Token = "";
            IsPlayDisabled = false;
            IsTraceLog = false;
            SubscriptionEndDate = 0L;
            ActualVersion = 0;
            VolumeAds = 0;
            AppSettingsEnabled = false;
            Message = "";
        }

        @Override
        public String toString() {
            return BA.TypeToString(this, false);
        }
    }

    public static class _serverdata {
        public boolean IsInitialized;
        public boolean IsAvailable;
        public long ConnectionDateTime;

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

    public static class _trackdata {
        public boolean IsInitialized;
        public int CatalogID;
        public int StationID;
        public String StationName;
        public String Url;
        public String Artist;
        public int Playtype;
        public String Title;
        public int Length;
        public int Volume;
        public double Gain;
        public String ArtistFile;
        public boolean IsCacheMode;
        public String EncodingDateTime;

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
            Gain = 0.0;
            ArtistFile = "";
            IsCacheMode = false;
            EncodingDateTime = "";
        }

        @Override
        public String toString() {
            return BA.TypeToString(this, false);
        }
    }

    // Requests the next track of a station and stores it in _nexttrack; returns the error message.
    public static class ResumableSub_GetNext extends BA.ResumableSub {
        public ResumableSub_GetNext(b4xmainpage parent, int _stationid, boolean _random) {
            this.parent = parent;
            this._stationid = _stationid;
            this._random = _random;
        }

        b4xmainpage parent;
        int _stationid;
        boolean _random;
        String _errormessage = "";
        String _url = "";
        httpjob _j = null;
        String _text = "";
        iniparser _ini = null;
        String _sectionname = "";
        _trackdata _track = null;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {

            // Each case sets the next state before continuing. A return after WaitFor suspends the
            // sub until the job completes.
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;
                    case 0:
                        this.state = 1;
                        _errormessage = "";
                        parent.traceLog("Get next track...");
                        parent._messagelabel.setText(BA.ObjectToCharSequence("Get track data..."));
                        continue;
                    case 1:
                        // A random request differs only by the added "/random.1" path segment.
                        if (_random) {
                            this.state = 3;
                        } else {
                            this.state = 5;
                        }
                        continue;
                    case 3:
                        this.state = 6;
                        _url = parent._host_name + "/str/play.cfm/pl." + BA.NumberToString(_stationid)
                                + "/random.1/did." + parent._account.DeviceID + "/tok." + parent._account.Token;
                        continue;
                    case 5:
                        this.state = 6;
                        _url = parent._host_name + "/str/play.cfm/pl." + BA.NumberToString(_stationid)
                                + "/did." + parent._account.DeviceID + "/tok." + parent._account.Token;
                        continue;
                    case 6:
                        this.state = 7;
                        _j = new httpjob();
                        _j._initialize(ba, "", parent);
                        _j._download(_url);
                        _j._getrequest().SetHeader("User-Agent", parent._useragent);
                        _j._getrequest().SetHeader("TTLParam", parent._ttlparam);
                        // the request start time is kept to measure the connection time
                        _j._tag = DateTime.getNow();
                        Common.WaitFor("jobdone", ba, this, _j);
                        // The state must point at 21 before returning, so that when jobdone fires,
                        // resume continues with the finished job in result[0].
                        this.state = 21;
                        return;
                    case 21:
                        this.state = 7;
                        _j = (httpjob) result[0];
                        // The elapsed time is in milliseconds. A request started at 1000 and
                        // finished at 1350 logs "Connection time: 350".
                        parent.traceLog("Connection time: "
                                + BA.NumberToString(DateTime.getNow() - BA.ObjectToLongNumber(_j._tag))
                                + ". Data processing...");
                        continue;
                    case 7:
                        // Status 200 maps to branch 0 and 427 to branch 1. Every other status,
                        // including a failed connection, goes to state 19 and marks the server
                        // unavailable.
                        switch (BA.switchObjectToInt(_j._response.getStatusCode(), 200, 427)) {
                            case 0:
                                this.state = 9;
                                break;
                            case 1:
                                this.state = 11;
                                break;
                            default:
                                this.state = 19;
                                break;
                        }
                        continue;
                    case 9:
                        this.state = 20;
                        _text = _j._getstring();
                        _ini = new iniparser();
                        _ini._initialize(ba, _text);
                        _sectionname = "PLAYLIST";
                        // Only the exact value "1" turns trace logging on. Anything else,
                        // including "1.0", leaves it off.
                        parent._account.IsTraceLog = _ini._getvalue(_sectionname, "TraceLog", BA.NumberToString(0)).equals(BA.NumberToString(1));
                        parent._account.SubscriptionEndDate = DateTime.DateParse(_ini._getvalue(_sectionname, "SubscriptionEndDate", "1/1/2023"));
                        // The value is parsed as a double and truncated, so "10.7" gives 10. A
                        // missing key defaults to 10.
                        parent._account.VolumeAds = (int) (Double.parseDouble(_ini._getvalue(_sectionname, "VolumeAds", BA.NumberToString(10))));
                        // Any value other than "0" enables app settings. A missing key falls back
                        // to "0", so it leaves them disabled.
                        parent._account.AppSettingsEnabled = _ini._getvalue(_sectionname, "AppSettingsEnabled", BA.NumberToString(0)).equals(BA.NumberToString(0)) == false;
                        parent._account.ActualVersion = (int) (Double.parseDouble(_ini._getvalue(_sectionname, "RSPLAYAndroidVersion", BA.NumberToString(0))));
                        _track = new _trackdata();
                        _track.Artist = _ini._getvalue(_sectionname, "Artist1", "");
                        // CatalogId1, Length1 and Playtype have no usable default, so they must be
                        // present and numeric or Double.parseDouble throws.
                        _track.CatalogID = (int) (Double.parseDouble(_ini._getvalue(_sectionname, "CatalogId1", "")));
                        _track.Length = (int) (Double.parseDouble(_ini._getvalue(_sectionname, "Length1", "")));
                        _track.Playtype = (int) (Double.parseDouble(_ini._getvalue(_sectionname, "Playtype", "")));
                        _track.Title = _ini._getvalue(_sectionname, "Title1", "");
                        _track.Url = parent.stripDomain(_ini._getvalue(_sectionname, "File1", ""));
                        _track.StationName = _ini._getvalue(_sectionname, "StationName", "");
                        _track.StationID = _stationid;
                        // Volume is always 100 here, whatever the response holds.
                        _track.Volume = 100;
                        // A missing Gain defaults to -3.
                        _track.Gain = Double.parseDouble(_ini._getvalue(_sectionname, "Gain", BA.NumberToString(-3)));
                        parent._nexttrack = (_trackdata) (parent.deepCopy(_track));
                        // A successful response clears any earlier play block and message, and
                        // marks the server reachable.
                        parent._account.IsPlayDisabled = false;
                        parent._account.Message = "";
                        parent._server.IsAvailable = true;
                        parent._server.ConnectionDateTime = DateTime.getNow();
                        continue;
                    case 11:
                        this.state = 12;
                        continue;
                    case 12:
                        // status 427 is examined by its subcode
                        switch (BA.switchObjectToInt(parent.getStatusSubcode(_j), 500, 501, 502, 504)) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                this.state = 14;
                                break;
                            default:
                                this.state = 16;
                                break;
                        }
                        continue;
                    case 14:
                        this.state = 17;
                        parent._server.IsAvailable = false;
                        parent._account.Message = "";
                        continue;
                    case 16:
                        this.state = 17;
                        parent._server.IsAvailable = true;
                        parent._account.IsPlayDisabled = true;
                        parent._account.Message = parent.getStatusDescription(_j);
                        continue;
                    case 17:
                        this.state = 20;
                        parent._server.ConnectionDateTime = DateTime.getNow();
                        _errormessage = _j._errormessage;
                        continue;
                    case 19:
                        this.state = 20;
                        parent._server.IsAvailable = false;
                        _errormessage = _j._errormessage;
                        continue;
                    // This is the common exit for every response. An empty error message means
                    // success. Subscription data is saved after the branches have updated the
                    // account fields.
                    case 20:
                        this.state = -1;
                        _j._release();
                        parent.updateConnectionStatus();
                        parent.saveSubscriptionData();
                        parent.traceLog(_errormessage);
                        Common.ReturnFromResumableSub(this, _errormessage);
                        return;
                    default:
                        continue;
                }
            }
        }
    }

    // Loads the list of suppressed track ids, stores it and schedules the next refresh.
    public static class ResumableSub_GetTracksSuppressed extends BA.ResumableSub {
        public ResumableSub_GetTracksSuppressed(b4xmainpage parent) {
            this.parent = parent;
        }

        b4xmainpage parent;
        String _url = "";
        String _value = "";
        httpjob _j = null;
        String _text = "";
        JSONParser _json = null;
        Map _m = null;
        List _l = null;
        BA.IterableList group20;
        int index20;
        int groupLen20;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {

            while (true) {
                try {
                    while (true) {
                        switch (state) {
                            case -1:
                                return;
                            case 0:
                                this.state = 1;
                                continue;
                            case 1:
                                this.state = 4;
                                // When the server can't be asked or the player is stopped, the sub
                                // returns here without calling scheduleSuppressedTracks, so no
                                // further refresh is set up by this run.
                                if (!parent.canRequestServer() || parent._playerstate == parent._player_state_stopped) {
                                    this.state = 3;
                                }
                                continue;
                            case 3:
                                this.state = 4;
                                return;
                            case 4:
                                this.state = 5;
                                _url = parent._host_name + "/api-01/tracksSuppressedList.cfm/cust_iid."
                                        + parent._account.DeviceID + "/did." + parent._account.DeviceID
                                        + "/tok." + parent._account.Token;
                                _j = new httpjob();
                                _j._initialize(ba, "", parent);
                                _j._download(_url);
                                _j._getrequest().SetHeader("User-Agent", parent._useragent);
                                _j._getrequest().SetHeader("TTLParam", parent._ttlparam);
                                // The list request gives up after 5000 ms, and the failure then
                                // follows the one-hour retry path.
                                _j._getrequest().setTimeout(5000);
                                Common.WaitFor("jobdone", ba, this, _j);
                                this.state = 25;
                                return;
                            case 25:
                                this.state = 5;
                                _j = (httpjob) result[0];
                                continue;
                            case 5:
                                if (_j._success) {
                                    this.state = 7;
                                } else {
                                    this.state = 23;
                                }
                                continue;
                            case 7:
                                this.state = 8;
                                _text = _j._getstring();
                                continue;
                            case 8:
                                this.state = 21;
                                // From here until catchState goes back to 0, any exception jumps
                                // to state 20, is logged, and still leads to the six-hour refresh
                                // rather than the one-hour retry.
                                this.catchState = 20;
                                this.state = 10;
                                continue;
                            case 10:
                                this.state = 11;
                                this.catchState = 20;
                                _json = new JSONParser();
                                _json.Initialize(_text);
                                _m = new Map();
                                // The body must be a JSON object whose DATA member is an object
                                // holding a SOUND_IID array.
                                _m = (Map) (AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) (_json.NextObject().Get("DATA"))));
                                _l = new List();
                                _l = (List) (AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) (_m.Get("SOUND_IID"))));
                                // The old list is cleared only after the body has parsed into DATA
                                // and SOUND_IID, so a malformed body leaves the previous entries
                                // in place.
                                parent._suppressedtracks.Clear();
                                continue;
                            case 11:
                                this.state = 18;
                                group20 = _l;
                                index20 = 0;
                                groupLen20 = group20.getSize();
                                this.state = 26;
                                continue;
                            case 13:
                                this.state = 14;
                                continue;
                            case 14:
                                this.state = 17;
                                // Entries that are not numbers are skipped. Numeric text is
                                // truncated, so "12.9" is added as 12.
                                if (Common.IsNumber(_value.trim())) {
                                    this.state = 16;
                                }
                                continue;
                            case 16:
                                this.state = 17;
                                parent._suppressedtracks.Add((int) (Double.parseDouble(_value.trim())));
                                continue;
                            case 17:
                                this.state = 27;
                                continue;
                            case 18:
                                this.state = 21;
                                // Storing happens only after the whole loop completes, so an
                                // exception in the parsing block skips it and the stored list
                                // keeps its previous value.
                                parent._keyvaluestore._put("TracksSuppressedList", parent._suppressedtracks.getObject());
                                continue;
                            case 20:
                                this.state = 21;
                                this.catchState = 0;
                                Common.LogImpl("61572891", BA.ObjectToString(Common.LastException(ba)), 0);
                                continue;
                            case 21:
                                // next refresh in six hours
                                this.state = 24;
                                // The reset makes exceptions raised after the guarded block
                                // propagate instead of looping back to state 20.
                                this.catchState = 0;
                                parent.scheduleSuppressedTracks(21600000L);
                                continue;
                            case 23:
                                // retry in one hour
                                this.state = 24;
                                parent.scheduleSuppressedTracks(3600000L);
                                continue;
                            case 24:
                                this.state = -1;
                                // Both the success and the failure branch pass through here, so
                                // the job is released exactly once in either case.
                                _j._release();
                                continue;
                            case 26:
                                this.state = 18;
                                if (index20 < groupLen20) {
                                    this.state = 13;
                                    _value = BA.ObjectToString(group20.Get(index20));
                                }
                                continue;
                            case 27:
                                this.state = 26;
                                index20++;
                                continue;
                            default:
                                continue;
                        }
                    }
                } catch (Exception e) {
                    // A catchState of 0 means the exception came from outside the guarded parsing
                    // block, so it is rethrown and ends the sub.
                    if (catchState == 0) {
                        throw e;
                    }
                    // Otherwise the loop resumes at the handler state, and the exception is
                    // recorded so state 20 can read it through LastException.
                    state = catchState;
                    ba.setLastException(e);
                }
            }
        }
    }
}
