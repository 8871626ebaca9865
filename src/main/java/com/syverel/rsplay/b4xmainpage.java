package com.syverel.rsplay;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4j.object.JavaObject;

import b4a.example3.customlistview;

import java.lang.reflect.Method;
import java.util.HashMap;

public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator {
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

        /**
         * These are the defaults for an account before any server reply. A SubscriptionEndDate of
         * 0 and an ActualVersion of 0 mean nothing is known yet.
         */
        public void Initialize() {
            IsInitialized = true;
            DeviceID = "";
            Token = "";
            IsPlayDisabled = false;
            IsTraceLog = false;
            SubscriptionEndDate = 0;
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

        /**
         * A server starts out as unavailable, with no connection time recorded.
         */
        public void Initialize() {
            IsInitialized = true;
            IsAvailable = false;
            ConnectionDateTime = 0;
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

        /**
         * Every field is reset, so a reused instance carries nothing over from a previous track.
         * Playtype starts at 0, and ads later set it to _play_type_ad.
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

    public Common __c = null;
    public String _host_name = "";
    public int _view_player = 0;
    public int _view_categories = 0;
    public int _view_stations = 0;
    public int _view_settings = 0;
    public int _view_favorites = 0;
    public int _view_search = 0;
    public int _player_state_stopped = 0;
    public int _player_state_loading = 0;
    public int _player_state_playing = 0;
    public int _player_status_stopped = 0;
    public int _player_status_playing = 0;
    public int _play_mode_manually = 0;
    public int _play_mode_automatically = 0;
    public int _play_type_music = 0;
    public int _play_type_ad = 0;
    public int _file_type_m4a_48 = 0;
    public int _update_none = 0;
    public int _update_downloading = 0;
    public int _update_downloaded = 0;
    public int _update_error = 0;
    public b4xmainpage._accountdata accountData;
    public b4xmainpage._serverdata serverData;
    public b4xmainpage._trackdata currentTrack;
    public b4xmainpage._trackdata nextTrack;
    public String cacheDir = "";
    public String userAgent = "";
    public String appName = "";
    public String appVersion = "";
    public String ttlParam = "";
    public String lastTrackName = "";
    public String cacheDir2 = "";
    public String musicDir = "";
    public String isReady = "";
    public String imageDir = "";
    public boolean isConnected = false;
    public boolean historyBusy = false;
    public boolean isAdPlaying = false;
    public boolean isSearching = false;
    public boolean busy = false;
    public boolean optionFlag = false;
    public int currentPlayMode = 0;
    public int playerState = 0;
    public int lastPlayerStatus = 0;
    public int currentView = 0;
    public int playIndex = 0;
    public int activePlayer = 0;
    public int currentStationId = 0;
    public int currentCategoryId = 0;
    public int categoriesScrollOffset = 0;
    public int stationsScrollOffset = 0;
    public int previousView = 0;
    public int updateState = 0;
    public int currentVersion = 0;
    public double fadeRatio = 0;
    public double fadeLevel = 0;
    public long lastDownloadDateTime = 0;
    public List stationTracks;
    public List cacheHistory;
    public List adQueue;
    public List suppressedTracks;
    public List downloadQueue;
    public List cacheHistoryList;
    public List historyList;
    public List traceLogList;
    public List favoriteIds;
    public b4xorderedmap categories;
    public b4xorderedmap stations;
    public Timer adTimer;
    public Timer adsTimer;
    public Timer playerTimer;
    public Timer nextTrackTimer;
    public Timer statusTimer;
    public Timer downloadTimer;
    public Timer authTimer;
    public Timer idleTimer;
    public Timer searchTimer;
    public Timer messageTimer;
    public int tickCounter = 0;
    public int retryCounter = 0;
    public int backgroundColor = 0;
    public B4XViewWrapper _leftbutton = null;
    public B4XViewWrapper _searchbutton = null;
    public B4XViewWrapper _favoritesbutton = null;
    public B4XViewWrapper _rightbutton = null;
    public B4XViewWrapper _musicbutton = null;
    public B4XViewWrapper _playbutton = null;
    public B4XViewWrapper _nextbutton = null;
    public B4XViewWrapper _authbutton = null;
    public B4XViewWrapper _starterbutton = null;
    public B4XViewWrapper _playerfavoritebutton = null;
    public B4XViewWrapper _playersuppressbutton = null;
    public B4XViewWrapper _headerpane = null;
    public B4XViewWrapper _mainpane = null;
    public B4XViewWrapper _headerlabel = null;
    public B4XViewWrapper _stationnamelabel = null;
    public B4XViewWrapper _artistnamelabel = null;
    public B4XViewWrapper _tracknamelabel = null;
    public B4XViewWrapper _cachelabel = null;
    public B4XViewWrapper _startericon = null;
    public B4XViewWrapper _starterlabel = null;
    public B4XViewWrapper _versionlabel = null;
    public B4XViewWrapper _messagelabel = null;
    public B4XViewWrapper _didlabel = null;
    public B4XViewWrapper _toklabel = null;
    public B4XViewWrapper _updatebutton = null;
    public B4XViewWrapper dataLabel = null;
    public B4XViewWrapper _playerimage = null;
    public B4XViewWrapper _startertextfield = null;
    public B4XViewWrapper _didtextfield = null;
    public B4XViewWrapper _toktextfield = null;
    public loadingindicator _playerloader = null;
    public loadingindicator _starterloader = null;
    public circularprogressbar _playerprogress = null;
    public customlistview _customlistview = null;
    public keyvaluestore keyValueStore;
    public audioplayer primaryPlayer;
    public audioplayer secondaryPlayer;
    public iniparser iniParser;
    public B4XViewWrapper.XUI xui;
    public boolean hasPermissions = false;
    public Phone phone;
    public main mainModule;
    public starter starterModule;
    public helper helperModule;
    public restarter restarterModule;
    public b4xpages b4xPagesModule;
    public b4xcollections b4xCollectionsModule;
    public httputils2service httpUtilsService;
    private static HashMap<String, Method> htSubs;

    /**
     * The BA instance is created once per page object. The table of subs is looked up by
     * reflection once and then shared through the static field by all later instances.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (this.ba == null) {
            this.ba = new BA(_ba, this, htSubs, "com.syverel.rsplay.b4xmainpage");
            if (htSubs == null) {
                this.ba.loadHtSubs(this.getClass());
                htSubs = this.ba.htSubs;
            }
        }
        // In shell mode class_globals is called directly by reflection. Otherwise it is raised as
        // an event, and either way the globals are set up before the page is used.
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            this.getClass().getMethod("_class_globals", b4xmainpage.class).invoke(this, new Object[]{null});
        }
        else {
            this.ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

    // At the start of each minute, queues the scheduled ads whose date, time window,
    // interval and weekday match the current moment.
    public String queueScheduledAds() throws Exception {
        // Without a loaded ini file there is no ad schedule, so nothing is queued.
        if (!iniParser.IsInitialized()) {
            return "";
        }
        long _currentdatetime = 0L;
        b4xmainpage._trackdata _adtrack = null;
        long _currentdatetime2 = 0L;
        double _timediff = 0;
        int _totalads = 0;
        // This only acts while the clock's second is 0, so the caller must tick at least once a
        // second or whole minutes are skipped. Several ticks can land in that same second, and the
        // queue check below stops the same ad being added twice.
        if (DateTime.GetSecond(DateTime.getNow()) == 0) {
            _currentdatetime = DateTime.getNow();
            Double.parseDouble(iniParser.getValue("ADS", "NumberOfAds", BA.NumberToString(0)));
            // A missing NumberOfAds gives 0 and the loop does not run. A fractional value is
            // truncated, and a non-numeric value throws.
            _totalads = (int) (Double.parseDouble(iniParser.getValue("ADS", "NumberOfAds", BA.NumberToString(0))));
            {
                final int step12 = 1;
                final int limit12 = _totalads;
                // The sections run from AD_1 to AD_n, inclusive at both ends.
                for (int _i2 = 1; (step12 > 0 && _i2 <= limit12) || (step12 < 0 && _i2 >= limit12); _i2 = ((int) (0 + _i2 + step12))) {
                    String _adsection = "AD_" + BA.NumberToString(_i2);
                    int _adstatus = (int) (Double.parseDouble(iniParser.getValue(_adsection, "Status", BA.NumberToString(0))));
                    // The interval is in minutes, defaulting to 30. It is used as a modulus below,
                    // so it has to be nonzero.
                    int _adinterval = (int) (Double.parseDouble(iniParser.getValue(_adsection, "Interval", BA.NumberToString(30))));
                    String _adstartdate = iniParser.getValue(_adsection, "StartDate", "");
                    String _adenddate = iniParser.getValue(_adsection, "EndDate", "");
                    String _adstarttime = iniParser.getValue(_adsection, "StartTime", "");
                    String _adendtime = iniParser.getValue(_adsection, "EndTime", "");
                    // There is one character per weekday, indexed by GetDayOfWeek, where 1 is
                    // Sunday. The value needs at least seven characters, and the default runs the
                    // ad every day.
                    String _adweekdays = iniParser.getValue(_adsection, "WeekDays", "1111111");
                    // Only status 1 is scheduled. An ad with no StartDate is never queued.
                    if (_adstatus == 1 && !_adstartdate.equals("")) {
                        // Both sides are date-only ticks, so the start date itself counts as
                        // active.
                        if (DateTime.DateParse(_adstartdate) <= DateTime.DateParse(DateTime.Date(_currentdatetime))) {
                            if (_adenddate.equals("") == false) {
                                // The end date is inclusive: the ad is dropped only once today is
                                // past it.
                                if (DateTime.DateParse(_adenddate) < DateTime.DateParse(DateTime.Date(_currentdatetime))) {
                                    continue;
                                }
                            }
                            // Rebuilding "now" from its formatted date and time puts it on the
                            // same footing as the start and end times parsed below. It also drops
                            // milliseconds, so the difference comes out in whole seconds.
                            _currentdatetime2 = DateTime.DateTimeParse(DateTime.Date(_currentdatetime), DateTime.Time(_currentdatetime));
                            // There is no else branch, so an ad with an empty StartTime is never
                            // queued.
                            if (_adstarttime.equals("") == false) {
                                if (DateTime.DateTimeParse(DateTime.Date(_currentdatetime), _adstarttime) <= _currentdatetime2) {
                                    if (_adendtime.equals("") == false) {
                                        // The end time is inclusive: at exactly EndTime the ad can
                                        // still fire.
                                        if (DateTime.DateTimeParse(DateTime.Date(_currentdatetime), _adendtime) < _currentdatetime2) {
                                            continue;
                                        }
                                    }
                                    // This is the elapsed time since today's StartTime, in
                                    // milliseconds.
                                    _timediff = (double) (_currentdatetime2 - DateTime.DateTimeParse(DateTime.Date(_currentdatetime), _adstarttime));
                                    // With StartTime 08:00 and Interval 30, at 09:30:00 the
                                    // difference is 5,400,000 ms, which is 90 minutes, and 90 % 30
                                    // = 0, so the ad fires. At 09:15 the result is 75 % 30 = 15,
                                    // so it does not.
                                    if ((long) (_timediff / (double) 1000 / (double) 60) % _adinterval == 0) {
                                        int _dayofweek = DateTime.GetDayOfWeek(_currentdatetime);
                                        // This picks the single character for today, for example
                                        // index 0 on Sunday.
                                        if (_adweekdays.substring(_dayofweek - 1, _dayofweek).equals(BA.NumberToString(1))) {
                                            _adtrack = new b4xmainpage._trackdata();
                                            _adtrack.Initialize();
                                            _adtrack.CatalogID = (int) (Double.parseDouble(iniParser.getValue(_adsection, "ID", BA.NumberToString(0))));
                                            _adtrack.StationName = "Custom Ad";
                                            _adtrack.Artist = "Ad: " + BA.NumberToString(_adtrack.CatalogID);
                                            _adtrack.Title = iniParser.getValue(_adsection, "Title", "");
                                            _adtrack.Url = stripDomain(iniParser.getValue(_adsection, "File", ""));
                                            // The ad is tagged with the station playing when it
                                            // was queued, not the station current when it is
                                            // eventually played.
                                            _adtrack.StationID = currentStationId;
                                            _adtrack.Playtype = _play_type_ad;
                                            // Duplicates are detected by CatalogID as text. An ad
                                            // that comes due again before the queued copy has
                                            // played is not added a second time.
                                            if (isInQueue(BA.NumberToString(_adtrack.CatalogID), adQueue) == false) {
                                                adQueue.Add((Object) (_adtrack));
                                                traceLog("Added Ad " + BA.NumberToString(_adtrack.CatalogID));
                                            } else {
                                                traceLog("Ad " + BA.NumberToString(_adtrack.CatalogID) + " already in queue");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return "";
    }

    public void _adstimer_tick() throws Exception {
        new ResumableSub_AdsTimer_Tick(this).resume(this.ba, null);

    }

    public String _authbutton_click() throws Exception {
        authorize();
        return "";
    }

    public void authorize() throws Exception {
        new ResumableSub_Authorization(this).resume(this.ba, null);

    }

    /**
     * The sub starts running at once, up to its first wait. The returned wrapper lets the caller
     * wait for the authorization result.
     */
    public Common.ResumableSubWrapper checkAuthorization(String _deviceid, String _token) throws Exception {
        ResumableSub_AuthorizationCheck rsub = new ResumableSub_AuthorizationCheck(this, _deviceid, _token);
        rsub.resume(this.ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    public String _b4xpage_background() throws Exception {
        // The helper service is started only while playback is loading or playing. This lets audio
        // keep going when the page leaves the foreground, and a stopped player starts nothing.
        if (playerState != _player_state_stopped) {
            Common.StartService(ba, helper.getObject());
        }
        return "";
    }

    /**
     * The returned wrapper lets the page framework wait for the asynchronous answer before it
     * closes the page.
     */
    public Common.ResumableSubWrapper _b4xpage_closerequest() throws Exception {
        ResumableSub_B4XPage_CloseRequest rsub = new ResumableSub_B4XPage_CloseRequest(this);
        rsub.resume(this.ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    public void _b4xpage_created(B4XViewWrapper _root) throws Exception {
        new ResumableSub_B4XPage_Created(this, _root).resume(this.ba, null);

    }

    public void _b4xpage_foreground() throws Exception {
        new ResumableSub_B4XPage_Foreground(this).resume(this.ba, null);

    }

    public Common.ResumableSubWrapper optimizeCache() throws Exception {
        ResumableSub_CacheOptimization rsub = new ResumableSub_CacheOptimization(this);
        rsub.resume(this.ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    public boolean canDrawOverlays() throws Exception {
        // Below API 29 this reports true without asking the system.
        if (Phone.getSdkVersion() >= 29) {
            JavaObject _settings = new JavaObject();
            JavaObject _activity = new JavaObject();
            _settings.InitializeStatic("android.provider.Settings");
            _activity.InitializeContext(ba);
            return BA.ObjectToBoolean(_settings.RunMethod("canDrawOverlays", new Object[]{_activity.getObject()}));
        }
        return true;
    }

    public boolean canRequestPackageInstalls() throws Exception {
        // The package manager is asked only from API 26, where this permission is granted per app.
        // Older versions report true here.
        if (Phone.getSdkVersion() >= 26) {
            JavaObject dnrUtils = new JavaObject();

            dnrUtils.InitializeContext(ba);
            return BA.ObjectToBoolean(((JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), dnrUtils.RunMethod("getPackageManager", (Object[]) Common.Null))).RunMethod("canRequestPackageInstalls", (Object[]) Common.Null));
        }
        return true;
    }

    public String _categorybutton_click() throws Exception {
        onCategoryClick((B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), Common.Sender(ba)));
        return "";
    }

    public String _categoryimage_click() throws Exception {
        onCategoryClick((B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), Common.Sender(ba)));
        return "";
    }

    public void updateCategoryImages() throws Exception {
        new ResumableSub_CategoryImagesUpdate(this).resume(this.ba, null);

    }

    public String _categorylabel_click() throws Exception {
        onCategoryClick((B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), Common.Sender(ba)));
        return "";
    }

    public Common.ResumableSubWrapper checkAndRequestNotificationPermission() throws Exception {
        ResumableSub_CheckAndRequestNotificationPermission rsub = new ResumableSub_CheckAndRequestNotificationPermission(this);
        rsub.resume(this.ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    // Whether installing apps from outside the store is allowed; always true from Android 8 on.
    public boolean isNonMarketInstallAllowed() throws Exception {
        if (Phone.getSdkVersion() >= 26) {
            return true;
        }
        // On API 17 to 20 the flag is read from Settings.Global. API 21 to 25 falls through to the
        // older Phone.GetSettings read below.
        if (Phone.getSdkVersion() >= 17 && Phone.getSdkVersion() < 21) {
            JavaObject _context = new JavaObject();
            _context.InitializeContext(ba);
            JavaObject _resolver = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _context.RunMethod("getContentResolver", (Object[]) Common.Null));
            JavaObject _global = new JavaObject();
            _global.InitializeStatic("android.provider.Settings.Global");
            // Only the exact string "1" counts as allowed.
            return _global.RunMethod("getString", new Object[]{_resolver.getObject(), "install_non_market_apps"}).equals("1");
        }
        return Phone.GetSettings("install_non_market_apps").equals("1");
    }

    public Common.ResumableSubWrapper checkPermissions() throws Exception {
        ResumableSub_CheckPermissions rsub = new ResumableSub_CheckPermissions(this);
        rsub.resume(this.ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

}
