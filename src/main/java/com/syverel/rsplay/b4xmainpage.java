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
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.randomaccessfile.B4XSerializator;
import android.graphics.Bitmap;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import java.security.MessageDigest;
import java.util.Locale;
import anywheresoftware.b4a.keywords.B4AApplication;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.collections.JSONParser;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.keywords.Bit;

public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    /**
     * Initialize sets every string to "" and every number and flag to 0 or false. The whole record
     * is saved under the "Account" key.
     */
    /**
     * Settings from the last subscription check. Initialize resets every field to empty, false or
     * zero.
     */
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
        /**
         * Resets every field, so a stale token or message is not carried over.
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

    /**
     * ConnectionDateTime is in ticks and drives the 3-day limit in _updateplayability.
     */
    /**
     * Server availability data structure
     */
    /**
     * Server reachability state. IsAvailable is set true only after a category list downloads and
     * is processed, and false when that download fails.
     */
    /**
     * Initialize starts as not available, with a connection time of 0.
     */
    /**
     * Whether the server was reachable at the last check, and when that check ended.
     */
    public static class _serverdata {
        public boolean IsInitialized;
        public boolean IsAvailable;
        public long ConnectionDateTime;

        /**
         * A server starts out as unavailable, with no connection time recorded.
         */
        /**
         * A fresh instance reports the server as unavailable, with a connection time of 0.
         */
        /**
         * A fresh record counts as unavailable with a zero connection time until a check succeeds.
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

    /**
     * Track record. Initialize clears every field to zero, false or an empty string and sets
     * IsInitialized.
     */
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
         * After the hand-off in StartPlaying the next-track slot reads as empty until it is
         * filled again.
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
    /**
     * This is compared with playerState to skip server refreshes while playback is stopped.
     */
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
    /**
     * Folder for downloaded tracks. Each file is named after its track's CatalogID, which is how
     * PlayNext finds a cached copy.
     */
    public String cacheDir = "";
    public String userAgent = "";
    public String appName = "";
    public String appVersion = "";
    public String ttlParam = "";
    public String internalDir = "";
    public String cacheRootDir = "";
    public String adsDir = "";
    public boolean isReady = false;
    public String categoryImageDir = "";
    public boolean historyBusy = false;
    public boolean isTraceUploading = false;
    /**
     * True while a track download is in progress.
     */
    public boolean isDownloading = false;
    public boolean busy = false;
    public boolean optionFlag = false;
    public int currentPlayMode = 0;
    public int playerState = 0;
    public int lastPlayerStatus = 0;
    /**
     * currentView and previousView hold one of the _view_ values; previousView changes only when
     * currentView actually changes.
     */
    public int currentView = 0;
    public int playIndex = 0;
    /**
     * Picks the player for the next track. When it is 1, PlayNext loads into secondaryPlayer;
     * otherwise it loads into primaryPlayer.
     */
    public int activePlayer = 0;
    public int currentStationId = 0;
    public int currentCategoryId = 0;
    public int categoriesScrollOffset = 0;
    public int stationsScrollOffset = 0;
    public int previousView = 0;
    /**
     * Holds one of the _update_* values and gates CheckUpdate.
     */
    public int updateState = 0;
    /**
     * Compared with accountData.ActualVersion to decide whether an update exists.
     */
    public double currentVersion = 0.0;
    public double savedVersionCode = 0;
    public double fadeLevel = 0;
    /**
     * Milliseconds from DateTime.getNow. 0 means no download has been recorded.
     */
    public long lastDownloadDateTime = 0;
    public List stationTracks;
    /**
     * Catalog IDs, most recent first, with no duplicates and at most 5000 entries.
     * They are held as strings. The cache optimization matches them against file names in
     * cacheDir, so a cached track's file name must be exactly its CatalogID as produced by
     * BA.NumberToString.
     */
    public List cacheHistory;
    public List adQueue;
    /**
     * CatalogIDs of suppressed tracks. The suppress handler adds each ID only once and saves the
     * list under "TracksSuppressedList".
     */
    public List suppressedTracks;
    public List downloadQueue;
    public List cachedTrackIds;
    public List historyList;
    public List traceLogList;
    public List favoriteIds;
    public b4xorderedmap categories;
    public b4xorderedmap stations;
    public Timer historyTimer;
    public Timer adsTimer;
    public Timer scanTimer;
    public Timer nextTrackTimer;
    public Timer statusTimer;
    public Timer downloadTimer;
    public Timer downloadNextTimer;
    public Timer traceLogTimer;
    public Timer suppressedTracksTimer;
    public Timer updateTimer;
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
    public B4XViewWrapper rootView = null;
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
    public String stationImageDir = "";
    public int shownCategoryId = 0;
    public int textColor = 0;
    public int accentColor = 0;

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
            // A missing NumberOfAds gives 0 and the loop does not run. A fractional value is
            // truncated, and a non-numeric value throws.
            _totalads = (int) (Double.parseDouble(iniParser._getvalue("ADS", "NumberOfAds", BA.NumberToString(0))));
            {
                final int step12 = 1;
                final int limit12 = _totalads;
                // The sections run from AD_1 to AD_n, inclusive at both ends.
                for (int _i2 = 1; (step12 > 0 && _i2 <= limit12) || (step12 < 0 && _i2 >= limit12); _i2 = ((int) (0 + _i2 + step12))) {
                    String _adsection = "AD_" + BA.NumberToString(_i2);
                    int _adstatus = (int) (Double.parseDouble(iniParser._getvalue(_adsection, "Status", BA.NumberToString(0))));
                    // The interval is in minutes, defaulting to 30. It is used as a modulus below,
                    // so it has to be nonzero.
                    int _adinterval = (int) (Double.parseDouble(iniParser._getvalue(_adsection, "Interval", BA.NumberToString(30))));
                    String _adstartdate = iniParser._getvalue(_adsection, "StartDate", "");
                    String _adenddate = iniParser._getvalue(_adsection, "EndDate", "");
                    String _adstarttime = iniParser._getvalue(_adsection, "StartTime", "");
                    String _adendtime = iniParser._getvalue(_adsection, "EndTime", "");
                    // There is one character per weekday, indexed by GetDayOfWeek, where 1 is
                    // Sunday. The value needs at least seven characters, and the default runs the
                    // ad every day.
                    String _adweekdays = iniParser._getvalue(_adsection, "WeekDays", "1111111");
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
                                            _adtrack.CatalogID = (int) (Double.parseDouble(iniParser._getvalue(_adsection, "ID", BA.NumberToString(0))));
                                            _adtrack.StationName = "Custom Ad";
                                            _adtrack.Artist = "Ad: " + BA.NumberToString(_adtrack.CatalogID);
                                            _adtrack.Title = iniParser._getvalue(_adsection, "Title", "");
                                            _adtrack.Url = stripDomain(iniParser._getvalue(_adsection, "File", ""));
                                            // The ad is tagged with the station playing when it
                                            // was queued, not the station current when it is
                                            // eventually played.
                                            _adtrack.StationID = currentStationId;
                                            _adtrack.Playtype = _play_type_ad;
                                            // Duplicates are detected by CatalogID as text. An ad
                                            // that comes due again before the queued copy has
                                            // played is not added a second time.
                                            if (_istrackqueued(BA.NumberToString(_adtrack.CatalogID), adQueue) == false) {
                                                adQueue.Add(_adtrack);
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
            JavaObject _context = new JavaObject();

            _context.InitializeContext(ba);
            return BA.ObjectToBoolean(((JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _context.RunMethod("getPackageManager", (Object[]) Common.Null))).RunMethod("canRequestPackageInstalls", (Object[]) Common.Null));
        }
        return true;
    }

    public String _categorybutton_click() throws Exception {
        _opencategory((B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), Common.Sender(ba)));
        return "";
    }

    public String _categoryimage_click() throws Exception {
        _opencategory((B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), Common.Sender(ba)));
        return "";
    }

    public void updateCategoryImages() throws Exception {
        new ResumableSub_CategoryImagesUpdate(this).resume(this.ba, null);

    }

    public String _categorylabel_click() throws Exception {
        _opencategory((B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), Common.Sender(ba)));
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
            _global.InitializeStatic("android.provider.Settings$Global");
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

	/**
	 * Starts the resumable sub and returns at once; the work continues after this call returns.
	 */
	public void _checkupdate() throws Exception {
		new ResumableSub_CheckUpdate(this).resume(ba, null);
	}

	public String _class_globals() throws Exception {
		_host_name = System.getProperty("rsplay.server", "https://www.player-service.example");
		_view_player = 0;
		_view_categories = 1;
		_view_stations = 2;
		_view_settings = 3;
		_view_favorites = 4;
		_view_search = 5;
		_player_state_stopped = 0;
		_player_state_loading = 1;
		_player_state_playing = 2;
		_player_status_stopped = 0;
		_player_status_playing = 1;
		_play_mode_manually = 0;
		_play_mode_automatically = 1;
		_play_type_music = 0;
		_play_type_ad = 1;
		_file_type_m4a_48 = 4;
		_update_none = 0;
		_update_downloading = 1;
		_update_downloaded = 2;
		_update_error = 3;
		accountData = new _accountdata();
		serverData = new _serverdata();
		currentTrack = new _trackdata();
		nextTrack = new _trackdata();
		userAgent = "";
		appName = "";
		appVersion = "";
		ttlParam = "";
		internalDir = "";
		cacheRootDir = "";
		adsDir = "";
		cacheDir = "";
		categoryImageDir = "";
		stationImageDir = "";
		historyBusy = false;
		isTraceUploading = false;
		isDownloading = false;
		busy = false;
		isReady = true;
		currentPlayMode = 0;
		playerState = 0;
		lastPlayerStatus = 0;
		currentView = 0;
		playIndex = 0;
		activePlayer = 0;
		currentStationId = 0;
		shownCategoryId = 0;
		currentCategoryId = 0;
		categoriesScrollOffset = 0;
		stationsScrollOffset = 0;
		previousView = 0;
		updateState = 0;
		currentVersion = 0.0;
		savedVersionCode = 0.0;
		lastDownloadDateTime = 0L;
		cacheHistory = new List();
		cachedTrackIds = new List();
		suppressedTracks = new List();
		adQueue = new List();
		downloadQueue = new List();
		historyList = new List();
		traceLogList = new List();
		stationTracks = new List();
		favoriteIds = new List();
		categories = new b4xorderedmap();
		stations = new b4xorderedmap();
		historyTimer = new Timer();
		adsTimer = new Timer();
		scanTimer = new Timer();
		nextTrackTimer = new Timer();
		statusTimer = new Timer();
		downloadTimer = new Timer();
		downloadNextTimer = new Timer();
		traceLogTimer = new Timer();
		suppressedTracksTimer = new Timer();
		updateTimer = new Timer();
		textColor = 0;
		accentColor = 0;
		backgroundColor = 0;
		_leftbutton = new B4XViewWrapper();
		_searchbutton = new B4XViewWrapper();
		_favoritesbutton = new B4XViewWrapper();
		_rightbutton = new B4XViewWrapper();
		_musicbutton = new B4XViewWrapper();
		_playbutton = new B4XViewWrapper();
		_nextbutton = new B4XViewWrapper();
		_authbutton = new B4XViewWrapper();
		_starterbutton = new B4XViewWrapper();
		_playerfavoritebutton = new B4XViewWrapper();
		_playersuppressbutton = new B4XViewWrapper();
		_headerpane = new B4XViewWrapper();
		_mainpane = new B4XViewWrapper();
		_headerlabel = new B4XViewWrapper();
		_stationnamelabel = new B4XViewWrapper();
		_artistnamelabel = new B4XViewWrapper();
		_tracknamelabel = new B4XViewWrapper();
		_cachelabel = new B4XViewWrapper();
		_startericon = new B4XViewWrapper();
		_starterlabel = new B4XViewWrapper();
		_versionlabel = new B4XViewWrapper();
		_messagelabel = new B4XViewWrapper();
		_didlabel = new B4XViewWrapper();
		_toklabel = new B4XViewWrapper();
		_updatebutton = new B4XViewWrapper();
		rootView = new B4XViewWrapper();
		_playerimage = new B4XViewWrapper();
		_startertextfield = new B4XViewWrapper();
		_didtextfield = new B4XViewWrapper();
		_toktextfield = new B4XViewWrapper();
		_playerloader = new loadingindicator();
		_starterloader = new loadingindicator();
		_playerprogress = new circularprogressbar();
		_customlistview = new customlistview();
		keyValueStore = new keyvaluestore();
		primaryPlayer = new audioplayer();
		secondaryPlayer = new audioplayer();
		iniParser = new iniparser();
		xui = new B4XViewWrapper.XUI();
		hasPermissions = false;
		phone = new Phone();
		return "";
	}

	public String _clearcache() throws Exception {
		// The whole cache tree is removed, then all five folders are recreated, so cacheRootDir
		// exists afterwards whether or not it existed before.
		if (File.Exists(cacheRootDir, "")) {
			_deletedirectory(cacheRootDir);
		}
		_createdirectories();
		return "";
	}

	public String _resetsession() throws Exception {
		// Account, favorites, cache history, version, trace log and history are written to the
		// store before the clears below, so the saved history keeps its entries from before the
		// reset even though historyList is emptied afterwards.
		keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv2();
		keyValueStore._put("Account", accountData);
		keyValueStore._put("FavoritesList", favoriteIds.getObject());
		keyValueStore._put("CacheHistoryList", cacheHistory.getObject());
		keyValueStore._put("VersionCode", currentVersion);
		keyValueStore._put("TracelogList", traceLogList.getObject());
		keyValueStore._put("HistoryList", historyList.getObject());
		keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv0();
		currentTrack.Initialize();
		nextTrack.Initialize();
		cachedTrackIds.Clear();
		suppressedTracks.Clear();
		adQueue.Clear();
		downloadQueue.Clear();
		historyList.Clear();
		stationTracks.Clear();
		categories._clear();
		stations._clear();
		accountData.IsTraceLog = false;
		accountData.IsPlayDisabled = false;
		accountData.SubscriptionEndDate = 0L;
		serverData.ConnectionDateTime = DateTime.getNow();
		// Station and category IDs fall back to 1 after a reset.
		shownCategoryId = 1;
		currentCategoryId = 1;
		currentStationId = 1;
		accountData.VolumeAds = 10;
		suppressedTracksTimer.setEnabled(false);
		scanTimer.setEnabled(false);
		adsTimer.setEnabled(false);
		downloadNextTimer.setEnabled(false);
		statusTimer.setEnabled(false);
		// Disabling and re-enabling restarts the status timer's interval from now instead of
		// letting the old countdown run on.
		statusTimer.setEnabled(true);
		downloadTimer.setEnabled(false);
		// Same off-then-on restart for the download timer. The other timers above stay off until
		// something enables them again.
		downloadTimer.setEnabled(true);
		isReady = true;
		return "";
	}

	public String _opencategory(B4XViewWrapper view) throws Exception {
		int index = _customlistview._getitemfromview(view);
		// Each list item's value is the key into categories. Stations holds comma-separated
		// station IDs, split into the list shown.
		_categorydata category = (_categorydata) categories._get(_customlistview._getvalue(index));
		showStations(_view_stations, category.Name, Common.ArrayToList(Regex.Split(",", category.Stations)));
		// The stations scroll offset is reset only when the category changes, so reopening the
		// same category keeps its position.
		if (currentCategoryId != category.ID) {
			currentCategoryId = category.ID;
			stationsScrollOffset = 0;
		}
		// The category last shown, which the music button and the search's back button show again.
		shownCategoryId = category.ID;
		return "";
	}

	public String _openstation(B4XViewWrapper view) throws Exception {
		int index = _customlistview._getitemfromview(view);
		_stationdata station = (_stationdata) stations._get(_customlistview._getvalue(index));
		// Tapping the station that is already loading or playing only brings up the player. Any
		// other tap stops current playback before the new station starts.
		if (playerState != _player_state_stopped && station.ID == currentStationId) {
			showPlayer();
		} else {
			stopPlaying();
			_play(BA.NumberToString(currentCategoryId), station.ID);
		}
		return "";
	}

	/**
	 * The check is started before the wrapper is returned, so a caller can wait on it for
	 * completion.
	 */
	public Common.ResumableSubWrapper _connectioncheck() throws Exception {
		ResumableSub_ConnectionCheck check = new ResumableSub_ConnectionCheck(this);
		check.resume(ba, null);
		return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), check);
	}

	public void _connectionstatusupdate() throws Exception {
		new ResumableSub_ConnectionStatusUpdate(this).resume(ba, null);
	}

	// Deep copy through serialization
	public Object _clone(Object source) throws Exception {
		// Round-tripping through bytes gives an independent copy, but only for types
		// B4XSerializator can convert.
		B4XSerializator serializator = new B4XSerializator();
		return serializator.ConvertBytesToObject(serializator.ConvertObjectToBytes(source));
	}

	public String _createdirectories() throws Exception {
		Object[] folders = new Object[5];
		folders[0] = cacheRootDir;
		folders[1] = adsDir;
		folders[2] = cacheDir;
		folders[3] = categoryImageDir;
		folders[4] = stationImageDir;
		for (int i = 0; i < 5; i++) {
			String folder = BA.ObjectToString(folders[i]);
			// Only missing folders are created; existing ones and their contents are left as they
			// are.
			if (!File.Exists(folder, "")) {
				File.MakeDir(folder, "");
			}
		}
		return "";
	}

	public void _createdownloadlist() throws Exception {
		new ResumableSub_CreateDownloadList(this).resume(ba, null);
	}

	public void _customimagesupdate() throws Exception {
		new ResumableSub_CustomImagesUpdate(this).resume(ba, null);
	}

	public String _customlistview_visiblerangechanged(int firstIndex, int lastIndex) throws Exception {
		// Visible items are refreshed only while the scroll view is enabled.
		if (_customlistview._sv.getEnabled()) {
			_updatevisibleitems();
		}
		return "";
	}

	/**
	 * Recursive delete. Each subfolder is emptied before it is deleted, and the folder itself is
	 * deleted last, because a directory that still has entries cannot be deleted.
	 */
	public String _deletedirectory(String dir) throws Exception {
		BA.IterableList files = File.ListFiles(dir);
		int size = files.getSize();
		for (int i = 0; i < size; i++) {
			String name = BA.ObjectToString(files.Get(i));
			if (File.IsDirectory(dir, name)) {
				_deletedirectory(File.Combine(dir, name));
			}
			File.Delete(dir, name);
		}
		File.Delete(dir, "");
		return "";
	}

	public String _deleteoldupdates() throws Exception {
		String dir = starter._provider._sharedfolder;
		BA.IterableList files = File.ListFiles(dir);
		int size = files.getSize();
		for (int i = 0; i < size; i++) {
			String name = BA.ObjectToString(files.Get(i));
			// Only files that start with appName and end in .apk are removed. A failed delete is
			// logged and the loop moves on to the next file.
			if (name.startsWith(appName) && name.endsWith(".apk")) {
				try {
					File.Delete(dir, name);
					traceLog("The update file " + name + " is out of date and has been deleted");
				} catch (Exception e) {
					ba.setLastException(e);
					Common.LogImpl("626607635", BA.ObjectToString(Common.LastException(ba)), 0);
				}
			}
		}
		return "";
	}

	public String _didtextfield_enterpressed() throws Exception {
		// Enter in the first field moves focus on to the token field.
		_toktextfield.RequestFocus();
		return "";
	}

    /**
     * One station record; Initialize sets IsInitialized and gives every field a zero or empty
     * default.
     */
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
        ResumableSub_DownloadCategories rsub = new ResumableSub_DownloadCategories(this);
        rsub.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(),
                rsub);
    }

    public String scheduleNextDownload(long delayMs) throws Exception {
        traceLog("Download next track in " + Common.SmartStringFormatter("", formatDuration(delayMs)));
        // Disabling before changing the interval restarts the countdown, so calling this again
        // replaces any pending run instead of keeping the old deadline.
        downloadNextTimer.setEnabled(false);
        // Clamped to at least 1 ms, so a zero or negative delay still fires almost at once (e.g. 0
        // becomes 1, -500 becomes 1).
        long interval = delayMs < 1L ? 1L : delayMs;
        downloadNextTimer.setInterval(interval);
        downloadNextTimer.setEnabled(true);
        return "";
    }

    public String _downloadnexttimer_tick() throws Exception {
        // Disabled first so each schedule leads to exactly one createDownloadList call.
        downloadNextTimer.setEnabled(false);
        _createdownloadlist();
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
        _pressedstyle((B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), Common.Sender(ba)));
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
                _updatevisibleitems();
            }
        } else {
            favoriteIds.Add(station.ID);
            _updatevisibleitems();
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
        BA.IterableList list = File.ListFiles(folder);
        int size = list.getSize();
        int count = 0;
        for (int k = 0; k < size; k++) {
            String name = BA.ObjectToString(list.Get(k));
            if (File.IsDirectory(folder, name)) {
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
        BA.IterableList list = File.ListFiles(folder);
        int size = list.getSize();
        long total = 0L;
        for (int i = 0; i < size; i++) {
            String name = BA.ObjectToString(list.Get(i));
            if (recursive) {
                if (File.IsDirectory(folder, name)) {
                    // In recursive mode a subfolder adds both its contents and the size reported
                    // for the folder entry itself, since the line after this block runs for every
                    // name.
                    total += getFolderSize(File.Combine(folder, name), recursive);
                }
            }
            total += File.Size(folder, name);
        }
        return total;
    }

    public Object getBaObject() throws Exception {
        return ((JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), this))
                .RunMethod("getBA", (Object[]) Common.Null);
    }

    public long getDownloadSizeMb() throws Exception {
        double bytes = getFolderSize(cacheRootDir, true);
        // Truncates to whole megabytes: 1,572,864 bytes is 1.5 MB and returns 1.
        return (long) (bytes / 1024.0 / 1024.0);
    }

    /**
     * Returns 0 when the header is missing or cannot be read; the failure is logged, not thrown.
     */
    public long getContentLength(httpjob job) throws Exception {
        long length = 0L;
        try {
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
        object.InitializeNewInstance("java.io.File", new Object[]{cacheRootDir});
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
        suppressedTracksTimer.setEnabled(false);
        // Same 1 ms floor as scheduleNextDownload; disabling first again makes a new call replace
        // the pending one.
        long interval = delayMs < 1L ? 1L : delayMs;
        suppressedTracksTimer.setInterval(interval);
        suppressedTracksTimer.setEnabled(true);
        return "";
    }

    public void _headerlabel_click() throws Exception {
        new ResumableSub_HeaderLabel_Click(this).resume(ba, null);
    }

    public void _historytimer_tick() throws Exception {
        new ResumableSub_HistoryTimer_Tick(this).resume(ba, null);
    }

	public String _initialize(BA ba) throws Exception {
		innerInitialize(ba);

		b4xpages._vv5(this.ba)._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1 = 0;
		// Date and DateParse in _updateplayability round-trip through this format.
		anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("MM/dd/yyyy");
		anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("HH:mm:ss");
		if (isTablet() == false) {
			anywheresoftware.b4a.phone.Phone.SetScreenOrientation(this.ba, 1);
		}
		appName = anywheresoftware.b4a.keywords.Common.Application.getLabelName();
		currentVersion = anywheresoftware.b4a.keywords.Common.Application.getVersionCode();
		appVersion = anywheresoftware.b4a.keywords.Common.Application.getVersionName();
		internalDir = anywheresoftware.b4a.keywords.Common.File.getDirInternal();
		ttlParam = anywheresoftware.b4a.phone.Phone.GetSettings("android_id");
		userAgent = "SyveRel RS-PLAY (OS: Android " + BA.NumberToString(anywheresoftware.b4a.phone.Phone.getSdkVersion()) + ")";
		// All cache folders sit under cacheRootDir, inside internalDir. The paths must be set
		// before _createdirectories runs.
		cacheRootDir = anywheresoftware.b4a.keywords.Common.File.Combine(internalDir, "Cache");
		cacheDir = anywheresoftware.b4a.keywords.Common.File.Combine(cacheRootDir, "Music");
		adsDir = anywheresoftware.b4a.keywords.Common.File.Combine(cacheRootDir, "Ads");
		categoryImageDir = anywheresoftware.b4a.keywords.Common.File.Combine(cacheRootDir, "CategoryImages");
		stationImageDir = anywheresoftware.b4a.keywords.Common.File.Combine(cacheRootDir, "StationImages");
		_createdirectories();
		// These must be initialized before the loads below, which pass their empty contents as
		// defaults.
		accountData.Initialize();
		serverData.Initialize();
		currentTrack.Initialize();
		nextTrack.Initialize();
		cacheHistory.Initialize();
		suppressedTracks.Initialize();
		stationTracks.Initialize();
		adQueue.Initialize();
		downloadQueue.Initialize();
		traceLogList.Initialize();
		historyList.Initialize();
		favoriteIds.Initialize();
		cachedTrackIds.Initialize();
		categories._initialize(this.ba);
		stations._initialize(this.ba);
		primaryPlayer._initialize(this.ba, "Player1", (this));
		secondaryPlayer._initialize(this.ba, "Player2", (this));
		// The store file lives in the internal directory, and every value loaded below comes from
		// it.
		keyValueStore._initialize(this.ba, internalDir, "Data");
		if (keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv6("Account")) {
			accountData = (b4xmainpage._accountdata) (keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvv4("Account"));
		} else {
			// Move the older per-key account settings into a single "Account" record
			accountData.DeviceID = BA.ObjectToString(keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1("DeviceID", (Object)("")));
			accountData.Token = BA.ObjectToString(keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1("Token", (Object)("")));
			accountData.IsPlayDisabled = BA.ObjectToBoolean(keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1("PlayDisabled", (Object)(false)));
			accountData.IsTraceLog = BA.ObjectToBoolean(keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1("TraceLog", (Object)(false)));
			accountData.SubscriptionEndDate = BA.ObjectToLongNumber(keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1("SubscriptionEndDate", (Object)(0)));
			// Old installs with no stored value get an ad volume of 10. ActualVersion,
			// AppSettingsEnabled and Message keep their Initialize defaults.
			accountData.VolumeAds = (int) (BA.ObjectToNumber(keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1("VolumeAds", (Object)(10))));
			// The combined record is written before the old keys are removed. If startup stops in
			// between, the next start finds "Account" and skips this step.
			keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv3("Account", (Object)(accountData));
			if (keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv6("DeviceID")) {
				keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv6("DeviceID");
			}
			if (keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv6("Token")) {
				keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv6("Token");
			}
			if (keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv6("PlayDisabled")) {
				keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv6("PlayDisabled");
			}
			if (keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv6("TraceLog")) {
				keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv6("TraceLog");
			}
			if (keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv6("SubscriptionEndDate")) {
				keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv6("SubscriptionEndDate");
			}
			if (keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv6("VolumeAds")) {
				keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv6("VolumeAds");
			}
			keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv0();
		}
		// With no stored value the current time is used, so a first start counts as just connected
		// and the 3-day limit runs from there.
		serverData.ConnectionDateTime = BA.ObjectToLongNumber(keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1("LastConnectionDateTime", (Object)(anywheresoftware.b4a.keywords.Common.DateTime.getNow())));
		// The key strings are the stored names, including the spelling "TracelogList", and
		// renaming one loses the saved data. The empty list initialized above is the default, and
		// the loaded list replaces the field's object.
		suppressedTracks = (anywheresoftware.b4a.objects.collections.List) (AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List) (keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1("TracksSuppressedList", suppressedTracks.getObject()))));
		favoriteIds = (anywheresoftware.b4a.objects.collections.List) (AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List) (keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1("FavoritesList", favoriteIds.getObject()))));
		historyList = (anywheresoftware.b4a.objects.collections.List) (AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List) (keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1("HistoryList", historyList.getObject()))));
		traceLogList = (anywheresoftware.b4a.objects.collections.List) (AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List) (keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1("TracelogList", traceLogList.getObject()))));
		cacheHistory = (anywheresoftware.b4a.objects.collections.List) (AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List) (keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1("CacheHistoryList", cacheHistory.getObject()))));
		currentCategoryId = (int) (BA.ObjectToNumber(keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1("CurrentCategoryID", 1)));
		shownCategoryId = currentCategoryId;
		currentStationId = (int) (BA.ObjectToNumber(keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1("CurrentStationID", 1)));
		savedVersionCode = BA.ObjectToNumber(keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1("VersionCode", 0));
		lastDownloadDateTime = BA.ObjectToLongNumber(keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1("LastDownloadDataDateTime", 0));
		// Maps cached by versions before 411 are discarded
		if (savedVersionCode < 411.0) {
			keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv6("CategoriesMap");
			keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv6("StationsMap");
		}
		// After the removal above, these loads fall back to the default argument.
		categories._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv4(keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1("CategoriesMap", categories._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv0()));
		stations._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv4(keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1("StationsMap", stations._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv0()));
		// Intervals are in milliseconds: 10 s here, 30 s for statusTimer and 1 s for the last
		// five. The event name string, not the field name, picks which Tick handler runs.
		downloadTimer.Initialize(this.ba, "DownloadTimer", (long) (10000));
		downloadNextTimer.Initialize(this.ba, "DownloadNextTimer", (long) (10000));
		traceLogTimer.Initialize(this.ba, "TracelogTimer", (long) (10000));
		historyTimer.Initialize(this.ba, "HistoryTimer", (long) (10000));
		statusTimer.Initialize(this.ba, "StatusTimer", (long) (10000 * 3));
		scanTimer.Initialize(this.ba, "ScanTimer", (long) (1000));
		nextTrackTimer.Initialize(this.ba, "LoadNextTimer", (long) (1000));
		adsTimer.Initialize(this.ba, "AdsTimer", (long) (1000));
		suppressedTracksTimer.Initialize(this.ba, "TracksSuppressedTimer", (long) (1000));
		updateTimer.Initialize(this.ba, "UpdateTimer", (long) (1000));
		// Only these four start now. The 1-second timers are created stopped.
		statusTimer.setEnabled(true);
		historyTimer.setEnabled(true);
		traceLogTimer.setEnabled(true);
		downloadTimer.setEnabled(true);
		return "";
	}
	public boolean _istrackqueued(String i, anywheresoftware.b4a.objects.collections.List list) throws Exception {
		// A non-numeric i throws here, before any list entry is looked at.
		if (currentTrack.CatalogID == (double)(Double.parseDouble(i))) {
			return true;
		}
		if (nextTrack.CatalogID == (double)(Double.parseDouble(i))) {
			return true;
		}
		// Every entry must be a _trackdata. With an empty list, only the two checks above apply.
		for (int index = (int) (0); index < list.getSize(); index++) {
			// The list is matched as text, so i must be written the way NumberToString writes the
			// ID, for example "42" and not "42.0". The two tracks above are matched by value.
			if (i.equals(BA.NumberToString(((b4xmainpage._trackdata)list.Get(index)).CatalogID))) {
				return true;
			}
		}
		return false;
	}
	public boolean _issignedin() throws Exception {
		// Both values must be non-blank after trimming, so spaces alone count as signed out.
		if (accountData.DeviceID.trim().equals("") == false && accountData.Token.trim().equals("") == false) {
			return true;
		}
		return false;
	}
	public boolean _updateplayability() throws Exception {
		// Playback stays disabled unless every check below passes
		boolean r = true;
		if (_issignedin() == false) {
			accountData.Message = "Please sign in";
		} else if (accountData.IsPlayDisabled == false) {
			// Counts whole and partial days since the last server contact. More than 3 days blocks
			// play, so 3.5 days fails while exactly 3 days still passes.
			if ((double) ((anywheresoftware.b4a.keywords.Common.DateTime.getNow()) - serverData.ConnectionDateTime) / (double) (anywheresoftware.b4a.keywords.Common.DateTime.TicksPerDay) > 3) {
				accountData.Message = "No connection";
			} else if (accountData.SubscriptionEndDate < anywheresoftware.b4a.keywords.Common.DateTime.DateParse(anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow()))) {
				accountData.Message = "Commercial subscription required";
			} else {
				r = false;
			}
		}
		accountData.IsPlayDisabled = r;
		return r;
	}

    /**
     * One category, built from one CATEGORY_<n> section of the downloaded list.
     * Initialize must run before use, since it sets IsInitialized and replaces
     * the null strings with empty ones.
     */
    public static class _categorydata {
        public boolean IsInitialized;
        public int ID;
        public String Name;
        public String ShortName;
        /**
         * Comma-separated list that is split on "," before being passed to showStations.
         */
        public String Stations;
        /**
         * Server path: it is appended to _host_name for download, and the name returned by
         * getFileName for it names the local copy in categoryImageDir.
         */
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

    // Searches all stations by name (at least 3 characters) and shows the matches
    public String searchStations() throws Exception {
        // The query is trimmed and lower-cased and names are lower-cased too, so matching is a
        // case-insensitive substring test; " ab " becomes "ab" and is rejected.
        String query = _startertextfield.getText().toLowerCase().trim();
        if (query.length() > 2) {
            List found = new List();
            found.Initialize();
            BA.IterableList allStations = stations._getvalues();
            int size = allStations.getSize();
            for (int i = 0; i < size; i++) {
                // Every value in stations must be a _stationdata or this cast throws.
                _stationdata station = (_stationdata) allStations.Get(i);
                if (station.Name.toLowerCase().contains(query)) {
                    // Only station IDs are collected; showStations receives IDs in the order of
                    // the stations map values.
                    found.Add(station.ID);
                }
            }
            if (found.getSize() > 0) {
                showStations(_view_search, "Search result", found);
            } else {
                // Empty strings for the other two buttons and a null icon leave a plain dialog
                // with only OK.
                B4XViewWrapper.XUI.Msgbox2Async(ba, BA.ObjectToCharSequence("Not found"),
                        BA.ObjectToCharSequence(appName), "OK", "", "",
                        (CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(),
                        (Bitmap) Common.Null));
            }
        } else {
            B4XViewWrapper.XUI.Msgbox2Async(ba, BA.ObjectToCharSequence("Enter 3+ characters"),
                    BA.ObjectToCharSequence(appName), "OK", "", "",
                    (CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(),
                    (Bitmap) Common.Null));
        }
        return "";
    }

    public String _searchbutton_click() throws Exception {
        // Common.Sender is only meaningful inside an event, so this handler must stay an event
        // sub.
        _pressedstyle((B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), Common.Sender(ba)));
        showSearch();
        return "";
    }

    public void sendStatus() throws Exception {
        new ResumableSub_SendStatus(this).resume(ba, null);
    }

    // Restarts the status timer so the player status is sent after the given delay (at least 1 ms)
    public String scheduleStatusSend(long millis) throws Exception {
        traceLog("Send player status after " + Common.SmartStringFormatter("", formatDuration(millis)));
        // Disabling first makes the countdown restart from the new interval, so a pending send is
        // replaced rather than added.
        statusTimer.setEnabled(false);
        // Values below 1 are raised to 1, so 0 or a negative delay sends almost at once.
        long interval = millis < 1L ? 1L : millis;
        statusTimer.setInterval(interval);
        statusTimer.setEnabled(true);
        return "";
    }

    public Common.ResumableSubWrapper checkServer() throws Exception {
        ResumableSub_ServerCheck check = new ResumableSub_ServerCheck(this);
        check.resume(ba, null);
        // Returning the wrapper lets callers wait for the check to finish, unlike sendStatus,
        // which returns at the first pause of its resumable sub.
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), check);
    }

    public String setAlpha(B4XViewWrapper view, float alpha) throws Exception {
        JavaObject jo = new JavaObject();
        // The native view is wrapped so its setAlpha method can be called by name with the float
        // value.
        jo = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), view.getObject());
        jo.RunMethod("setAlpha", new Object[]{alpha});
        return "";
    }

    public void showCategories() throws Exception {
        new ResumableSub_ShowCategories(this).resume(ba, null);
    }

    // Shows the loading screen; if it is already shown only the message is updated
    public String showLoading(String message) throws Exception {
        // While the loading screen is up only its text changes, so the layout is not reloaded and
        // the running loader is not restarted. showMessage, showPlayer and showSearch clear busy,
        // so the next call rebuilds the screen.
        if (busy) {
            _starterlabel.setText(BA.ObjectToCharSequence(message));
            return "";
        }
        busy = true;
        prepareViewChange();
        // LoadLayout assigns the layout's views to the matching fields, so the styling below must
        // run after it.
        _mainpane.RemoveAllViews();
        _mainpane.LoadLayout("starter", ba);
        _startertextfield.setVisible(false);
        setViewVisible(_headerpane, false);
        _startericon.setVisible(false);
        _starterloader._setvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv3(textColor);
        _starterloader._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1();
        _starterlabel.setTextColor(textColor);
        _starterlabel.setText(BA.ObjectToCharSequence(message));
        _starterbutton.setVisible(false);
        return "";
    }

    /**
     * Shows a message with an OK button on the starter layout and clears busy.
     */
    public String showMessage(String message) throws Exception {
        busy = false;
        prepareViewChange();
        _connectionstatusupdate();
        setTooltip(_leftbutton, "Connection check");
        _headerlabel.setText(BA.ObjectToCharSequence(""));
        _resetitemview(_headerlabel);
        _searchbutton.setVisible(false);
        _favoritesbutton.setVisible(false);
        _rightbutton.setVisible(false);
        setTooltip(_rightbutton, "Close");
        setViewVisible(_headerpane, true);
        _mainpane.RemoveAllViews();
        _mainpane.LoadLayout("starter", ba);
        _startericon.setColor(0);
        _startericon.setTextColor(textColor);
        _startericon.setText(BA.ObjectToCharSequence(Common.Chr(57346)));
        _startericon.setVisible(true);
        _starterloader._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvv6();
        _starterlabel.setTextColor(textColor);
        _starterlabel.setText(BA.ObjectToCharSequence(message));
        _startertextfield.setVisible(false);
        enableClick(_starterbutton);
        _starterbutton.setTextColor(textColor);
        B4XViewWrapper button = _starterbutton;
        // A corner radius of half the height gives a pill shape, e.g. height 40 gives radius 20;
        // this relies on the size the layout just set.
        button.SetColorAndBorder(accentColor, 0, 0, (int) (button.getHeight() / 2.0));
        _starterbutton.setText(BA.ObjectToCharSequence("OK"));
        _starterbutton.setVisible(true);
        return "";
    }

    public String showPlayer() throws Exception {
        busy = false;
        prepareViewChange();
        // previousView changes only on a real switch, so showing the same view again keeps the
        // back target.
        if (currentView != _view_player) {
            previousView = currentView;
            currentView = _view_player;
        }
        _connectionstatusupdate();
        setTooltip(_leftbutton, "Connection check");
        // While playing, currentCategoryId must be a key in categories, because the cast result is
        // read directly.
        if (playerState == _player_state_playing) {
            enableClick(_headerlabel);
            _headerlabel.setText(BA.ObjectToCharSequence(((_categorydata) categories._get(currentCategoryId)).Name));
        } else {
            _resetitemview(_headerlabel);
        }
        _searchbutton.setVisible(true);
        setTooltip(_searchbutton, "Search stations");
        _favoritesbutton.setText(BA.ObjectToCharSequence(Common.Chr(59518)));
        _favoritesbutton.setVisible(true);
        setTooltip(_favoritesbutton, "Favorites");
        _rightbutton.setText(BA.ObjectToCharSequence(Common.Chr(58836)));
        _rightbutton.setVisible(true);
        setTooltip(_rightbutton, "Settings");
        setViewVisible(_headerpane, true);
        _mainpane.RemoveAllViews();
        _mainpane.LoadLayout("player", ba);
        _stationnamelabel.setTextColor(textColor);
        enableClick(_playerfavoritebutton);
        _playerfavoritebutton.setTextColor(textColor);
        B4XViewWrapper favoriteButton = _playerfavoritebutton;
        // Half the width as radius rounds a square button into a circle.
        favoriteButton.SetColorAndBorder(0, 0, 0, (int) (favoriteButton.getWidth() / 2.0));
        enableClick(_playersuppressbutton);
        _playersuppressbutton.setTextColor(textColor);
        B4XViewWrapper suppressButton = _playersuppressbutton;
        suppressButton.SetColorAndBorder(0, 0, 0, (int) (suppressButton.getWidth() / 2.0));
        _playersuppressbutton.setText(BA.ObjectToCharSequence(Common.Chr(59611)));
        _artistnamelabel.setTextColor(textColor);
        _tracknamelabel.setTextColor(textColor);
        enableClick(_musicbutton);
        _musicbutton.setTextColor(textColor);
        _musicbutton.setText(BA.ObjectToCharSequence(Common.Chr(57405)));
        enableClick(_playbutton);
        _playbutton.setTextColor(textColor);
        enableClick(_nextbutton);
        _nextbutton.setTextColor(textColor);
        _nextbutton.setText(BA.ObjectToCharSequence(Common.Chr(57412)));
        _playerprogress._setvvvvvvvvvvvvvvvvvvvvvvvvvvvv5(accentColor);
        _playerprogress._setvvvvvvvvvvvvvvvvvvvvvvvvvvvv6(textColor);
        _messagelabel.setTextColor(textColor);
        enableClick(_updatebutton);
        // -1 is opaque white as an ARGB int.
        _updatebutton.setTextColor(-1);
        B4XViewWrapper updateButton = _updatebutton;
        int updateColor = B4XViewWrapper.XUI.Color_ARGB(255, 255, 63, 8);
        updateButton.SetColorAndBorder(updateColor, 0, 0, (int) (_updatebutton.getWidth() / 2.0));
        _updatebutton.setText(BA.ObjectToCharSequence("Update Player"));
        _playerloader._setvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv3(textColor);
        // Runs last so it sees every player view already loaded and styled.
        refreshPlayerView();
        return "";
    }

    public String showSearch() throws Exception {
        busy = false;
        prepareViewChange();
        if (currentView != _view_search) {
            previousView = currentView;
            currentView = _view_search;
        }
        _connectionstatusupdate();
        setTooltip(_leftbutton, "Connection check");
        _headerlabel.setText(BA.ObjectToCharSequence("Search stations"));
        _resetitemview(_headerlabel);
        // The left button leads back to the view the search was opened from
        if (previousView == _view_categories) {
            _leftbutton.setTextColor(textColor);
            _leftbutton.setText(BA.ObjectToCharSequence(Common.Chr(58135)));
            setTooltip(_leftbutton, "Back to categories");
        } else if (previousView == _view_favorites) {
            _leftbutton.setTextColor(textColor);
            _leftbutton.setText(BA.ObjectToCharSequence(Common.Chr(58135)));
            setTooltip(_leftbutton, "Back to favorites");
        } else {
            _connectionstatusupdate();
            setTooltip(_leftbutton, "Connection check");
        }
        _searchbutton.setVisible(true);
        setTooltip(_searchbutton, "Search stations");
        _favoritesbutton.setText(BA.ObjectToCharSequence(Common.Chr(59518)));
        _favoritesbutton.setVisible(true);
        setTooltip(_favoritesbutton, "Favorites");
        _rightbutton.setText(BA.ObjectToCharSequence(Common.Chr(58829)));
        _rightbutton.setVisible(true);
        setTooltip(_rightbutton, "Close");
        setViewVisible(_headerpane, true);
        _mainpane.RemoveAllViews();
        _mainpane.LoadLayout("starter", ba);
        _startericon.setColor(0);
        _startericon.setTextColor(textColor);
        _startericon.setText(BA.ObjectToCharSequence(Common.Chr(59574)));
        _startericon.setVisible(true);
        _starterloader._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvv6();
        // Transparent fill with a 1 dip border in the text colour and 2 dip corners.
        _startertextfield.SetColorAndBorder(0, Common.DipToCurrent(1), textColor, Common.DipToCurrent(2));
        _startertextfield.setTextColor(textColor);
        // Focus goes to the field so typing starts there at once.
        _startertextfield.RequestFocus();
        _starterlabel.setText(BA.ObjectToCharSequence(""));
        enableClick(_starterbutton);
        _starterbutton.setTextColor(textColor);
        B4XViewWrapper button = _starterbutton;
        button.SetColorAndBorder(accentColor, 0, 0, (int) (button.getHeight() / 2.0));
        _starterbutton.setText(BA.ObjectToCharSequence("Search"));
        _starterbutton.setVisible(true);
        return "";
    }

public void _updatebutton_click() throws Exception{
ResumableSub_UpdateButton_Click rsub = new ResumableSub_UpdateButton_Click(this);
rsub.resume(ba, null);
}
public String  _restartupdatetimer(long _timeout) throws Exception{
traceLog("Check for update after "+Common.SmartStringFormatter("",formatDuration(_timeout)));
// The timer is stopped before the interval is changed, so the countdown restarts from now.
updateTimer.setEnabled(Common.False);
// Zero or negative timeouts are raised to 1 ms so the timer still fires.
if (_timeout<1) { 
_timeout = (long) (1);
 };
updateTimer.setInterval(_timeout);
updateTimer.setEnabled(Common.True);
return "";
}
public String  _updatevisibleitems() throws Exception{
int _firstvisibleitem = 0;
int _lastvisibleitem = 0;
int _i = 0;
B4XViewWrapper _pnl = null;
B4XViewWrapper _cat_pnl = null;
B4XViewWrapper _lbl_station_name = null;
B4XViewWrapper _lbl_tracks_count = null;
_categorydata _item = null;
_stationdata _station = null;
boolean _isnewpanel = false;
B4XViewWrapper _lbl_favorite = null;
B4XViewWrapper _lbl_play = null;
B4XViewWrapper _im = null;
if (_customlistview.IsInitialized()) { 
_firstvisibleitem = _customlistview._getfirstvisibleindex();
_lastvisibleitem = _customlistview._getlastvisibleindex();
{
final int step16 = 1;
final int limit16 = (int) (_customlistview._getsize()-1);
_i = (int) (0) ;
// Only indexes from first-1 to last+1 are filled. For example, with items 5 to 8 visible, items 4
// to 9 are filled.
for (;_i <= limit16 ;_i = _i + step16 ) {
// only items close to the visible range are filled in
if (_i<=_firstvisibleitem-2 || _i>=_lastvisibleitem+2) { 
continue;
 };
_pnl = new B4XViewWrapper();
_pnl = _customlistview._getpanel(_i);
// the list's tag tells which kind of items it currently shows
if (_view_categories==BA.ObjectToNumber(_customlistview._asview().getTag())) { 
// A category panel is filled only when its layout is first loaded. An already filled panel is left
// as it is.
if (_pnl.getNumberOfViews()==0) { 
_pnl.LoadLayout("category",ba);
_item = (_categorydata)(categories._get(_customlistview._getvalue(_i)));
_cat_pnl = new B4XViewWrapper();
// View indexes follow the order of the "category" layout: 0 is the image panel, 1 the name, 2 the
// count label.
_cat_pnl = _pnl.GetView((int) (0));
_lbl_station_name = new B4XViewWrapper();
_lbl_station_name = _pnl.GetView((int) (1));
_lbl_tracks_count = new B4XViewWrapper();
_lbl_tracks_count = _pnl.GetView((int) (2));
_loadimage(_cat_pnl,_item.ImagePath,categoryImageDir);
_styleview(_cat_pnl);
_styleview(_lbl_station_name);
_lbl_station_name.setTextColor(textColor);
_lbl_station_name.setText(BA.ObjectToCharSequence(_item.Name));
_styleview(_lbl_tracks_count);
// A corner radius of half the height gives rounded ends.
_lbl_tracks_count.SetColorAndBorder(accentColor,0,0,(int) (_lbl_tracks_count.getHeight()/(double)2));
_lbl_tracks_count.setText(BA.ObjectToCharSequence(Common.Chr((int) (0xe241))));
_lbl_tracks_count.setTextColor(textColor);
 };
 }else {
_station = (_stationdata)(stations._get(_customlistview._getvalue(_i)));
_isnewpanel = (_pnl.getNumberOfViews()==0);
if (_isnewpanel) { 
_pnl.LoadLayout("station",ba);
 };
// Station text and icons are set on every pass, so favorite and play changes show up on already
// loaded panels.
_lbl_station_name = new B4XViewWrapper();
// View indexes follow the order of the "station" layout: 0 image, 1 name, 2 favorite, 3 play.
_lbl_station_name = _pnl.GetView((int) (1));
_styleview(_lbl_station_name);
_lbl_station_name.setTextColor(textColor);
_lbl_station_name.setText(BA.ObjectToCharSequence(_station.Name));
_lbl_favorite = new B4XViewWrapper();
_lbl_favorite = _pnl.GetView((int) (2));
_styleview(_lbl_favorite);
_lbl_favorite.SetColorAndBorder(0,0,0,(int) (_lbl_favorite.getWidth()/(double)2));
// IDs are matched by equals, so the list must hold them as the same boxed integer type.
if (favoriteIds.IndexOf(_station.ID)>-1) { 
// A favorite gets one glyph inside the favorites view and another elsewhere. A non-favorite gets a
// third.
if (currentView==_view_favorites) { 
_lbl_favorite.setText(BA.ObjectToCharSequence(Common.Chr((int) (0xe15d))));
 }else {
_lbl_favorite.setText(BA.ObjectToCharSequence(Common.Chr((int) (0xe87d))));
 };
 }else {
_lbl_favorite.setText(BA.ObjectToCharSequence(Common.Chr((int) (0xe87e))));
 };
_lbl_favorite.setTextColor(textColor);
_lbl_play = new B4XViewWrapper();
_lbl_play = _pnl.GetView((int) (3));
_styleview(_lbl_play);
_lbl_play.SetColorAndBorder(accentColor,0,0,(int) (_lbl_play.getHeight()/(double)2));
_lbl_play.setTextColor(textColor);
// The second glyph is shown unless this is the current station and the player isn't stopped.
if (playerState!=_player_state_stopped && _station.ID==currentStationId) { 
_lbl_play.setText(BA.ObjectToCharSequence(Common.Chr((int) (0xe034))));
 }else {
_lbl_play.setText(BA.ObjectToCharSequence(Common.Chr((int) (0xe037))));
 };
// the image is loaded only once, when the layout was just created
if (_isnewpanel) { 
_im = new B4XViewWrapper();
_im = _pnl.GetView((int) (0));
_loadimage(_im,_station.ImagePath,stationImageDir);
_styleview(_im);
 };
 }
;
 }
};
 };
return "";
}
public String  _updatetimer_tick() throws Exception{
// Stopped first, so each tick runs one check and fires again only after being re-enabled.
updateTimer.setEnabled(Common.False);
_checkupdate();
return "";
}
public static class ResumableSub_AdsTimer_Tick extends BA.ResumableSub {
public ResumableSub_AdsTimer_Tick(com.syverel.rsplay.b4xmainpage parent) {
this.parent = parent;
}
com.syverel.rsplay.b4xmainpage parent;
String _url = "";
httpjob _j = null;
String _text = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
// The timer is disabled during the request so a later tick can't start a second download.
parent.adsTimer.setEnabled(Common.False);
if (true) break;

case 1:
this.state = 4;
// With no connection or a stopped player, the routine returns with the timer still off. It runs
// again only when something re-enables it.
if (parent.isConnected()==Common.False || parent.playerState==parent._player_state_stopped) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
if (true) return ;
if (true) break;

case 4:
this.state = 5;
parent.traceLog("Updating ads...");
// The device ID and token are passed as path segments of the request URL.
_url = parent._host_name+"/str/adsini.cfm/did."+parent.accountData.DeviceID+"/tok."+parent.accountData.Token;
_j = new httpjob();
_j._initialize(ba,"",parent);
_j._download(_url);
_j._getrequest().SetHeader("User-Agent",parent.userAgent);
_j._getrequest().SetHeader("TTLParam",parent.ttlParam);
Common.WaitFor("jobdone", ba, this, _j);
this.state = 11;
return;
case 11:
// resumed with the finished job
this.state = 5;
_j = (httpjob) result[0];
;
if (true) break;

case 5:
this.state = 10;
if (_j._success) { 
this.state = 7;
}else {
this.state = 9;
}if (true) break;

case 7:
this.state = 10;
parent.traceLog("Ads updated");
_text = _j._getstring();
parent.iniParser._initialize(ba,_text);
// After a successful load, ads are refreshed every 5 minutes (300000 ms).
parent.adsTimer.setInterval((long) (5*60*1000));
parent.adsTimer.setEnabled(Common.True);
 if (true) break;

case 9:
this.state = 10;
parent.traceLog("Ads not updated");
// After a failure, the next attempt comes in 1 minute (60000 ms).
parent.adsTimer.setInterval((long) (60*1000));
parent.adsTimer.setEnabled(Common.True);
 if (true) break;

case 10:
this.state = -1;
;
// Both outcomes pass through here, so the job is released exactly once.
_j._release();
if (true) break;

default:
if (true) break;
            }
    }
}
}
/**
 * Turns a level and a gain in decibels into a scaled level using 10^(gain/20). For example, with
 * gain -6 the factor is about 0.501, so an input of 100 gives 50.
 */
public double  _calculateoutputlevel(int _inputlevel,double _gain) throws Exception{
// A gain of exactly 0 is taken as "not set" and replaced by -4 dB. This means a real 0 dB gain
// can't be requested.
if (_gain==0) { 
_gain = -4;
traceLog("Gain not set. Set default value: "+BA.NumberToString(_gain));
 };
double _coef = Common.Power(10,_gain/(double)20);
// The cast truncates toward zero. With gain -4 the factor is about 0.631, so 100 becomes 63, not
// 63.1.
long _outputlevel = (long) (_coef*_inputlevel);
traceLog("InputLevel "+BA.NumberToString(_inputlevel)+" Gain "+BA.NumberToString(_gain)+"db. OutputLevel "+BA.NumberToString(_outputlevel));
return _outputlevel;
}
@Override
public Object callSub(String _sub,Object _sender,Object[] _args) throws Exception{
BA.senderHolder.set(_sender);
// No sub is dispatched by name. The sender is recorded and SubNotFound is always returned.
return BA.SubDelegator.SubNotFound;
}
public static String  getMD5(String _text) {
// Empty input returns null instead of a hash.
if ("".equals(_text)) { 
return null;};
MessageDigest _md5;
try {
_md5 = MessageDigest.getInstance("MD5");
 } 
       catch (Exception e4) {
e4.printStackTrace();
return null;
 };
// every char is narrowed to a single byte before hashing
final char[] _chars = _text.toCharArray();
final byte[] _rawdata = new byte[_chars.length];
for (int _c = 0; _c < _chars.length; _c++) {
// Only the low 8 bits of each char count, so chars that differ only above 0xFF hash the same.
_rawdata[_c] = (byte) _chars[_c];
}
final byte[] _b = _md5.digest(_rawdata);
final StringBuffer _sb = new StringBuffer();
{
final int step9 = 1;
final int limit9 = (int) (_b.length-1);
int _i = (int) (0) ;
for (;_i <= limit9 ;_i = _i + step9 ) {
final int _value = _b[_i] & 0xff;
// Bytes below 16 get a leading zero, so each byte gives two digits and 16 bytes give 32
// characters. For example, 0x0a becomes "0a".
if (_value<16) { 
_sb.append("0");};
_sb.append(Integer.toHexString(_value));
 }
};
return _sb.toString();
}
public static String  bytes2Hex(byte[] _bytes) {
String _l_stemp = "";
int _i = 0;
String _l_shex = "";
{
final int step2 = 1;
final int limit2 = (int) (_bytes.length-1);
_i = (int) (0) ;
for (;_i <= limit2 ;_i = _i + step2 ) {
_l_stemp = Integer.toHexString(_bytes[_i] & 0xff);
if (_l_stemp.length()==1) { 
_l_shex = _l_shex+"0"+_l_stemp;
 }else {
_l_shex = _l_shex+_l_stemp;
 };
 }
};
// Locale.ENGLISH keeps letter case independent of the device locale. An empty array gives "".
return _l_shex.toLowerCase(Locale.ENGLISH);
}
public static String  getSHA1(String _data) {
MessageDigest _sha1 = null;
if ("".equals(_data)) { 
return null;};
try {
_sha1 = MessageDigest.getInstance("SHA-1");
 } 
       catch (Exception e4) {
return null;
 };
// getBytes() uses the platform default charset, so non-ASCII text hashes according to that
// charset. The result is 40 hex characters.
final byte[] _databytes = _data.getBytes();
_sha1.update(_databytes, 0, _databytes.length);
return bytes2Hex(_sha1.digest());
}
public void  _b4xpage_permissionresult(String _permission,boolean _result) throws Exception{
}
public String  _b4xpage_resize(float _width,float _height) throws Exception{
return "";
}
public void  _complete(String _url) throws Exception{
}
public void  _ion_event(String _method,Object[] _args) throws Exception{
}
public void  _jobdone(httpjob _job) throws Exception{
}
public void  _msgbox_result(int _result) throws Exception{
}
public String  _resetitemview(B4XViewWrapper _v) throws Exception{
// Stops a view taking clicks, e.g. the header label outside the playing player view.
_v.setEnabled(false);
return "";
}
public String  _styleview(B4XViewWrapper _v) throws Exception{
return "";
}
public String  _setviewtext(B4XViewWrapper _v,String _text) throws Exception{
return "";
}

// Signs out when already signed in; otherwise checks the credentials and loads the player data.
public static class ResumableSub_Authorization extends BA.ResumableSub {
public ResumableSub_Authorization(b4xmainpage parent) {
this.parent = parent;
}
b4xmainpage parent;
int _result = 0;
String _did = "";
String _tok = "";
String _authorizationcheckmessage = "";
boolean _cacheoptimizationresult = false;
String _subscriptioncheckmessage = "";
String _downloadcategoriesmessage = "";
String _downloadstationsmessage = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 36;
if (parent._issignedin()) { 
this.state = 3;
}else if(parent._didtextfield.getText().trim().equals("")) { 
this.state = 9;
}else if(parent._toktextfield.getText().trim().equals("")) { 
this.state = 11;
}else {
this.state = 13;
}if (true) break;

case 3:
this.state = 4;
parent.xui.Msgbox2Async(ba, BA.ObjectToCharSequence("Sign out of the player account?"), BA.ObjectToCharSequence(parent.appName), "Yes", "", "No", (CanvasWrapper.BitmapWrapper)(AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap)(Common.Null))));
Common.WaitFor("msgbox_result", ba, this, null);
this.state = 37;
return;
case 37:
this.state = 4;
// The dialog response arrives as an Integer in the first result slot.
_result = (Integer) result[0];
if (true) break;

case 4:
this.state = 7;
// Any answer but Yes leaves the account signed in and ends the sub.
if (_result==parent.xui.DialogResponse_Positive) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
parent._resetsession();
parent._authbutton.setText(BA.ObjectToCharSequence(Common.Chr(59545)));
parent._didtextfield.setEnabled(true);
parent._toktextfield.setEnabled(true);
parent._toktextfield.setText(BA.ObjectToCharSequence(""));
parent._toktextfield.RequestFocus();
// The token is cleared and persisted, but DeviceID is kept, so signing in again with the same id
// skips saveSubscriptionData.
parent.accountData.Token = "";
parent.keyValueStore._put("Account",(Object)(parent.accountData));
parent.showSettings();
 if (true) break;

case 7:
this.state = 36;
 if (true) break;

case 9:
this.state = 36;
parent._didtextfield.RequestFocus();
 if (true) break;

case 11:
this.state = 36;
parent._toktextfield.RequestFocus();
 if (true) break;

case 13:
this.state = 14;
parent.showLoading("");
_did = parent._didtextfield.getText().trim();
_tok = parent._toktextfield.getText().trim();
Common.WaitFor("complete", ba, this, parent.checkAuthorization(_did,_tok));
this.state = 38;
return;
case 38:
this.state = 14;
_authorizationcheckmessage = (String) result[0];
if (true) break;

case 14:
this.state = 35;
// A non-empty message means the check failed; the token is dropped so the account is not treated
// as signed in.
if ((_authorizationcheckmessage).equals("") == false) { 
this.state = 16;
}else {
this.state = 18;
}if (true) break;

case 16:
this.state = 35;
parent.accountData.Token = "";
parent.showMessage(_authorizationcheckmessage);
 if (true) break;

case 18:
this.state = 19;
if (true) break;

case 19:
this.state = 22;
// Compared before DeviceID is overwritten below, so subscription data is saved only when a
// different device id signs in.
if ((_did).equals(parent.accountData.DeviceID) == false) { 
this.state = 21;
}if (true) break;

case 21:
this.state = 22;
parent.saveSubscriptionData();
 if (true) break;

case 22:
this.state = 23;
parent.accountData.DeviceID = _did;
parent.accountData.Token = _tok;
// Both delays are in ticks: 20 * TicksPerSecond is 20 seconds, 10 * TicksPerSecond is 10 seconds.
parent.scheduleSuppressedTracks(DateTime.TicksPerSecond*20);
parent._restartupdatetimer(DateTime.TicksPerSecond*10);
parent.showLoading("Cache optimization...");
Common.WaitFor("complete", ba, this, parent.optimizeCache());
this.state = 39;
return;
case 39:
this.state = 23;
_cacheoptimizationresult = (Boolean) result[0];
parent.showLoading("Player initialization...");
Common.WaitFor("complete", ba, this, parent.subscriptionCheck());
this.state = 40;
return;
case 40:
this.state = 23;
_subscriptioncheckmessage = (String) result[0];
if (true) break;

case 23:
this.state = 34;
// Downloads run only when either map is empty; otherwise the player is shown from the data already
// loaded.
if (parent.categories._getsize()==0 || parent.stations._getsize()==0) { 
this.state = 25;
}if (true) break;

case 25:
this.state = 26;
parent.showLoading("Categories update...");
Common.WaitFor("complete", ba, this, parent.downloadCategories());
this.state = 41;
return;
case 41:
this.state = 26;
_downloadcategoriesmessage = (String) result[0];
if (true) break;

case 26:
this.state = 29;
if ((_downloadcategoriesmessage).equals("") == false) { 
this.state = 28;
}if (true) break;

case 28:
this.state = 29;
parent.showMessage(_downloadcategoriesmessage);
// Leaving here ends the sub without showing the player, stopping playback or storing the download
// time.
return;

case 29:
this.state = 30;
parent.showLoading("Stations update...");
Common.WaitFor("complete", ba, this, parent.downloadStations());
this.state = 42;
return;
case 42:
this.state = 30;
_downloadstationsmessage = (String) result[0];
if (true) break;

case 30:
this.state = 33;
if ((_downloadstationsmessage).equals("") == false) { 
this.state = 32;
}if (true) break;

case 32:
this.state = 33;
parent.showMessage(_downloadstationsmessage);
return;

case 33:
this.state = 34;
// The download time is stored only after both categories and stations have loaded without an error
// message.
parent.lastDownloadDateTime = DateTime.getNow();
parent.keyValueStore._put("LastDownloadDataDateTime",parent.lastDownloadDateTime);
 if (true) break;

case 34:
this.state = 35;
parent.showPlayer();
 if (true) break;

case 35:
this.state = 36;
// Reached after a failed check and after showPlayer on success, but not after sign-out, a declined
// prompt or an empty field.
parent.stopPlaying();
 if (true) break;

case 36:
this.state = -1;
if (true) break;
}
}
}
}

// Asks the server whether the device id and token are valid; completes with an error message, empty on success.
public static class ResumableSub_AuthorizationCheck extends BA.ResumableSub {
public ResumableSub_AuthorizationCheck(b4xmainpage parent, String did, String tok) {
this.parent = parent;
this._did = did;
this._tok = tok;
}
b4xmainpage parent;
String _did;
String _tok;
String _errormessage = "";
String _url = "";
httpjob _j = null;
String _text = "";
iniparser _ini = null;
String _sectionname = "";
String _connectionmessage = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
Common.ReturnFromResumableSub(this, null);
return;

case 0:
this.state = 1;
_errormessage = "";
parent.traceLog("Authorization check...");
if (true) break;

case 1:
this.state = 20;
// Both values must be non-empty; otherwise no request is sent and no job is created or released.
if (!_did.equals("") && !_tok.equals("")) { 
this.state = 5;
}else {
this.state = 3;
}if (true) break;

case 3:
this.state = 20;
_errormessage = "Please sign in";
 if (true) break;

case 5:
this.state = 6;
_url = parent._host_name + "/str/authCheck.cfm/did." + _did + "/tok." + _tok;
_j = new httpjob();
_j._initialize(ba, "", parent);
_j._download(_url);
_j._getrequest().SetHeader("User-Agent", parent.userAgent);
_j._getrequest().SetHeader("TTLParam", parent.ttlParam);
_j._getrequest().setTimeout(5000);
// the start time is kept in the job's tag to measure the connection time
_j._tag = DateTime.getNow();
Common.WaitFor("jobdone", ba, this, _j);
this.state = 21;
return;
case 21:
this.state = 6;
_j = (httpjob) result[0];
// Ticks are milliseconds, so a start of 1000 and a finish of 1350 log a connection time of 350.
parent.traceLog("Connection time: " + BA.NumberToString(DateTime.getNow() - BA.ObjectToLongNumber(_j._tag)) + ". Data processing...");
if (true) break;

case 6:
this.state = 19;
// switchObjectToInt returns the index of the match: 200 gives 0, 427 gives 1, and any other code
// goes to checkConnection.
switch (BA.switchObjectToInt(_j._response.getStatusCode(), 200, 427)) {
case 0: {
this.state = 8;
break; }
case 1: {
this.state = 10;
break; }
default: {
this.state = 18;
break; }
}
if (true) break;

case 8:
this.state = 19;
_text = _j._getstring();
_ini = new iniparser();
_ini._initialize(ba, _text);
_sectionname = "AuthCheck";
// Only the exact value "1" turns tracing on; a missing key defaults to "0".
parent.accountData.IsTraceLog = _ini._getvalue(_sectionname, "TraceLog", BA.NumberToString(0)).equals(BA.NumberToString(1));
parent.accountData.SubscriptionEndDate = DateTime.DateParse(_ini._getvalue("AuthCheck", "SubscriptionEndDate", "1/1/2023"));
// Parsed as a double and truncated, so "7.9" gives 7; a missing key gives 10.
parent.accountData.VolumeAds = (int) Double.parseDouble(_ini._getvalue(_sectionname, "VolumeAds", BA.NumberToString(10)));
// Any value other than "0" enables app settings.
parent.accountData.AppSettingsEnabled = !_ini._getvalue(_sectionname, "AppSettingsEnabled", BA.NumberToString(0)).equals(BA.NumberToString(0));
parent.serverData.IsAvailable = true;
parent.serverData.ConnectionDateTime = DateTime.getNow();
 if (true) break;

case 10:
this.state = 11;
if (true) break;

case 11:
this.state = 16;
// After a 427, codes 500, 501, 502 and 504 from getJobStatusCode mark the server unavailable; any
// other code keeps it available.
switch (BA.switchObjectToInt(parent.getStatusSubcode(_j), 500, 501, 502, 504)) {
case 0:
case 1:
case 2:
case 3: {
this.state = 13;
break; }
default: {
this.state = 15;
break; }
}
if (true) break;

case 13:
this.state = 16;
parent.serverData.IsAvailable = false;
 if (true) break;

case 15:
this.state = 16;
parent.serverData.IsAvailable = true;
 if (true) break;

case 16:
this.state = 19;
parent.serverData.ConnectionDateTime = DateTime.getNow();
// Even when the server counts as available, the job's error message is returned, so authorization
// fails.
_errormessage = parent.getStatusDescription(_j);
 if (true) break;

case 18:
this.state = 19;
Common.WaitFor("complete", ba, this, parent._connectioncheck());
this.state = 22;
return;
case 22:
this.state = 19;
// The connection check's message becomes the authorization result, so an empty message there means
// success here.
_errormessage = _connectionmessage = (String) result[0];
if (true) break;

case 19:
this.state = 20;
// Every path that sent a request releases the job here.
_j._release();
 if (true) break;

case 20:
this.state = -1;
// The trace log is flushed on every path before the message is returned to the caller.
parent.flushTraceLog();
Common.ReturnFromResumableSub(this, _errormessage);
return;
}
}
}
}

// Back from the stations view goes to the categories, from any other view to the player; the page stays open.
public static class ResumableSub_B4XPage_CloseRequest extends BA.ResumableSub {
public ResumableSub_B4XPage_CloseRequest(b4xmainpage parent) {
this.parent = parent;
}
b4xmainpage parent;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
Common.ReturnFromResumableSub(this, null);
return;

case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 6;
// switchObjectToInt returns 0 only when currentView equals the stations view.
if (BA.switchObjectToInt(parent.currentView, parent._view_stations)==0) { 
this.state = 3;
}else {
this.state = 5;
}if (true) break;

case 3:
this.state = 6;
parent.showCategories();
 if (true) break;

case 5:
this.state = 6;
parent.showPlayer();
 if (true) break;

case 6:
this.state = -1;
// False keeps the page open.
Common.ReturnFromResumableSub(this, false);
return;
}
}
}
}

	/**
	 * Page creation, run as a resumable sub so that it can wait for the async setup steps
	 */
	public static class ResumableSub_B4XPage_Created extends BA.ResumableSub {
		public ResumableSub_B4XPage_Created(b4xmainpage parent, B4XViewWrapper root) {
			this.parent = parent;
			this._root1 = root;
		}

		b4xmainpage parent;

		B4XViewWrapper _root1;
		boolean _cacheoptimizationresult = false;
		String _subscriptioncheckmessage = "";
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
						// The root view is kept in rootView, and the "main" layout is loaded into
						// it.
						parent.rootView = _root1;

						b4xpages.SetPageTitle(ba, parent, parent.appName + " " + parent.appVersion);
						// Load the layout for this page type
						parent.rootView.LoadLayout("main",ba); 

						// Set theme colors and apply styles
						parent.textColor = 0xFF444444;
						// An alpha of 20 out of 255 gives black at about 8% opacity.
						parent.accentColor = B4XViewWrapper.XUI.Color_ARGB(20, 0, 0, 0);
						parent.backgroundColor = 0xFFFFFFFF;

						parent.rootView.setColor( parent.backgroundColor);
						parent._headerlabel.setTextColor( parent.textColor);
						// Style left button with custom styling
						parent._styleview(parent._leftbutton);
						// A corner radius of half the width rounds the button fully when it is
						// square.
						parent._leftbutton.SetColorAndBorder(0, 0, 0, parent._leftbutton.getWidth() / 2);
						parent._leftbutton.setTextColor(parent.textColor);
						parent._leftbutton.setText(BA.ObjectToCharSequence(Common.Chr(0xE2C2)));

						// Style search button with custom styling
						parent._styleview(parent._searchbutton);
						parent._searchbutton.SetColorAndBorder(0, 0, 0, parent._searchbutton.getWidth() / 2);
						parent._searchbutton.setTextColor(parent.textColor);
						parent._searchbutton.setText(BA.ObjectToCharSequence(Common.Chr(0xE8B6)));
						parent._searchbutton.setVisible(false);

						// Style favorites button with custom styling
						parent._styleview(parent._favoritesbutton);
						parent._favoritesbutton.SetColorAndBorder(0, 0, 0, parent._favoritesbutton.getWidth() / 2);
						parent._favoritesbutton.setTextColor(parent.textColor);
						parent._favoritesbutton.setText(BA.ObjectToCharSequence(Common.Chr(0xE87E)));
						parent._favoritesbutton.setVisible(false);

						// Style right button with custom styling
						parent._styleview(parent._rightbutton);
						parent._rightbutton.SetColorAndBorder(0, 0, 0, parent._rightbutton.getWidth() / 2);
						parent._rightbutton.setTextColor(parent.textColor);
						parent._rightbutton.setVisible(false);

					// Case 0 has no break, so after the layout setup execution falls straight into
					// this branch with state 1.
					case 1:
						// Branch on the stored version code
						state = 10;
						// savedVersionCode is the code saved under "VersionCode". A value in
						// (0, 393) takes the full path: device ID, _resetsession, _clearcache. Any
						// other value below 407, including 0 and negatives, only calls
						// _resetsession. 407 and above skips both.
						if (parent.savedVersionCode > 0 && parent.savedVersionCode  < 393) {
							state = 3;
						} else if (parent.savedVersionCode < 407) {
							state = 9;
						}

						break;
					case 3:
						state = 4;
						parent.showLoading("");
						break;
					case 4:
						state = 7;
						if (parent.accountData.DeviceID.equals("")) {
							state = 6;
						}

						break;
					case 6:
						state = 7;

						// Retrieve existing device ID from persistent storage
						parent.accountData.DeviceID = BA.ObjectToString(parent.keyValueStore._getdefault("DeviceId", ""));
						break;
					case 7:
						state = 10;

						parent._resetsession();
						parent._clearcache();
						break;
					case 9:
						state = 10;

						parent._resetsession();
						break;
					case 10:
						state = 13;
						if (parent.currentVersion != parent.savedVersionCode) {
							state = 12;
						}

						break;
					case 12:
						state = 13;

						parent.savedVersionCode = parent.currentVersion;
						parent.keyValueStore._put("VersionCode", parent.currentVersion);
						break;
					case 13:
						state = 32;
						if (!parent._issignedin()) {
							state = 15;
						} else if (parent.isReady) {
							state = 17;
						} else {
							state = 31;
						}

						break;
					case 15:
						state = 32;
						parent.serverData.IsAvailable = Common.True;
						parent.showSettings();
						break;
					case 17:
						state = 18;
						// isReady is cleared before the async steps start, so a later run of this
						// sub goes to showPlayer without repeating them.
						parent.isReady = Common.False;
						parent.scheduleSuppressedTracks(20000);
						parent._restartupdatetimer(10000);
						parent.showLoading("Cache optimization...");
						// WaitFor suspends the sub. The result comes back in case 33, which waits
						// on subscriptionCheck and resumes in case 34 before the download check in
						// case 18.
						Common.WaitFor("complete", ba, this, parent.optimizeCache());
						state = 33;
						return;
					case 18:
						state = 29;
						// Data is downloaded only when either map is empty. Otherwise the player
						// is shown at once and the stored download time is left unchanged.
						if (parent.categories._getsize() == 0 || parent.stations._getsize() == 0) {
							state = 20;
						}

						break;
					case 20:
						state = 21;
						parent.showLoading("Categories update...");
						Common.WaitFor("complete", ba, this, parent.downloadCategories());
						state = 35;
						return;
					case 21:
						state = 24;
						if (!_downloadcategoriesmessage.equals("")) {
							state = 23;
						}

						break;
					case 23:
						state = 24;
						parent.showMessage(_downloadcategoriesmessage);
						// Returning here stops the sub, so stations are not downloaded and the
						// player is not shown after a category error.
						return;
					case 24:
						state = 25;
						parent.showLoading("Stations update...");
						Common.WaitFor("complete", ba, this, parent.downloadStations());
						state = 36;
						return;
					case 25:
						state = 28;
						if (!_downloadstationsmessage.equals("")) {
							state = 27;
						}

						break;
					case 27:
						state = 28;
						parent.showMessage(_downloadstationsmessage);
						// A station error likewise ends the sub before the timestamp is stored and
						// the player is shown.
						return;
					case 28:
						state = 29;
						// This is reached only when both downloads returned an empty message.
						parent.lastDownloadDateTime = DateTime.getNow();
						parent.keyValueStore._put("LastDownloadDataDateTime", parent.lastDownloadDateTime);
						break;
					case 29:
						state = 32;
						parent.showPlayer();
						break;
					case 31:
						state = 32;
						parent.showPlayer();
						break;
					case 32:
						state = -1;
						break;
					case 33:
						state = 18;
						_cacheoptimizationresult = (boolean) (result[0]);
						parent.showLoading("Player initialization...");
						Common.WaitFor("complete", ba, this, parent.subscriptionCheck());
						state = 34;
						return;
					case 34:
						state = 18;
						_subscriptioncheckmessage = (String) (result[0]);
						break;
					case 35:
						state = 21;
						_downloadcategoriesmessage = (String) (result[0]);
						break;
					case 36:
						state = 25;
						_downloadstationsmessage = (String) (result[0]);
						break;
				}
			}
		}
	}

	public static class ResumableSub_B4XPage_Foreground extends BA.ResumableSub {
		public ResumableSub_B4XPage_Foreground(b4xmainpage parent) {
			this.parent = parent;
		}

		b4xmainpage parent;

		boolean _haspermission = false;
		boolean _checkpermissionsresult = false;

		@Override
		public void resume(BA ba, Object[] result) throws Exception {
			while (true) {
				switch (state) {
					case -1:
						return;
					case 0:
						state = 1;
						break;
					case 1:
						state = 4;
						// checkServer runs only once the pages manager exists. The permission
						// request below runs either way.
						if (b4xpages.getPagesManager(ba).IsInitialized()) {
							state = 3;
						}

						break;
					case 3:
						state = 4;
						parent.checkServer();
						break;
					case 4:
						state = 5;
						Common.WaitFor("complete", ba, this, parent.checkAndRequestNotificationPermission());
						state = 13;
						return;
					case 5:
						state = 8;
						if (!_haspermission) {
							state = 7;
						}

						break;
					case 7:
						state = 8;
						Common.LogImpl("68388616","no permission",0);
						Common.ToastMessageShow(BA.ObjectToCharSequence("no permission"), Common.True);
						// Without notification permission the sub ends here, so the helper service
						// keeps running and checkPermissions is skipped.
						return;
					case 8:
						state = 9;
						Common.StopService(ba, helper.getObject());
						break;
					case 9:
						state = 12;
						// hasPermissions caches the last result, so checkPermissions runs on each
						// foreground until it returns true.
						if (!parent.hasPermissions) {
							state = 11;
						}

						break;
					case 11:
						state = 12;
						Common.WaitFor("complete", ba, this, parent.checkPermissions());
						state = 14;
						return;
					case 12:
						state = -1;
						break;
					case 13:
						state = 5;
						_haspermission = (boolean) (result[0]);
						break;
					case 14:
						state = 12;
						_checkpermissionsresult = (boolean) (result[0]);
						parent.hasPermissions = _checkpermissionsresult;
						break;
				}
			}
		}
	}

    // Frees cache space: first deletes cached tracks that are not in the history,
    // then deletes history tracks (oldest first, keeping the 10 newest) until the cache fits.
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
                        _listfiles = anywheresoftware.b4a.keywords.Common.File.ListFiles(parent.cacheDir);
                        _freespace = parent.getFreeSpaceMb();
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
                        parent.traceLog("Total "+BA.NumberToString(_listfiles.getSize())+" tracks in cache");
                        parent.traceLog(BA.NumberToString(_freespace)+" MB available");
                        parent.traceLog("Start cache optimization");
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
                        // current nor the next track. Both currentTrack and nextTrack are
                        // dereferenced here, so they must be set before this sub runs.
                        if (parent.cacheHistory.IndexOf(_catalogid)==-1 && _catalogid.equals(BA.NumberToString(parent.currentTrack.CatalogID)) == false && _catalogid.equals(BA.NumberToString(parent.nextTrack.CatalogID)) == false) { 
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
                        anywheresoftware.b4a.keywords.Common.File.Delete(parent.cacheDir,_catalogid);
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
                        _listfiles = anywheresoftware.b4a.keywords.Common.File.ListFiles(parent.cacheDir);
                        _freespace = parent.getFreeSpaceMb();
                        parent.traceLog("Total "+BA.NumberToString(_listfiles.getSize())+" tracks in cache");
                        parent.traceLog(BA.NumberToString(_freespace)+" MB available");
                        if (true) break;

                    case 19:
                        state = 22;
                        if (_listfiles.getSize()<=5000 && _freespace>=500L) { 
                            state = 21;
                        }if (true) break;

                    case 21:
                        state = 22;
                        parent.traceLog("Cache optimized");
                        Common.ReturnFromResumableSub(this,Common.True);
                        return;
                    case 22:
                        state = 23;
                        parent.traceLog("Start cache optimization");
                        _count = (int) (0);
                        if (true) break;

                    case 23:
//for
                        state = 43;
                        historyStep = -1;
                        historyLimit = 10;
                        // Starts at the last history index. An empty history gives -1, which fails
                        // the loop test at once.
                        _i = (int) (parent.cacheHistory.getSize()-1) ;
                        state = 46;
                        if (true) break;

                    case 25:
                        state = 26;
                        _catalogid = BA.ObjectToString(parent.cacheHistory.Get(_i));
                        if (true) break;

                    case 26:
                        state = 42;
                        if (_catalogid.equals(BA.NumberToString(parent.currentTrack.CatalogID)) == false && _catalogid.equals(BA.NumberToString(parent.nextTrack.CatalogID)) == false) { 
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
                        // Only the file is deleted; the entry stays in cacheHistory.
                        anywheresoftware.b4a.keywords.Common.File.Delete(parent.cacheDir,_catalogid);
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
                        _listfiles = anywheresoftware.b4a.keywords.Common.File.ListFiles(parent.cacheDir);
                        _freespace = parent.getFreeSpaceMb();
                        if (true) break;

                    case 37:
                        state = 40;
                        if (_listfiles.getSize()<=5000 && _freespace>=500L) { 
                            state = 39;
                        }if (true) break;

                    case 39:
                        state = 40;
                        parent.traceLog("Cache optimized");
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
                        _listfiles = anywheresoftware.b4a.keywords.Common.File.ListFiles(parent.cacheDir);
                        _freespace = parent.getFreeSpaceMb();
                        parent.traceLog("Cache optimization failed");
                        parent.traceLog("Total "+BA.NumberToString(_listfiles.getSize())+" tracks in cache");
                        parent.traceLog(BA.NumberToString(_freespace)+" MB available");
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
                        categoryGroup = parent.categories._getvalues();
                        categoryIndex = 0;
                        categoryGroupLen = categoryGroup.getSize();
                        this.state = 23;
                        if (true) break;

                    case 3:
                        state = 4;
                        _filename = parent.getFileName(_category.ImagePath);
                        if (true) break;

                    case 4:
//if
                        state = 21;
                        // Only images already on disk are checked, so a missing image causes no
                        // request.
                        if (anywheresoftware.b4a.keywords.Common.File.Exists(parent.categoryImageDir,_filename)) { 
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
                        Common.WaitFor("jobdone", ba, this, _j);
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
                        if (parent.getContentLength(_j)!=anywheresoftware.b4a.keywords.Common.File.Size(parent.categoryImageDir,_filename)) { 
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
                        anywheresoftware.b4a.keywords.Common.File.Delete(parent.categoryImageDir,_filename);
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
                        _notificationsmanager = (anywheresoftware.b4j.object.JavaObject) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), _ctxt.RunMethod("getSystemService",new Object[]{"notification"}));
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

// Checks storage, package installation and overlay permissions; opens the matching settings screen
// where needed and then checks again.
public static class ResumableSub_CheckPermissions extends BA.ResumableSub {
public ResumableSub_CheckPermissions(b4xmainpage parent) {
this.parent = parent;
}
b4xmainpage parent;
int _result = 0;
IntentWrapper _i = null;
String _methodname = "";
Object[] _args = null;
boolean _checkpermissionsresult = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{
while (true) {
    switch (state) {
        case -1:
            Common.ReturnFromResumableSub(this, null);
            return;

        case 0:
            this.state = 1;
            break;

        case 1:
            // Only the first failing check is acted on, in this fixed order: storage, package
            // installs, non-market apps, overlays. True is returned only when all four pass.
            this.state = 12;
            if (!File.getExternalWritable()) {
                this.state = 3;
            } else if (!parent.canRequestPackageInstalls()) {
                this.state = 5;
            } else if (!parent.isNonMarketInstallAllowed()) {
                this.state = 7;
            } else if (!parent.canDrawOverlays()) {
                this.state = 9;
            } else {
                this.state = 11;
            }
            break;

        case 3:
            this.state = 12;
            parent.xui.Msgbox2Async(ba, BA.ObjectToCharSequence("Storage card not available. Make sure that your device is not connected in USB storage mode"), BA.ObjectToCharSequence(parent.appName), "OK", "", "", (CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap) Common.Null));
            // Storage and non-market failures only show the message and return false without
            // waiting. No settings screen is opened for them.
            Common.ReturnFromResumableSub(this, false);
            return;

        case 5:
            this.state = 12;
            parent.xui.Msgbox2Async(ba, BA.ObjectToCharSequence("Please allow the installation of new versions of RS-PLAY directly from our website"), BA.ObjectToCharSequence(parent.appName), "OK", "", "", (CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap) Common.Null));
            // Waits for the message box to be dismissed before the settings screen opens.
            Common.WaitFor("msgbox_result", ba, this, null);
            this.state = 13;
            return;

        case 7:
            this.state = 12;
            parent.xui.Msgbox2Async(ba, BA.ObjectToCharSequence("Please enable installation of non-market applications." + "\n" + "Under Settings - Security - Unknown sources" + "\n" + "Or Settings - Applications - Unknown sources"), BA.ObjectToCharSequence(parent.appName), "OK", "", "", (CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap) Common.Null));
            Common.ReturnFromResumableSub(this, false);
            return;

        case 9:
            this.state = 12;
            parent.xui.Msgbox2Async(ba, BA.ObjectToCharSequence("Please allow RS-PLAY to display notifications on top of other apps"), BA.ObjectToCharSequence(parent.appName), "OK", "", "", (CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap) Common.Null));
            Common.WaitFor("msgbox_result", ba, this, null);
            this.state = 16;
            return;

        case 11:
            this.state = 12;
            Common.ReturnFromResumableSub(this, true);
            return;

        case 12:
            this.state = -1;
            break;

        case 13:
            this.state = 12;
            _result = (Integer) result[0];
            _i = new IntentWrapper();
            _i.Initialize("android.settings.MANAGE_UNKNOWN_APP_SOURCES", "package:" + B4AApplication.getPackageName());
            // The result is awaited through ion_event. The method name and arguments it delivers
            // are stored but do not affect the outcome.
            parent._startactivityforresult(_i);
            // waits until the settings screen returns
            Common.WaitFor("ion_event", ba, this, null);
            this.state = 14;
            return;

        case 14:
            this.state = 12;
            _methodname = (String) result[0];
            _args = (Object[]) result[1];
            // Runs the whole check again after the settings screen closes and returns that result.
            // Each round handles one missing permission, so the user is asked again until every
            // check passes or a check that only returns false is reached.
            Common.WaitFor("complete", ba, this, parent.checkPermissions());
            this.state = 15;
            return;

        case 15:
            this.state = 12;
            _checkpermissionsresult = (Boolean) result[0];
            Common.ReturnFromResumableSub(this, _checkpermissionsresult);
            return;

        case 16:
            this.state = 12;
            _result = (Integer) result[0];
            _i = new IntentWrapper();
            _i.Initialize("android.settings.action.MANAGE_OVERLAY_PERMISSION", "package:" + B4AApplication.getPackageName());
            parent._startactivityforresult(_i);
            // waits until the settings screen returns
            Common.WaitFor("ion_event", ba, this, null);
            this.state = 17;
            return;

        case 17:
            this.state = 12;
            _methodname = (String) result[0];
            _args = (Object[]) result[1];
            Common.WaitFor("complete", ba, this, parent.checkPermissions());
            this.state = 18;
            return;

        case 18:
            this.state = 12;
            _checkpermissionsresult = (Boolean) result[0];
            Common.ReturnFromResumableSub(this, _checkpermissionsresult);
            return;

        default:
            break;
    }
}
}
}
public static class ResumableSub_CheckUpdate extends BA.ResumableSub {
public ResumableSub_CheckUpdate(b4xmainpage parent) {
this.parent = parent;
}
b4xmainpage parent;
String _updatedir = "";
String _ext = "";
String _updatename = "";
String _errormessage = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{
while (true) {
    switch (state) {
        case -1:
            return;

        case 0:
            this.state = 1;
            _updatedir = starter._provider._sharedfolder;
            _ext = ".apk";
            parent.traceLog("Update check...");
            // The file name ties the package to the server version. For example, an appName of X
            // and an ActualVersion of 1.5 give X1.5 plus the .apk extension.
            _updatename = parent.appName + BA.NumberToString(parent.accountData.ActualVersion);
            break;

        case 1:
            // only when no update is in progress
            this.state = 42;
            // With one case value, switchObjectToInt gives 0 only on a match. Any other state goes
            // straight to 42 and also skips the timer restart in state 41.
            if (BA.switchObjectToInt(Integer.valueOf(parent.updateState), Integer.valueOf(parent._update_none)) == 0) {
                this.state = 3;
            }
            break;

        case 3:
            this.state = 4;
            break;

        case 4:
            this.state = 41;
            // When the server version is newer, the update is downloaded or offered. Otherwise a
            // file still named for that version means it has just been installed.
            if (parent.accountData.ActualVersion > parent.currentVersion) {
                this.state = 6;
            } else {
                this.state = 34;
            }
            break;

        case 6:
            this.state = 7;
            break;

        case 7:
            this.state = 32;
            // A package already in the shared folder is reused without a new download.
            if (File.Exists(_updatedir, _updatename + _ext)) {
                this.state = 9;
            } else {
                this.state = 18;
            }
            break;

        case 9:
            this.state = 10;
            parent.updateState = parent._update_downloaded;
            break;

        case 10:
            this.state = 13;
            // Either view may not exist yet. Each one is touched only if it is initialized.
            if (parent._messagelabel.IsInitialized()) {
                this.state = 12;
            }
            break;

        case 12:
            this.state = 13;
            parent._messagelabel.setVisible(false);
            break;

        case 13:
            this.state = 16;
            if (parent._updatebutton.IsInitialized()) {
                this.state = 15;
            }
            break;

        case 15:
            this.state = 16;
            parent._updatebutton.setVisible(true);
            break;

        case 16:
            this.state = 32;
            break;

        case 18:
            this.state = 19;
            // Set before the download is awaited, so a check that starts meanwhile stops at state
            // 1.
            parent.updateState = parent._update_downloading;
            parent.traceLog("Downloading the update...");
            Common.WaitFor("complete", ba, this, parent.downloadUpdate());
            this.state = 43;
            return;

        case 19:
            this.state = 31;
            if (!_errormessage.equals("")) {
                this.state = 21;
            } else {
                this.state = 23;
            }
            break;

        case 21:
            this.state = 31;
            // The state is left at error, so later runs of this check stop at state 1 while it
            // stays so.
            parent.updateState = parent._update_error;
            parent.traceLog(_errormessage);
            break;

        case 23:
            this.state = 24;
            parent.updateState = parent._update_downloaded;
            break;

        case 24:
            this.state = 27;
            if (parent._messagelabel.IsInitialized()) {
                this.state = 26;
            }
            break;

        case 26:
            this.state = 27;
            parent._messagelabel.setVisible(false);
            break;

        case 27:
            this.state = 30;
            if (parent._updatebutton.IsInitialized()) {
                this.state = 29;
            }
            break;

        case 29:
            this.state = 30;
            parent._updatebutton.setVisible(true);
            break;

        case 30:
            this.state = 31;
            break;

        case 31:
            this.state = 32;
            break;

        case 32:
            this.state = 41;
            break;

        case 34:
            this.state = 35;
            break;

        case 35:
            this.state = 40;
            // ActualVersion is not above currentVersion here. An existing file for it is taken as
            // proof that the installed app came from that package.
            if (File.Exists(_updatedir, _updatename + _ext)) {
                this.state = 37;
            } else {
                this.state = 39;
            }
            break;

        case 37:
            this.state = 40;
            parent.traceLog("App version " + BA.NumberToString(parent.currentVersion) + " successfully installed");
            // Old packages are removed only after the new version is confirmed as running.
            parent._deleteoldupdates();
            parent.xui.Msgbox2Async(ba, BA.ObjectToCharSequence("App version " + BA.NumberToString(parent.currentVersion) + " successfully installed"), BA.ObjectToCharSequence(parent.appName), "OK", "", "", (CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap) Common.Null));
            break;

        case 39:
            this.state = 40;
            parent.traceLog("The last version of the player is used");
            break;

        case 40:
            this.state = 41;
            break;

        case 41:
            this.state = 42;
            // Reached on every path that passed state 1, so the next check is scheduled whether
            // the update was found, downloaded, failed or not needed.
            parent._restartupdatetimer(300000L);
            break;

        case 42:
            this.state = -1;
            break;

        case 43:
            this.state = 19;
            // The download result is an error message, and an empty string means success.
            _errormessage = (String) result[0];
            break;

        default:
            break;
    }
}
}
}
// Checks the server and, if it fails, the network; returns an empty string or an error message.
public static class ResumableSub_ConnectionCheck extends BA.ResumableSub {
public ResumableSub_ConnectionCheck(b4xmainpage parent) {
this.parent = parent;
}
b4xmainpage parent;
String _errormessage = "";
String _servererrormessage = "";
String _networkerrormessage = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{
while (true) {
    switch (state) {
        case -1:
            Common.ReturnFromResumableSub(this, null);
            return;

        case 0:
            this.state = 1;
            _errormessage = "";
            // The network is checked only when the server check fails. Its result decides between
            // the two messages returned.
            Common.WaitFor("complete", ba, this, parent.checkServer());
            this.state = 13;
            return;

        case 1:
            this.state = 12;
            if (!_servererrormessage.equals("")) {
                this.state = 3;
            } else {
                this.state = 11;
            }
            break;

        case 3:
            this.state = 4;
            // Marks the server unavailable before awaiting the network check.
            parent.serverData.IsAvailable = false;
            Common.WaitFor("complete", ba, this, parent.checkNetwork());
            this.state = 14;
            return;

        case 4:
            this.state = 9;
            if (!_networkerrormessage.equals("")) {
                this.state = 6;
            } else {
                this.state = 8;
            }
            break;

        case 6:
            this.state = 9;
            _errormessage = "No connection";
            break;

        case 8:
            this.state = 9;
            _errormessage = "Service temporarily unavailable";
            break;

        case 9:
            this.state = 12;
            break;

        case 11:
            this.state = 12;
            parent.serverData.IsAvailable = true;
            // The time is recorded only on success, so it holds the last successful contact.
            parent.serverData.ConnectionDateTime = DateTime.getNow();
            break;

        case 12:
            this.state = -1;
            // An empty string means the server answered.
            Common.ReturnFromResumableSub(this, _errormessage);
            return;

        case 13:
            this.state = 1;
            _servererrormessage = (String) result[0];
            break;

        case 14:
            this.state = 4;
            _networkerrormessage = (String) result[0];
            break;

        default:
            break;
    }
}
}
}
public static class ResumableSub_ConnectionStatusUpdate extends BA.ResumableSub {
public ResumableSub_ConnectionStatusUpdate(com.syverel.rsplay.b4xmainpage parent) {
this.parent = parent;
}
com.syverel.rsplay.b4xmainpage parent;

@Override
public void resume(BA ba, Object[] result) throws Exception{
while(true) {

    switch (state) {
        case -1:
return;

case 0:
//C
state = 1;
// Sleep(0) lets the current event finish before the button is updated.
parent.__c.Sleep(ba, this, 0);
this.state = 13;
return;
case 1:
//C
state = 12;

        // switchObjectToInt gives 0 for the stations view and 1 for the search view, and both
        // leave the button unchanged. Any other view shows one of two glyphs depending on server
        // availability.
        switch (BA.switchObjectToInt(parent.currentView,parent._view_stations,parent._view_search)) {
            case 0: 
            case 1: 
state = 3;

            break;
            default: 
state = 5;

            break;
        }
 continue;
case 3:
//C
state = 12;
return;
case 5:
//C
state = 6;

 continue;
case 6:
//C
state = 11;
if (parent.serverData.IsAvailable == true) { 
state = 8;
}else {
state = 10;
}
 continue;
case 8:
//C
state = 11;
parent._leftbutton.setText(BA.ObjectToCharSequence(parent.__c.Chr((int) (0xe2c2))));
 continue;
case 10:
//C
state = 11;
parent._leftbutton.setText(BA.ObjectToCharSequence(parent.__c.Chr((int) (0xe2c1))));
 break;
case 11:
//C
state = 12;
;
if (true) break;
case 12:
//C
state = -1;
;
return;

case 13:
state=1;
break;
}}

}
}
/**
 * Queues the next tracks of the current station for download, starting after the playing track and
 * wrapping around the list. It returns without doing anything while the server is unavailable.
 */
public static class ResumableSub_CreateDownloadList extends BA.ResumableSub {
public ResumableSub_CreateDownloadList(com.syverel.rsplay.b4xmainpage parent) {
this.parent = parent;
}
com.syverel.rsplay.b4xmainpage parent;
String _downloadstationtracksmessage = "";
int _i = 0;
_trackdata _td = null;
int _startindex = 0;
int _maxcount = 0;
int _count = 0;
anywheresoftware.b4a.objects.collections.List _list = null;
int _index = 0;
int step7;
int limit7;
int step32;
int limit32;
int step39;
int limit39;
int step46;
int limit46;
int step53;
int limit53;

@Override
public void resume(final anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

    while (true) {

        switch (state) {
            case -1:return;

case 0:
//C
state = 1;
 break;
case 1:
//if
state = 4;
if (parent.serverData.IsAvailable==parent.__c.False) { 
state = 3;
}
if (true) break;

case 3:
//C
state = 4;
return;
case 4:
//if
state = 15;
if (parent.stationTracks.getSize()==0) { 
state = 6;
}
 if (true) break;

case 6:
//C
state = 7;
// The list is fetched only when it is empty. The current-track search below runs only on this
// path, and playIndex is reset to -1 first in case no track matches.
parent.__c.WaitFor("complete", ba, this, parent.downloadStationTracks(parent.currentStationId));
this.state = 55;
return;
case 55:
//C
this.state = 7;
_downloadstationtracksmessage = (String) result[0];
;
parent.playIndex = (int) (-1);
 if (true) break;

case 7:
//for
this.state = 14;
this.step7 = 1;
this.limit7 = (int) (parent.stationTracks.getSize()-1);
_i = (int) (0) ;
this.state = 56;
if (true) break;

case 56:
//C
this.state = 14;
if ((step7 > 0 && _i <= limit7) || (step7 < 0 && _i >= limit7)) this.state = 9;
if (true) break;

case 57:
//C
this.state = 56;
_i = ((int)(0 + _i + step7));
if (true) break;

case 9:
//C
this.state = 10;
_td = (_trackdata)(parent.stationTracks.Get(_i));
 if (true) break;

case 10:
//if
this.state = 13;
if (parent.currentTrack.CatalogID ==_td.CatalogID) { 
this.state = 12;
}
 if (true) break;

case 12:
//C
this.state = 13;
parent.playIndex = _i;
// The match is persisted per station under "StationTracks<id>_PlayIndex", so each station keeps
// its own position.
parent.keyValueStore._put(("StationTracks"+BA.NumberToString(parent.currentStationId)+"_PlayIndex"),parent.playIndex);
// Track found: leave the search loop
this.state = 14;
 if (true) break;

case 13:
//C
this.state = 57;
;
 if (true) break;

case 14:
//C
this.state = 15;
;
 if (true) break;

case 15:
//C
this.state = 16;
// The download window starts just after the playing track. With playIndex -1 (no match or a fresh
// list) it starts at 0, and past the last index it wraps to 0.
_startindex = (int) (parent.playIndex+1) ;
 if (true) break;

case 16:
//if
this.state = 19;
if (_startindex>parent.stationTracks.getSize()-1) { 
this.state = 18;
}
 if (true) break;

case 18:
//C
this.state = 19;
_startindex = (int) (0) ;
 if (true) break;

case 19:
//C
this.state = 20;
parent.traceLog("Start download position "+BA.NumberToString(_startindex));
_maxcount = (int) (0) ;
 if (true) break;

case 20:
//if
this.state = 25;
// Favorite stations get up to 50 tracks, other stations 3, both capped at the list size.
if (parent.favoriteIds.IndexOf(parent.currentStationId)==-1) { 
this.state = 22;
}else {
this.state = 24;
}
 if (true) break;

case 22:
//C
this.state = 25;
_maxcount = (int) (parent.__c.Min(3,parent.stationTracks.getSize())) ;
parent.traceLog("Max "+BA.NumberToString(_maxcount)+" tracks to download");
 if (true) break;

case 24:
//C
this.state = 25;
_maxcount = (int) (parent.__c.Min(50,parent.stationTracks.getSize())) ;
parent.traceLog("Favorite station. Max "+BA.NumberToString(_maxcount)+" tracks to download");
 if (true) break;

case 25:
//C
this.state = 26;
_count = (int) (0) ;
_list = new anywheresoftware.b4a.objects.collections.List();
_list.Initialize();
 if (true) break;

case 26:
//for
this.state = 40;
this.step32 = 1;
this.limit32 = (int) (parent.stationTracks.getSize()-1);
_index = _startindex;
this.state = 58;
if (true) break;

case 58:
//C
this.state = 40;
if ((step32 > 0 && _index <= limit32) || (step32 < 0 && _index >= limit32)) this.state = 28;
if (true) break;

case 59:
//C
this.state = 58;
_index = ((int)(0 + _index + step32));
if (true) break;

case 28:
//C
this.state = 29;
// _count counts every track examined, not just the ones that need downloading, so a non-favorite
// station looks at 3 tracks and may queue fewer, or none.
_count = (int) (_count+1) ;
_td = (_trackdata)(parent.stationTracks.Get(_index));
 if (true) break;

case 29:
//if
this.state = 32;
if (parent.needsDownload(_td)==parent.__c.True) { 
this.state = 31;
}
 if (true) break;

case 31:
//C
this.state = 32;
_list.Add(_td);
 if (true) break;

case 32:
//if
this.state = 39;
if (_count>=_maxcount) { 
this.state = 34;
}
 if (true) break;

case 34:
//C
this.state = 35;
 if (true) break;

case 35:
//for
this.state = 38;
this.step39 = -1;
this.limit39 = (int) (0);
// Inserting at index 0 while walking the list backwards puts the batch at the front of
// downloadQueue in its original order: for [A, B, C], C goes in first, then B, then A, giving A,
// B, C ahead of anything already queued.
_i = (int) (_list.getSize()-1) ;
this.state = 60;
if (true) break;

case 60:
//C
this.state = 38;
if ((step39 > 0 && _i <= limit39) || (step39 < 0 && _i >= limit39)) this.state = 37;
if (true) break;

case 61:
//C
this.state = 60;
_i = ((int)(0 + _i + step39));
if (true) break;

case 37:
//C
this.state = 61;
parent.downloadQueue.InsertAt((int) (0),_list.Get(_i));
 if (true) break;

case 38:
//C
this.state = 39;
parent.traceLog("Added for download "+BA.NumberToString(_list.getSize())+" of "+BA.NumberToString(parent.stationTracks.getSize())+" tracks");
// The batch is queued when _count reaches _maxcount, which the two loops together always do, as
// _maxcount is at most the list size.
return;

case 39:
//C
this.state = 59;
;
 if (true) break;

case 40:
//for
this.state = 54;
this.step46 = 1;
// This is the wrap-around half: after reaching the end of the list, it continues from 0 up to the
// track before the start position. It uses the same _count and _list as the first loop.
this.limit46 = (int) (_startindex-1);
_index = (int) (0) ;
this.state = 62;
if (true) break;

case 62:
//C
this.state = 54;
if ((step46 > 0 && _index <= limit46) || (step46 < 0 && _index >= limit46)) this.state = 42;
if (true) break;

case 63:
//C
this.state = 62;
_index = ((int)(0 + _index + step46));
if (true) break;

case 42:
//C
this.state = 43;
_count = (int) (_count+1) ;
_td = (_trackdata)(parent.stationTracks.Get(_index));
 if (true) break;

case 43:
//if
this.state = 46;
if (parent.needsDownload(_td)==parent.__c.True) { 
this.state = 45;
}
 if (true) break;

case 45:
//C
this.state = 46;
_list.Add(_td);
 if (true) break;

case 46:
//if
this.state = 53;
if (_count>=_maxcount) { 
this.state = 48;
}
 if (true) break;

case 48:
//C
this.state = 49;
 if (true) break;

case 49:
//for
this.state = 52;
this.step53 = -1;
this.limit53 = (int) (0);
_i = (int) (_list.getSize()-1) ;
this.state = 64;
if (true) break;

case 64:
//C
this.state = 52;
if ((step53 > 0 && _i <= limit53) || (step53 < 0 && _i >= limit53)) this.state = 51;
if (true) break;

case 65:
//C
this.state = 64;
_i = ((int)(0 + _i + step53));
if (true) break;

case 51:
//C
this.state = 65;
parent.downloadQueue.InsertAt((int) (0),_list.Get(_i));
 if (true) break;

case 52:
//C
this.state = 53;
parent.traceLog("Added for download "+BA.NumberToString(_list.getSize())+" of "+BA.NumberToString(parent.stationTracks.getSize())+" tracks");
return;

case 53:
//C
this.state = 63;
;
 if (true) break;

case 54:
//C
this.state = -1;
;
 if (true) break;
}
}

}
}
public static class ResumableSub_CustomImagesUpdate extends BA.ResumableSub {
public ResumableSub_CustomImagesUpdate(com.syverel.rsplay.b4xmainpage parent) {
this.parent = parent;
}
com.syverel.rsplay.b4xmainpage parent;
_stationdata _station = null;
String _filename = "";
httpjob _job = null;
anywheresoftware.b4a.BA.IterableList group1;
int index1;
int groupLen1;

@Override
public void resume(final anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

    while (true) {
try {
        switch (state) {
            case -1:return;

case 0:
//C
this.state = 1;
 break;
case 1:
//for
this.state = 22;
group1 = parent.stations._getvalues();
index1 = 0;
groupLen1 = group1.getSize();
this.state = 23;
if (true) break;

case 3:
//C
this.state = 4;
_filename = parent.getFileName(_station.ImagePath);
 if (true) break;

case 4:
//if
this.state = 21;
// Only custom-category images that are already stored locally are checked. Stations without a
// local file are skipped.
if (parent.__c.File.Exists(parent.stationImageDir,_filename)==parent.__c.True && _station.Category.startsWith("Custom")) { 
this.state = 6;
}
 if (true) break;

case 6:
//C
this.state = 7;
_job = new httpjob();
_job._initialize(ba,"",parent);
_job._download(parent._host_name+_station.ImagePath);
// Each image request waits at most 3000 ms.
_job._getrequest().setTimeout((int) (3000));
parent.__c.WaitFor("jobdone", ba, this, _job);
this.state = 25;
return;
case 25:
//C
this.state = 7;
_job = (httpjob) result[0];
;
 if (true) break;

case 7:
//if
this.state = 20;
if (_job._success) { 
this.state = 9;
}
if (true) break;

case 9:
//C
this.state = 10;
 if (true) break;

case 10:
//if
this.state = 19;
// A Content-Length that differs from the local file size marks the stored image as out of date,
// and it is deleted.
if (parent.getContentLength(_job)!=parent.__c.File.Size(parent.stationImageDir,_filename)) { 
this.state = 12;
}
if (true) break;

case 12:
//C
this.state = 13;
 if (true) break;

case 13:
//try
this.state = 18;
// A failing delete jumps to state 17 through catchState, where it is logged and the loop moves on
// to the next station.
this.catchState = 17;
this.state = 15;
if (true) break;

case 15:
//C
this.state = 18;
this.catchState = 17;
parent.__c.File.Delete(parent.stationImageDir,_filename);
 if (true) break;

case 17:
//C
this.state = 18;
this.catchState = 0;
parent.__c.LogImpl("61441807",BA.ObjectToString(parent.__c.LastException(ba)),0);
 if (true) break;

case 18:
//C
this.state = 19;
this.catchState = 0;
;
 if (true) break;

case 19:
//C
this.state = 20;
;
 if (true) break;

case 20:
//C
this.state = 21;
;
// The job is released on both success and failure before the next station is processed.
_job._release();
 if (true) break;

case 21:
//C
this.state = 24;
;
 if (true) break;

case 22:
//C
this.state = -1;
;
 if (true) break;

case 23:
//C
this.state = 22;
if (index1 < groupLen1) {
this.state = 3;
_station = (_stationdata) group1.Get(index1);
}if (true) break;

case 24:
//C
this.state = 23;
index1++;
if (true) break;
}
} 
       catch (Exception e) {
			// With catchState 0 no handler is active, so the exception propagates to the caller.
			if (catchState == 0) throw e;
			this.state = catchState;
			ba.setLastException(e);}
    }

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
                                if (!this.parent.serverData.IsAvailable) {
                                    state = 3;
                                }
                                continue;
                            case 3:
                                state = 4;
                                Common.WaitFor("complete", ba, this, this.parent._connectioncheck());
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
                                if (this.parent._issignedin()) {
                                    state = 11;
                                }
                                continue;
                            case 11:
                                state = 12;
                                _url = _url + "/did." + this.parent.accountData.DeviceID + "/tok."
                                        + this.parent.accountData.Token;
                                continue;
                            case 12:
                                state = 13;
                                (_j = new httpjob())._initialize(ba, "", this.parent);
                                _j._download(_url);
                                _j._getrequest().SetHeader("User-Agent", this.parent.userAgent);
                                _j._getrequest().SetHeader("TTLParam", this.parent.ttlParam);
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
                                this.parent.categories._clear();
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
                                this.parent.categories._put(_category.ID, _category);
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
                                this.parent.keyValueStore._put("CategoriesMap",
                                        this.parent.categories._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv0());
                                this.parent.traceLog("Processed category list");
                                _imagesfromcache = new List();
                                // The listing of the images folder replaces the empty list created
                                // above.
                                _imagesfromcache = File.ListFiles(this.parent.categoryImageDir);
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
                                File.Delete(this.parent.categoryImageDir, _filename);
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
                                this.parent.serverData.IsAvailable = true;
                                continue;
                            case 41:
                                state = 42;
                                // Cleared so the next download runs the connection check first.
                                this.parent.serverData.IsAvailable = false;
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
                                this.parent._connectionstatusupdate();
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

	/**
	 * Coroutine behind DownloadStations. Each call to resume runs states until a WaitFor suspends
	 * it or a result is returned. The result is "" on success, otherwise a message for the user.
	 */
	public static class ResumableSub_DownloadStations  extends BA.ResumableSub {
		public ResumableSub_DownloadStations(com.syverel.rsplay.b4xmainpage parent) {
			this.parent = parent;
		}
		com.syverel.rsplay.b4xmainpage parent;
		/**
		 * Locals live in fields so that they survive each suspension.
		 */
		com.syverel.rsplay.httpjob job = null;
		String _text = "";
		int groupLength;
		int index;
		BA.IterableList group;
		int step;
		int limit;
		String _connectionmessage = "";
		String _errormessage = "";
		String _url = "";
		com.syverel.rsplay.iniparser _ini = null;
		anywheresoftware.b4a.objects.collections.List _imagelist = null;
		int _numberofstations = 0;
		int _i = 0;
		String _sectionname = "";
		b4xmainpage._stationdata _station = null;
		anywheresoftware.b4a.objects.collections.List _imagesfromcache = null;
		String _filename = "";
		String _networkerrormessage = "";

		@Override
		public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

			while (true) {
				try {
					switch (state) {
						case -1: {
							Common.ReturnFromResumableSub(this,null);
							return ;
						}
						case 0: {
							state = 1;
							parent.traceLog("Download station list");
							break;
						}
						case 1: {
							state = 8;
							// When the server is already known to be available, the connection
							// check is skipped.
							if (Common.Not(parent.serverData.IsAvailable)) { 
								state = 3; 
							} 
							break;
						}
						case 3: {
							state = 4;

							Common.WaitFor("complete", ba, this, parent._connectioncheck());
							// On resume, state 57 stores the _connectioncheck result before state 4
							// tests it.
							this.state = 57;
							return;
						}
						case 4: {
							state = 7;
							// A non-empty connection message ends the sub at once. No request is
							// made, the job is not released and the connection status is not
							// updated.
							if (!_connectionmessage.equals("")) {
								state = 6;
							}
							break;
						}
						case 6: {
							state = 7;
							Common.ReturnFromResumableSub(this,_connectionmessage);
							return ;
						}
						case 7: {
							state = 8;
							break;
						}
						case 8: {
							state = 9;
							_errormessage = "";
							_url = parent._host_name+"/str/stations/stationList.cfm";
							break;
						}
						case 9: {
							state = 12;
							if (parent._issignedin()) { 
								state = 11; 
							} 
							break;
						}
						case 11: {
							state = 12;
							// Credentials go into the URL as path segments, after the base path.
							_url = (_url)+"/did."+parent.accountData.DeviceID+"/tok."+parent.accountData.Token;
							break;
						}
						case 12: {
							state = 13;
							job = new com.syverel.rsplay.httpjob();
							job._initialize(ba,"",parent);
							job._download(_url);
							job._getrequest().SetHeader("User-Agent",parent.userAgent);
							job._getrequest().SetHeader("TTLParam",parent.ttlParam);
							// the request start time is kept in the job's tag
							job._tag = DateTime.getNow();
							Common.WaitFor("jobdone", ba, this, job);
							// State 58 takes the finished job from result[0] and logs the time
							// elapsed since the value kept in its tag.
							this.state = 58;
							return;
						}
						case 13: {
							state = 56;
							if (job._success) { 
							state = 15; 
							}
							else {
							state = 49;
							}
							break;
						}								
						case 15: {
							state = 16;
			
							_text = job._getstring();
							_ini = new com.syverel.rsplay.iniparser();
							_ini._initialize(ba,_text);
							_imagelist = new anywheresoftware.b4a.objects.collections.List();
							_imagelist.Initialize();
			
							// The old stations are dropped before any new entry is read.
							parent.stations._clear();
							// A missing key gives 0, so no station is read. A value that is not
							// numeric throws here, outside the per-station handler.
							_numberofstations = (int)(Double.parseDouble(_ini._getvalue("STATIONS","NumberOfStations",BA.NumberToString(0))));
							break;
						}
						case 16: {
							state = 33;
							step = 1;
							// This loop covers 1 to NumberOfStations inclusive. State 59 tests the
							// bound and state 60 adds step. For example, 3 reads STATION_1,
							// STATION_2 and STATION_3.
							limit = _numberofstations;
							_i = (int) (1) ;
							this.state = 59;
							break;
						}						
						case 18: {
							state = 19;
							break;
						}
						case 19: {
							state = 32;
							// While a station is parsed, an exception jumps to state 31. There it
							// is logged and the loop goes on with the next station.
							this.catchState = 31;
							state = 21;
							break;
						}
						case 21: {
							state = 22;
							this.catchState = 31;
							_sectionname = "STATION_"+BA.NumberToString(_i);
							_station = new b4xmainpage._stationdata();
							_station.Initialize();
							_station.Category = _ini._getvalue(_sectionname,"Category","");								
							break;
						}
						case 22: {
							state = 29;
							// Stations in these two categories are not stored. Their image names
							// are not added to the list, so cached images used only by them get
							// deleted below.
							if (!(_station.Category.equals("Top Stations")) && !(_station.Category.equals("New Stations"))) { 
							state = 24; 
							} 
							break;
						}							
						case 24: {
							state = 25;
							_station.ID = (int)(Double.parseDouble(_ini._getvalue(_sectionname,"ID",BA.NumberToString(0))));
							_station.Name = _ini._getvalue(_sectionname,"Name","");
							// Filepath2 is preferred. Filepath is used only when Filepath2 is
							// empty.
							_station.ImagePath = parent.stripDomain(_ini._getvalue(_sectionname,"Filepath2",""));
							break;
						}	
						case 25: {
							state = 28;
							if ((_station.ImagePath.equals(""))) {
							state = 27; 
							} 
							break;
						}	
						case 27: {
							state = 28;
							_station.ImagePath = parent.stripDomain(_ini._getvalue(_sectionname,"Filepath",""));
							break;
						}
						case 28: {
							state = 29;
							_station.NumberOfTracks = (int)(Double.parseDouble(_ini._getvalue(_sectionname,"QtyTracks",BA.NumberToString(0))));
							parent.stations._put(_station.ID,_station);	
							// Holds bare file names, so they can be matched against the names
							// listed from stationImageDir.
							_imagelist.Add(parent.getFileName(_station.ImagePath));
							break;
						}
						case 29: {
							state = 32;
							break;
						}
						case 31: {
							state = 32;
							this.catchState = 0;
							Common.LogImpl("61376304",BA.ObjectToString(Common.LastException(ba)),0);
							break;
						}
						case 32: {
							state = 60;
							this.catchState = 0;
							break;
						}
						case 33: {
							state = 34;
							// The map is saved only after every section has been tried.
							parent.keyValueStore._put("StationsMap" , parent.stations._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv0());
			
							parent.traceLog("Processed station list");
							_imagesfromcache = new anywheresoftware.b4a.objects.collections.List();
							_imagesfromcache = Common.File.ListFiles(parent.stationImageDir);
							break;
						}
						case 34: {
							state = 47;
							group = _imagesfromcache;
							index = 0 ;
							groupLength = group.getSize();
							this.state = 61;
							break;
						}						
						case 36: {
							state = 37;
							break;
						}
						case 37: {
							state = 46;
							// delete cached images that no station uses any more
							if (_imagelist.IndexOf(_filename)==-1) { 
							state = 39; 
							}
							break;
						}
						case 39: {
							state = 40;
							break;
						}
						case 40: {
							state = 45;
							// A failed delete is logged and the scan moves to the next file.
							this.catchState = 44;
							state = 42;
							break;
						}
						case 42: {
							state = 45;
							this.catchState = 44;
							Common.File.Delete(parent.stationImageDir,_filename);
							break;
						}
						case 44: {
							state = 45;
							this.catchState = 0;
							Common.LogImpl("61376317",BA.ObjectToString(Common.LastException(ba)),0);
							break;
						}
						case 45: {
							state = 46;
							this.catchState = 0;
							break;
						}
						case 46: {
							state = 62;
							break;
						}
						case 47: {
							state = 56;
							parent._customimagesupdate();
							// The server is marked available only after a successful download. The
							// failure path clears the flag, so the next call checks the connection
							// first.
							parent.serverData.IsAvailable=Common.True;
							break;
						}
						case 49: {
							state = 50;
							parent.serverData.IsAvailable=Common.False;
							// A non-empty network message means the device is offline. An empty
							// one means the network works but the request failed.
							Common.WaitFor("complete", ba, this, parent.checkNetwork());
							this.state = 63;
							return;
						}
						case 50: {
							state = 55;
							if (!_networkerrormessage.equals("")) {
								state = 52;
							}
							else {
							state = 54;
							}
							break;
						}														
						case 52: {
							state = 55;
							_errormessage = "No connection";
							break;
						}
						case 54: {
							state = 55;
							_errormessage = "Service temporarily unavailable";
							break;
						}								
						case 55: {
							state = 56;
							break;
						}
						// This is the common exit for both success and failure. It releases the
						// job, refreshes the status and returns the message.
						case 56: {
							state = -1;
							job._release();
							parent._connectionstatusupdate();
							Common.ReturnFromResumableSub(this,_errormessage);
							return;
						}
						case 57: {
							state = 4;
							_connectionmessage = (String) result[0];
							break;
						}
						case 58: {
							state = 13;
							job = (com.syverel.rsplay.httpjob) result[0];
							parent.traceLog("Connection time: "+BA.NumberToString(DateTime.getNow()-BA.ObjectToLongNumber(job._tag))+". Data processing...");
							break;
						}															
						case 59: {
							state = 33;
							if ((step > 0 && _i <= limit) || (step < 0 && _i >= limit)) { 
							state = 18;
							}
							break;
						}
						case 60: {
							state = 59;

							_i = (int) (_i + 0 + step);
							break;
						}						
						case 61: {
							state = 47;
							if (index < groupLength) {
								state = 36;
								_filename = BA.ObjectToString(group.Get(index));
							}
							break;
						}
						case 62: {
							state = 61;
							index++;
							break;
						}						
						case 63: {
							state = 50;
							_networkerrormessage = (String) result[0];
							break;
						}
					}
				} catch (Exception e) {
					// With catchState 0 no handler is active, so the exception propagates.
					// Otherwise control goes to the handler state, which reads the exception
					// through LastException.
					if (catchState == 0)
						throw e;
					else {
						state = catchState;
						ba.setLastException(e);
					}
				}

			}
		}
	}

// Downloads the track list of a station, stores it and returns an error message ("" on success).
public static class ResumableSub_DownloadStationTracks extends BA.ResumableSub {
public ResumableSub_DownloadStationTracks(com.syverel.rsplay.b4xmainpage parent,int _stationid) {
this.parent = parent;
this._stationid = _stationid;
}
com.syverel.rsplay.b4xmainpage parent;
int _stationid;
int _forlimit;
int _forstep;
String _errormessage = "";
String _url = "";
httpjob _job = null;
String _text = "";
com.syverel.rsplay.iniparser _ini = null;
String _sectionname = "";
String _stationname = "";
int _numberoftracks = 0;
int _i = 0;
com.syverel.rsplay.b4xmainpage._trackdata _track = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
Common.ReturnFromResumableSub(this, null);
return;

case 0:
this.state = 1;
_errormessage = "";
parent.traceLog("Download station tracks "+BA.NumberToString(_stationid));
_url = parent._host_name+"/str/stationTracks.cfm/station."+BA.NumberToString(_stationid)+"/did."+parent.accountData.DeviceID+"/tok."+parent.accountData.Token;
_job = new httpjob();
_job._initialize(ba,"",parent);
_job._download(_url);
_job._getrequest().SetHeader("User-Agent",parent.userAgent);
_job._getrequest().SetHeader("TTLParam",parent.ttlParam);
// Kept so the connection time in milliseconds can be logged when the job finishes.
_job._tag = DateTime.getNow();
Common.WaitFor("jobdone", ba, this, _job);
this.state = 17;
return;

case 17:
// resumed after JobDone
this.state = 1;
_job = (httpjob) result[0];
parent.traceLog("Connection time: "+BA.NumberToString((DateTime.getNow()-BA.ObjectToLongNumber(_job._tag)))+". Data processing...");
continue;

case 1:
this.state = 16;
if (_job._success) { 
this.state = 3;
}else {
this.state = 15;
}
continue;

case 3:
this.state = 4;
_text = _job._getstring();
continue;

case 4:
this.state = 13;
if (_text.contains("[STATION]")) { 
this.state = 6;
}else {
this.state = 12;
}
continue;

case 6:
this.state = 7;
// The shared list is cleared here, so only the tracks of the station just downloaded remain in it.
parent.stationTracks.Initialize();
_ini = new com.syverel.rsplay.iniparser();
_ini._initialize(ba,_text);
_sectionname = "STATION";
_stationname = _ini._getvalue("STATION","Name","");
// Parsed as a double and then truncated, so "12.0" gives 12; text that is not a number throws.
_numberoftracks = (int)(Double.parseDouble(_ini._getvalue(_sectionname,"NumberOfTracks",BA.NumberToString(0))));
continue;

case 7:
// loop over TRACK_1 .. TRACK_n
this.state = 10;
_forstep = 1;
_forlimit = _numberoftracks;
_i = 1;
this.state = 18;
continue;

case 18:
this.state = 10;
// With NumberOfTracks 0 or missing the loop body never runs, and an empty list is still stored for
// the station.
if ((_forstep > 0 && _i <= _forlimit) || (_forstep < 0 && _i >= _forlimit)) this.state = 9;
continue;

case 9:
this.state = 19;
_sectionname = "TRACK_"+BA.NumberToString(_i);
_track = new com.syverel.rsplay.b4xmainpage._trackdata();
_track.Initialize();
_track.StationName = _stationname;
_track.StationID = _stationid;
_track.CatalogID = (int)(Double.parseDouble(_ini._getvalue(_sectionname,"CatalogId",BA.NumberToString(0))));
_track.Title = _ini._getvalue(_sectionname,"Title","");
_track.Artist = _ini._getvalue(_sectionname,"Artist","");
_track.ArtistFile = parent.stripDomain(_ini._getvalue(_sectionname,"ArtistFile",""));
_track.Url = parent.stripDomain(_ini._getvalue(_sectionname,"File",""));
_track.EncodingDateTime = _ini._getvalue(_sectionname,"EncodingDateTime","");
_track.Length = (int)(Double.parseDouble(_ini._getvalue(_sectionname,"Length",BA.NumberToString(0))));
// Tracks without a Gain entry get -3.
_track.Gain = Double.parseDouble(_ini._getvalue(_sectionname,"Gain",BA.NumberToString(-3)));
parent.stationTracks.Add(_track);
continue;

case 19:
this.state = 18;
// Advances by the step of 1, so sections TRACK_1 through TRACK_n are read in order.
_i = _i + 0 + _forstep;
continue;

case 10:
this.state = 13;
// Keys are per station: station 5 is stored as "StationTracks5_Data", with its time under
// "StationTracks5_Date".
parent.keyValueStore._put("StationTracks"+BA.NumberToString(_stationid)+"_Data",parent.stationTracks.getObject());
parent.keyValueStore._put("StationTracks"+BA.NumberToString(_stationid)+"_Date",DateTime.getNow());
parent.traceLog("Playlist "+BA.NumberToString(_stationid)+" download completed");
continue;

case 12:
this.state = 13;
_errormessage = "Invalid station playlist format";
continue;

case 13:
this.state = 16;
// Any successful response marks the server available, even when the playlist format is rejected.
parent.serverData.IsAvailable = Common.True;
continue;

case 15:
this.state = 16;
// An unavailable server makes the next download tick clear the whole queue.
parent.serverData.IsAvailable = Common.False;
_errormessage = _job._errormessage;
continue;

// Every branch ends here, so the job is always released and the status refreshed before the
// message ("" on success) is returned.
case 16:
this.state = -1;
_job._release();
parent._connectionstatusupdate();
parent.traceLog(_errormessage);
Common.ReturnFromResumableSub(this, _errormessage);
return;

default:
continue;
            }
        }
    }
}

// Takes the next queued track and downloads it into the cache directory.
public static class ResumableSub_DownloadTimer_Tick extends BA.ResumableSub {
public ResumableSub_DownloadTimer_Tick(com.syverel.rsplay.b4xmainpage parent) {
this.parent = parent;
}
com.syverel.rsplay.b4xmainpage parent;
boolean _cacheoptimizationresult = false;
com.syverel.rsplay.b4xmainpage._trackdata _track = null;
String _url = "";
httpjob _job = null;
File.OutputStreamWrapper _out = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
continue;

case 1:
this.state = 4;
// A tick that arrives while a track is still being fetched does nothing; every path that handles a
// fetched or skipped track clears this flag again.
if (parent.isDownloading) { 
this.state = 3;
}
continue;

case 3:
this.state = 4;
return;

case 4:
this.state = 7;
if (parent.downloadQueue.getSize()==0) { 
this.state = 6;
}
continue;

case 6:
this.state = 7;
// Disabling and re-enabling restarts the timer so the new interval counts from now.
parent.downloadTimer.setEnabled(Common.False);
parent.downloadTimer.setInterval(10000L);
parent.downloadTimer.setEnabled(Common.True);
return;

case 7:
this.state = 10;
if (Common.Not(parent.serverData.IsAvailable)) { 
this.state = 9;
}
continue;

case 9:
this.state = 10;
parent.downloadQueue.Clear();
parent.downloadTimer.setEnabled(Common.False);
// Waits 30 s when the server is unavailable, 60 s after a failed cache optimization, 10 s when
// idle or after an error, and 1 s while downloading.
parent.downloadTimer.setInterval(30000L);
parent.downloadTimer.setEnabled(Common.True);
return;

case 10:
this.state = 11;
// Set before the cache optimization is awaited, so later ticks stay out until this track is
// handled.
parent.isDownloading = Common.True;
Common.WaitFor("complete", ba, this, parent.optimizeCache());
this.state = 31;
return;

case 31:
// resumed after the cache optimization completed
this.state = 11;
_cacheoptimizationresult = (Boolean) result[0];
continue;

case 11:
this.state = 14;
if (Common.Not(_cacheoptimizationresult)) { 
this.state = 13;
}
continue;

case 13:
this.state = 14;
parent.isDownloading = Common.False;
parent.downloadTimer.setEnabled(Common.False);
parent.downloadTimer.setInterval(60000L);
parent.downloadTimer.setEnabled(Common.True);
return;

case 14:
this.state = 15;
parent.downloadTimer.setEnabled(Common.False);
parent.downloadTimer.setInterval(1000L);
parent.downloadTimer.setEnabled(Common.True);
_track = (com.syverel.rsplay.b4xmainpage._trackdata)(parent._clone(parent.downloadQueue.Get(0)));
// The queue is processed first in, first out, one track per tick.
parent.downloadQueue.RemoveAt(0);
continue;

case 15:
this.state = 18;
// Cache files are named by CatalogID alone, e.g. track 1234 is stored as "1234"; an existing file
// skips the download.
if (File.Exists(parent.cacheDir,BA.NumberToString(_track.CatalogID))) { 
this.state = 17;
}
continue;

case 17:
this.state = 18;
parent.isDownloading = Common.False;
parent.traceLog("Track "+BA.NumberToString(_track.CatalogID)+" already exists");
return;

case 18:
this.state = 19;
// Track URLs had their domain stripped, so the host is prefixed here, giving host + path +
// "/filetype.N/method.4".
_url = parent._host_name+_track.Url+"/filetype."+BA.NumberToString(parent._file_type_m4a_48)+"/method.4";
_job = new httpjob();
_job._initialize(ba,"",parent);
_job._download(_url);
_job._getrequest().SetHeader("User-Agent",parent.userAgent);
_job._getrequest().SetHeader("TTLParam",parent.ttlParam);
Common.WaitFor("jobdone", ba, this, _job);
this.state = 32;
return;

case 32:
// resumed after JobDone
this.state = 19;
_job = (httpjob) result[0];
continue;

case 19:
this.state = 30;
if (_job._success) { 
this.state = 21;
}else {
this.state = 29;
}
continue;

case 21:
this.state = 22;
continue;

case 22:
// only a complete download is written to the cache
this.state = 27;
if (_job._response.getContentLength()==parent._getdownloadedlength(_job)) { 
this.state = 24;
}else {
this.state = 26;
}
continue;

case 24:
this.state = 27;
_out = new File.OutputStreamWrapper();
// Append is off, so an older file with the same name is overwritten.
_out = File.OpenOutput(parent.cacheDir,BA.NumberToString(_track.CatalogID),Common.False);
try {
File.Copy2(_job._getinputstream().getObject(),_out.getObject());
_out.Close();
} catch (Exception e) {
// A failed copy leaves no partial file in the cache
_out.Close();
File.Delete(parent.cacheDir,BA.NumberToString(_track.CatalogID));
}
parent.isDownloading = Common.False;
continue;

case 26:
this.state = 27;
parent.traceLog("Partially downloaded track "+BA.NumberToString(_track.CatalogID));
parent.isDownloading = Common.False;
continue;

case 27:
this.state = 30;
continue;

case 29:
this.state = 30;
parent.traceLog("DownloadTrack: "+BA.NumberToString(_job._response.getStatusCode())+" "+parent.getStatusDescription(_job)+" "+_url);
parent.downloadTimer.setEnabled(Common.False);
parent.downloadTimer.setInterval(10000L);
parent.downloadTimer.setEnabled(Common.True);
parent.isDownloading = Common.False;
continue;

case 30:
this.state = -1;
_job._release();
continue;

default:
continue;
            }
        }
    }
}

public static class ResumableSub_DownloadUpdate extends BA.ResumableSub {
public ResumableSub_DownloadUpdate(b4xmainpage parent) {
this.parent = parent;
}
b4xmainpage parent;
String _updatedir = "";
String _ext = "";
String _updatename = "";
String _errormessage = "";
String _url = "";
httpjob _j = null;
File.OutputStreamWrapper _out = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
                Common.ReturnFromResumableSub(this,null);return;
            case 0:
                state = 1;
_updatedir = starter._provider._sharedfolder;
_ext = ".apk";
_updatename = parent.appName +BA.NumberToString(parent.accountData.ActualVersion);
_errormessage = "";
_url = parent._host_name+"/str/app/rsplay"+_ext;
_j = new httpjob();
_j._initialize(ba,"",parent);
_j._download(_url);
// remember when the request started to log the connection time
_j._tag = DateTime.getNow();
Common.WaitFor("jobdone", ba, this, _j);
state = 11;
return;
case 11:
state = 1;
_j = (httpjob) result[0];
parent.traceLog("Connection time: "+BA.NumberToString(DateTime.getNow()-BA.ObjectToLongNumber(_j._tag))+". Data processing...");
 if (true) break;

case 1:
state = 10;
if (_j._success) { 
state = 3;
}else {
state = 9;
}if (true) break;

case 3:
state = 4;
_out = new File.OutputStreamWrapper();
_out = File.OpenOutput(_updatedir,_updatename+_ext,Common.False);
File.Copy2((java.io.InputStream)(_j._getinputstream().getObject()),(java.io.OutputStream)(_out.getObject()));
_out.Close();
 if (true) break;

case 4:
state = 7;
// an incomplete download does not match the reported content length
if (File.Size(_updatedir,_updatename+_ext)!=parent.getContentLength(_j)) { 
state = 6;
}if (true) break;

case 6:
state = 7;
parent._deleteoldupdates();
_errormessage = "The update file was not completely downloaded and will be deleted";
 if (true) break;

case 7:
state = 10;
 if (true) break;

case 9:
state = 10;
_errormessage = _j._errormessage;
 if (true) break;

case 10:
state = -1;
_j._release();
Common.ReturnFromResumableSub(this,_errormessage);
return;
            default:
                if (true) break;
            }
        }
    }
}
public static class ResumableSub_FavoritesButton_Click extends BA.ResumableSub {
public ResumableSub_FavoritesButton_Click(b4xmainpage parent) {
this.parent = parent;
}
b4xmainpage parent;
int _result = 0;
String _errormessage = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
                return;
            case 0:
                state = 1;
parent._pressedstyle((B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), Common.Sender(ba)));
if (true) break;

case 1:
// the button's action depends on the view currently shown
state = 33;
if (parent.currentView==parent._view_favorites && parent.favoriteIds.getSize()>0) { 
state = 3;
}else 
{
if (parent.currentView==parent._view_categories) { 
state = 9;
}else 
{
if (parent.currentView==parent._view_settings) { 
state = 22;
}else {
state = 32;
}}}
if (true) break;

case 3:
state = 4;
parent.xui.Msgbox2Async(ba,(BA.ObjectToCharSequence("Delete all favorite stations?")),(BA.ObjectToCharSequence(parent.appName)),"Yes","","No",(CanvasWrapper.BitmapWrapper)(AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap)(Common.Null))));
Common.WaitFor("msgbox_result", ba, this, null);
this.state = 34;
return;
case 34:
this.state = 4;
_result = (int) result[0];
if (true) break;

case 4:
state = 7;
if (_result==parent.xui.DialogResponse_Positive) { 
state = 6;
}if (true) break;

case 6:
state = 7;
parent.favoriteIds.Clear();
parent._customlistview._clear();
parent.keyValueStore._put("FavoritesList",parent.favoriteIds.getObject());
parent.showPlayer();
parent.downloadQueue.Clear();
parent.scheduleNextDownload((long) (1000));
 if (true) break;

case 7:
state = 33;
 if (true) break;

case 9:
state = 10;
parent.showLoading("Updating stations...");
Common.WaitFor("complete", ba, this, parent.downloadCategories());
this.state = 35;
return;
case 35:
this.state = 10;
_errormessage = (String) result[0];
if (true) break;

case 10:
state = 13;
if ((_errormessage).equals("") == false) { 
state = 12;
}if (true) break;

case 12:
state = 13;
parent.showMessage(_errormessage);
return;

case 13:
state = 14;
Common.WaitFor("complete", ba, this, parent.downloadStations());
this.state = 36;
return;
case 36:
this.state = 14;
_errormessage = (String) result[0];
if (true) break;

case 14:
state = 17;
if ((_errormessage).equals("") == false) { 
state = 16;
}if (true) break;

case 16:
state = 17;
parent.showMessage(_errormessage);
return;

case 17:
state = 20;
if (parent.currentView==parent._view_categories) { 
state = 19;
}if (true) break;

case 19:
state = 20;
parent.showCategories();
 if (true) break;

case 20:
state = 33;
 if (true) break;

case 22:
state = 23;
parent.xui.Msgbox2Async(ba,(BA.ObjectToCharSequence("Reset settings?")),(BA.ObjectToCharSequence(parent.appName)),"Yes","","No",(CanvasWrapper.BitmapWrapper)(AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap)(Common.Null))));
Common.WaitFor("msgbox_result", ba, this, null);
this.state = 37;
return;
case 37:
this.state = 23;
_result = (int) result[0];
if (true) break;

case 23:
state = 26;
if (_result==parent.xui.DialogResponse_Positive) { 
state = 25;
}if (true) break;

case 25:
state = 26;
parent.stopPlaying();
parent._resetsession();
 if (true) break;

case 26:
state = 27;
parent.xui.Msgbox2Async(ba,(BA.ObjectToCharSequence("Clear cache?")),(BA.ObjectToCharSequence(parent.appName)),"Yes","","No",(CanvasWrapper.BitmapWrapper)(AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap)(Common.Null))));
Common.WaitFor("msgbox_result", ba, this, null);
this.state = 38;
return;
case 38:
this.state = 27;
_result = (int) result[0];
if (true) break;

case 27:
state = 30;
if (_result==parent.xui.DialogResponse_Positive) { 
state = 29;
}if (true) break;

case 29:
state = 30;
parent.stopPlaying();
parent._clearcache();
 if (true) break;

case 30:
state = 33;
 if (true) break;

case 32:
state = 33;
parent.showStations(parent._view_favorites,"Favorite stations",parent.favoriteIds);
 if (true) break;

case 33:
state = -1;
 if (true) break;
            default:
                if (true) break;
            }
        }
    }
}

    // Requests the next track of a station and stores it in nextTrack; returns the error message.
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
                                + "/random.1/did." + parent.accountData.DeviceID + "/tok." + parent.accountData.Token;
                        continue;
                    case 5:
                        this.state = 6;
                        _url = parent._host_name + "/str/play.cfm/pl." + BA.NumberToString(_stationid)
                                + "/did." + parent.accountData.DeviceID + "/tok." + parent.accountData.Token;
                        continue;
                    case 6:
                        this.state = 7;
                        _j = new httpjob();
                        _j._initialize(ba, "", parent);
                        _j._download(_url);
                        _j._getrequest().SetHeader("User-Agent", parent.userAgent);
                        _j._getrequest().SetHeader("TTLParam", parent.ttlParam);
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
                        parent.accountData.IsTraceLog = _ini._getvalue(_sectionname, "TraceLog", BA.NumberToString(0)).equals(BA.NumberToString(1));
                        parent.accountData.SubscriptionEndDate = DateTime.DateParse(_ini._getvalue(_sectionname, "SubscriptionEndDate", "1/1/2023"));
                        // The value is parsed as a double and truncated, so "10.7" gives 10. A
                        // missing key defaults to 10.
                        parent.accountData.VolumeAds = (int) (Double.parseDouble(_ini._getvalue(_sectionname, "VolumeAds", BA.NumberToString(10))));
                        // Any value other than "0" enables app settings. A missing key falls back
                        // to "0", so it leaves them disabled.
                        parent.accountData.AppSettingsEnabled = _ini._getvalue(_sectionname, "AppSettingsEnabled", BA.NumberToString(0)).equals(BA.NumberToString(0)) == false;
                        parent.accountData.ActualVersion = (int) (Double.parseDouble(_ini._getvalue(_sectionname, "RSPLAYAndroidVersion", BA.NumberToString(0))));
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
                        parent.nextTrack = (_trackdata) (parent._clone(_track));
                        // A successful response clears any earlier play block and message, and
                        // marks the server reachable.
                        parent.accountData.IsPlayDisabled = false;
                        parent.accountData.Message = "";
                        parent.serverData.IsAvailable = true;
                        parent.serverData.ConnectionDateTime = DateTime.getNow();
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
                        parent.serverData.IsAvailable = false;
                        parent.accountData.Message = "";
                        continue;
                    case 16:
                        this.state = 17;
                        parent.serverData.IsAvailable = true;
                        parent.accountData.IsPlayDisabled = true;
                        parent.accountData.Message = parent.getStatusDescription(_j);
                        continue;
                    case 17:
                        this.state = 20;
                        parent.serverData.ConnectionDateTime = DateTime.getNow();
                        _errormessage = _j._errormessage;
                        continue;
                    case 19:
                        this.state = 20;
                        parent.serverData.IsAvailable = false;
                        _errormessage = _j._errormessage;
                        continue;
                    // This is the common exit for every response. An empty error message means
                    // success. Subscription data is saved after the branches have updated the
                    // account fields.
                    case 20:
                        this.state = -1;
                        _j._release();
                        parent._connectionstatusupdate();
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
                                if (!parent.canRequestServer() || parent.playerState == parent._player_state_stopped) {
                                    this.state = 3;
                                }
                                continue;
                            case 3:
                                this.state = 4;
                                return;
                            case 4:
                                this.state = 5;
                                _url = parent._host_name + "/api-01/tracksSuppressedList.cfm/cust_iid."
                                        + parent.accountData.DeviceID + "/did." + parent.accountData.DeviceID
                                        + "/tok." + parent.accountData.Token;
                                _j = new httpjob();
                                _j._initialize(ba, "", parent);
                                _j._download(_url);
                                _j._getrequest().SetHeader("User-Agent", parent.userAgent);
                                _j._getrequest().SetHeader("TTLParam", parent.ttlParam);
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
                                parent.suppressedTracks.Clear();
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
                                parent.suppressedTracks.Add((int) (Double.parseDouble(_value.trim())));
                                continue;
                            case 17:
                                this.state = 27;
                                continue;
                            case 18:
                                this.state = 21;
                                // Storing happens only after the whole loop completes, so an
                                // exception in the parsing block skips it and the stored list
                                // keeps its previous value.
                                parent.keyValueStore._put("TracksSuppressedList", parent.suppressedTracks.getObject());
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
public static class ResumableSub_HeaderLabel_Click extends BA.ResumableSub {
    public ResumableSub_HeaderLabel_Click(b4xmainpage parent) {
        this.parent = parent;
    }
    b4xmainpage parent;
    _categorydata _category = null;

    @Override
    public void resume(BA ba, Object[] result) throws Exception{

        while (true) {
            switch (state) {
                case -1:
return;

case 0:
this.state = 1;
;
this.state = 8;
// Only reacts in the player view and only when the header shows text; in every other case the sub
// ends without changing the view.
if (parent.currentView==parent._view_player && parent._headerlabel.getText().equals("")==false) { 
this.state = 3;
}
;
 if (true) break;

case 3:
this.state = 4;
_category = (_categorydata)(parent.categories._get(parent.currentCategoryId));
// The category's Stations field is a comma-separated string, so "3,7,12" becomes a three-entry
// list of station entries.
parent.showStations(parent._view_stations,_category.Name,parent.__c.ArrayToList(parent.__c.Regex.Split(",",_category.Stations)));
 if (true) break;

case 4:
this.state = 7;
// shownCategoryId holds the category last shown; a different category starts at the top instead
// of at the saved scroll offset.
if (parent.shownCategoryId!=parent.currentCategoryId) { 
this.state = 6;
}
;
 if (true) break;

case 6:
this.state = 7;
parent.stationsScrollOffset = (int) (0);
 if (true) break;

case 7:
this.state = 8;
parent.shownCategoryId = parent.currentCategoryId;
// Yield once so the list is laid out before restoring the scroll position
parent.__c.Sleep(ba,this,0);
this.state = 9;
return;
case 9:
this.state = 8;
;
parent._customlistview._sv.setScrollViewOffsetY(parent.stationsScrollOffset);
 if (true) break;

case 8:
this.state = -1;
;
if (true) break;

            }
        }
    }
}
public static class ResumableSub_HistoryTimer_Tick extends BA.ResumableSub {
    public ResumableSub_HistoryTimer_Tick(b4xmainpage parent) {
        this.parent = parent;
    }
    b4xmainpage parent;
    int _numberofitems = 0;
    String _text = "";
    int limit16;
    int limit27;
    int step16;
    int step27;
    int _i = 0;
    String _url = "";
    httpjob _j = null;

    @Override
    public void resume(BA ba, Object[] result) throws Exception{

        while (true) {
try {

        while (true) {
            switch (state) {
                case -1:
return;

case 0:
this.state = 1;
;
if (true) break;

case 1:
this.state = 4;
if (parent.__c.Not(parent._issignedin())) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
if (true) return ;
if (true) break;

case 4:
this.state = 7;
;
if (parent.historyBusy) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
if (true) return ;
if (true) break;

case 7:
this.state = 10;
;
// Each guard above returns before historyBusy is set, so an early exit never leaves the flag stuck
// on.
if (parent.serverData.IsAvailable == parent.__c.False) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
if (true) return ;
if (true) break;

case 10:
this.state = 13;
;
if (parent.historyList.getSize() == 0) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
if (true) return ;
if (true) break;

case 13:
this.state = 14;
;
// Set before the first wait so a later tick that arrives while this upload is in flight sees the
// flag and returns.
parent.historyBusy = parent.__c.True;
// Sends at most 10 events per tick; with 25 queued items, 10 go now and 15 wait for later ticks.
_numberofitems = (int) (parent.__c.Min(10,parent.historyList.getSize()));
_text = "info=[HISTORY]"+BA.ObjectToString(parent.__c.Chr(13))+BA.ObjectToString(parent.__c.Chr(10))+"NumberOfEvents="+BA.NumberToString(_numberofitems)+BA.ObjectToString(parent.__c.Chr(13))+BA.ObjectToString(parent.__c.Chr(10));
if (true) break;

case 14:
this.state = 17;
this.step16 = 1;
this.limit16 = _numberofitems;
_i = (int) (1) ;
this.state = 34;
if (true) break;

case 16:
this.state = 35;
// Event numbers start at 1 while the list is zero-based, so EVENT_1 carries item 0.
_text = _text+"[EVENT_"+BA.NumberToString(_i)+"]"+BA.ObjectToString(parent.__c.Chr(13))+BA.ObjectToString(parent.__c.Chr(10))+BA.ObjectToString(parent.historyList.Get((int) (_i-1)));
 if (true) break;

case 17:
this.state = 18;
;
_url = parent._host_name+"/rsc/str/HistLogging.cfm/did."+parent.accountData.DeviceID+"/tok."+parent.accountData.Token;
_j = new httpjob();
_j._initialize(ba,"",parent);
_j._poststring(_url,_text);
_j._getrequest().SetHeader("User-Agent",parent.userAgent);
_j._getrequest().SetHeader("TTLParam",parent.ttlParam);
parent.__c.WaitFor("jobdone", ba, this, _j);
this.state = 36;
return;
case 36:
this.state = 18;
_j = (httpjob) result[0];
;
if (true) break;

case 18:
this.state = 33;
// On failure the list is left untouched, so the same events are sent again on a later tick.
if (_j._success) { 
this.state = 20;
}else {
this.state = 32;
}if (true) break;

case 20:
this.state = 21;
if (true) break;

// Removes one front item per event sent, in the same order they were appended to the request body.
case 21:
this.state = 30;
this.step27 = 1;
this.limit27 = _numberofitems;
_i = (int) (1) ;
this.state = 37;
if (true) break;

case 23:
this.state = 24;
if (true) break;

case 24:
this.state = 29;
this.catchState = 28;
this.state = 26;
if (true) break;

case 26:
this.state = 29;
this.catchState = 28;
// Sent events are removed from the front of the list
parent.historyList.RemoveAt((int) (0));
 if (true) break;

case 28:
this.state = 29;
this.catchState = 0;
// A failed removal is only logged; the loop continues with the next one and the list is still
// saved.
parent.__c.LogImpl("63211295",BA.ObjectToString(parent.__c.LastException(ba)),0);
 if (true) break;

case 29:
this.state = 38;
this.catchState = 0;
;
 if (true) break;

case 30:
this.state = 33;
// Saves the trimmed list so events already sent are not reloaded from storage.
parent.keyValueStore._put("HistoryList",parent.historyList.getObject());
 if (true) break;

case 32:
this.state = 33;
parent.traceLog(BA.NumberToString(_j._response.getStatusCode())+" "+_j._errormessage);
 if (true) break;

case 33:
this.state = -1;
;
// Runs after both success and failure, so the job is always released and historyBusy is always
// cleared once an upload has started.
_j._release();
parent.historyBusy = parent.__c.False;
 if (true) break;

case 34:
this.state = 17;
if ((this.step16 > 0 && _i <= this.limit16) || (this.step16 < 0 && _i >= this.limit16)) this.state = 16;
if (true) break;

case 35:
this.state = 34;
_i = ((int)(0 + _i + this.step16)) ;
if (true) break;

case 37:
this.state = 30;
if ((this.step27 > 0 && _i <= this.limit27) || (this.step27 < 0 && _i >= this.limit27)) this.state = 23;
if (true) break;

case 38:
this.state = 37;
_i = ((int)(0 + _i + this.step27)) ;
if (true) break;
}
} 
       } 
    catch (Exception e41) {			if (catchState == 0) throw e41; state = catchState; ba.setLastException(e41);}
        }
}
}

    public void _leftbutton_click() throws Exception {
        new ResumableSub_LeftButton_Click(this).resume(this.ba, null);

    }
public static class ResumableSub_LeftButton_Click extends BA.ResumableSub {
    public ResumableSub_LeftButton_Click(b4xmainpage parent) {
        this.parent = parent;
    }
    b4xmainpage parent;
    _categorydata _category = null;
    String _connectionmessage = "";

    @Override
    public void resume(BA ba, Object[] result) throws Exception{

        while (true) {
            switch (state) {
                case -1:
return;

case 0:
this.state = 1;
parent._pressedstyle((B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), parent.__c.Sender(ba)));
if (true) break;

case 1:
this.state = 24;
// switchObjectToInt returns the index of the first matching value, or -1, which falls to default.
// Stations goes back to categories, search goes back to previousView, and every other view runs a
// connection check.
switch (BA.switchObjectToInt(parent.currentView,parent._view_stations,parent._view_search)) {
case 0: {
this.state = 3;
if (true) break;
}
case 1: {
this.state = 5;
if (true) break;
}
default: {
this.state = 17;
if (true) break;
}
}
if (true) break;

case 3:
this.state = 24;
parent.showCategories();
 if (true) break;

case 5:
this.state = 6;
if (true) break;

case 6:
this.state = 15;
// A previousView that matches none of these values leaves the current view as it is.
switch (BA.switchObjectToInt(parent.previousView,parent._view_player,parent._view_categories,parent._view_stations,parent._view_favorites)) {
case 0: {
this.state = 8;
if (true) break;
}
case 1: {
this.state = 10;
if (true) break;
}
case 2: {
this.state = 12;
if (true) break;
}
case 3: {
this.state = 14;
if (true) break;
}
}
if (true) break;

case 8:
this.state = 15;
parent.showPlayer();
 if (true) break;

case 10:
this.state = 15;
parent.showCategories();
 if (true) break;

case 12:
this.state = 15;
// Uses shownCategoryId, the last category shown, so the list the user came from is restored.
_category = (_categorydata)(parent.categories._get(parent.shownCategoryId));
parent.showStations(parent._view_stations,_category.Name,parent.__c.ArrayToList(parent.__c.Regex.Split(",",_category.Stations)));
 if (true) break;

case 14:
this.state = 15;
parent.showStations(parent._view_favorites,"Favorite stations",parent.favoriteIds);
 if (true) break;

case 15:
this.state = 24;
;
 if (true) break;

case 17:
this.state = 18;
;
parent._leftbutton.setText(BA.ObjectToCharSequence(parent.__c.Chr((int) (58944))));
// Suspends until _connectioncheck raises "complete". Its string result is empty when the server is
// reachable and holds the message to show otherwise.
parent.__c.WaitFor("complete", ba, this, parent._connectioncheck());
this.state = 25;
return;
case 25:
this.state = 18;
_connectionmessage = (String) result[0];
;
// Runs before either message box so the status display is refreshed whatever the outcome.
parent._connectionstatusupdate();
if (true) break;

case 18:
this.state = 23;
if ((_connectionmessage.equals("") == false)) { 
this.state = 20;
}else {
this.state = 22;
}if (true) break;

case 20:
this.state = 23;
parent.xui.Msgbox2Async(ba,(BA.ObjectToCharSequence(_connectionmessage)),(BA.ObjectToCharSequence(parent.appName)),"OK","","",(CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap) parent.__c.Null));
 if (true) break;

case 22:
this.state = 23;
parent.xui.Msgbox2Async(ba,(BA.ObjectToCharSequence("Server Is available!")),(BA.ObjectToCharSequence(parent.appName)),"OK","","",(CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap) parent.__c.Null));
 if (true) break;

case 23:
this.state = 24;
;
 if (true) break;

case 24:
this.state = -1;
;
if (true) break;

            }
        }
    }
}

    public void _loadimage(B4XViewWrapper _imageview, String _url, String _dir) throws Exception {
        new ResumableSub_LoadImage(this, _imageview, _url, _dir).resume(this.ba, null);

    }

    // Loads an image into a view: from the local cache if present, otherwise downloads it
    // from the server (when available), falling back to the bundled logo.
    public static class ResumableSub_LoadImage extends BA.ResumableSub {
        String _filename = "";
        httpjob _j = null;
        File.OutputStreamWrapper _out = null;
        b4xmainpage parent;
        B4XViewWrapper _imageview;
        String _url;
        String _dir;

        public ResumableSub_LoadImage(b4xmainpage parent, B4XViewWrapper imageView, String url, String dir) {
            this.parent = parent;
            this._imageview = imageView;
            this._url = url;
            this._dir = dir;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    // State -1 means finished, so any later resume call returns without doing
                    // anything.
                    case -1:
                        return;

                    case 0:
                        state = 1;
                        _filename = parent.getFileName(_url);
                        continue;

                    case 1:
                        state = 14;
                        // Any cached file wins, even when the server is available, so a stored
                        // image is never refreshed here. A missing file with no server skips the
                        // download and shows the logo.
                        if (File.Exists(_dir, _filename)) {
                            state = 3;
                        } else if (parent.serverData.IsAvailable) {
                            state = 5;
                        } else {
                            state = 13;
                        }
                        continue;

                    case 3:
                        // Cached file exists
                        state = 14;
                        // The true flag keeps the aspect ratio while fitting the bitmap to the
                        // view's size.
                        _imageview.SetBitmap(B4XViewWrapper.XUI.LoadBitmapResize(_dir, _filename,
                                _imageview.getWidth(), _imageview.getHeight(), true).getObject());
                        continue;

                    case 5:
                        state = 6;
                        (_j = new httpjob())._initialize(ba, "", parent);
                        _j._download(parent._host_name + _url);
                        Common.WaitFor("jobdone", ba, this, _j);
                        // WaitFor registers this sub for the job's "jobdone" event. Setting state
                        // 15 before returning makes the next resume call read the finished job
                        // from result[0].
                        state = 15;
                        return;

                    case 15:
                        state = 6;
                        _j = (httpjob) result[0];
                        continue;

                    case 6:
                        state = 11;
                        if (_j._success) {
                            state = 8;
                        } else {
                            state = 10;
                        }
                        continue;

                    case 8:
                        // Save the downloaded image, then show it
                        state = 11;
                        _out = new File.OutputStreamWrapper();
                        // Passing false overwrites any existing file instead of appending to it.
                        _out = File.OpenOutput(_dir, _filename, false);
                        File.Copy2(_j._getinputstream().getObject(), _out.getObject());
                        _out.Close();
                        _imageview.SetBitmap(B4XViewWrapper.XUI.LoadBitmapResize(_dir, _filename,
                                _imageview.getWidth(), _imageview.getHeight(), true).getObject());
                        continue;

                    case 10:
                        state = 11;
                        // Nothing is written to the cache after a failed download, so a later call
                        // tries again.
                        _imageview.SetBitmap(B4XViewWrapper.XUI.LoadBitmapResize(File.getDirAssets(), "logo.jpg",
                                _imageview.getWidth(), _imageview.getHeight(), true).getObject());
                        continue;

                    case 11:
                        state = 14;
                        // Both download outcomes reach this step, so the job is released whether
                        // it succeeded or not. The cache and no-server paths never create a job
                        // and skip it.
                        _j._release();
                        continue;

                    case 13:
                        state = 14;
                        _imageview.SetBitmap(B4XViewWrapper.XUI.LoadBitmapResize(File.getDirAssets(), "logo.jpg",
                                _imageview.getWidth(), _imageview.getHeight(), true).getObject());
                        continue;

                    case 14:
                        state = -1;
                        continue;

                    default:
                        continue;
                }
            }
        }
    }

    public void _loadnext(int _stationid) throws Exception {
        // The player loads until the next track starts: LoadNext plays the reply for a station
        // whose list is not downloaded yet only while loading, as after Play.
        if (playerState == _player_state_playing) {
            playerState = _player_state_loading;
        }
        new ResumableSub_LoadNext(this, _stationid).resume(this.ba, null);

    }

public static class ResumableSub_LoadNext extends BA.ResumableSub {
public ResumableSub_LoadNext(b4xmainpage parent,int _stationid) {
this.parent = parent;
this._stationid = _stationid;
}
b4xmainpage parent;
int _stationid;
String _getnextmessage = "";
String _subscriptioncheckmessage = "";
b4xmainpage._trackdata _td = null;
String _downloadstationtracksmessage = "";
int _randomindex = 0;
BA.IterableList group94;
int index94;
int groupLen94;
BA.IterableList group102;
int index102;
int groupLen102;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return ;
case 0:
this.state = 1;
break;

case 1:
this.state = 24;
// An empty track list means the station is loaded for the first time. This path fetches the
// tracks, checks the outcome, stops both players and starts playback, and does not go on to the
// selection below.
if (parent.stationTracks.getSize()==0) { 
this.state = 3;
}
break;

case 3:
this.state = 4;
Common.WaitFor("complete", ba, this, parent.getNextTrack(_stationid,false));
this.state = 96;
return;

case 4:
this.state = 7;
if (parent._updateplayability()) { 
this.state = 6;
}
break;

case 6:
this.state = 7;
parent.stopPlaying();
parent.showMessage(parent.accountData.Message);
return;

case 7:
this.state = 10;
// A message from getNextTrack counts as a failure only while still loading. If the state changed
// during the wait, that change takes precedence.
if (!(_getnextmessage.equals("")) && parent.playerState==parent._player_state_loading) { 
this.state = 9;
}
break;

case 9:
this.state = 10;
parent.stopPlaying();
parent.showMessage(_getnextmessage);
return;

case 10:
this.state = 13;
// The user may have stopped or restarted playback during the wait, so a stale result is dropped
// silently.
if (parent.playerState!=parent._player_state_loading) { 
this.state = 12;
}
break;

case 12:
this.state = 13;
return;

case 13:
this.state = 16;
// The station was switched while waiting, so this result belongs to the old station and is
// discarded.
if (_stationid!=parent.currentStationId) { 
this.state = 15;
}
break;

case 15:
this.state = 16;
return;

case 16:
this.state = 17;
// These lists describe the previous station and must be emptied before the new station starts
// playing.
parent.cachedTrackIds.Clear();
parent.downloadQueue.Clear();
parent.stationTracks.Clear();
break;

case 17:
this.state = 20;
if (parent.primaryPlayer._isplaying()) { 
this.state = 19;
}
break;

case 19:
this.state = 20;
parent.primaryPlayer._fadeoutandstop(2000);
break;

case 20:
this.state = 23;
if (parent.secondaryPlayer._isplaying()) { 
this.state = 22;
}
break;

case 22:
this.state = 23;
parent.secondaryPlayer._fadeoutandstop(2000);
break;

case 23:
this.state = 24;
parent._playnext();
return;

case 24:
this.state = 36;
// After an error the subscription check is awaited and its outcome is enforced. Otherwise it is
// started without being awaited (state 35).
if (parent._updateplayability()) { 
this.state = 26;
}else {
this.state = 35;
}
break;

case 26:
this.state = 27;
Common.WaitFor("complete", ba, this, parent.subscriptionCheck());
this.state = 97;
return;

case 27:
this.state = 30;
if (parent._updateplayability()) { 
this.state = 29;
}
break;

case 29:
this.state = 30;
parent.stopPlaying();
parent.showMessage(parent.accountData.Message);
return;

case 30:
this.state = 33;
if (!(_subscriptioncheckmessage.equals(""))) { 
this.state = 32;
}
break;

case 32:
this.state = 33;
parent.stopPlaying();
parent.showMessage(_subscriptioncheckmessage);
return;

case 33:
this.state = 36;
break;

case 35:
this.state = 36;
parent.subscriptionCheck();
break;

case 36:
this.state = 39;
// Playback may have been stopped while the subscription check was pending.
if (parent.playerState==parent._player_state_stopped) { 
this.state = 38;
}
break;

case 38:
this.state = 39;
return;

case 39:
this.state = 48;
// Queued ads play before station tracks. If the server is unavailable, the whole ad queue is
// dropped rather than kept.
if (parent.adQueue.getSize()>0) { 
this.state = 41;
}
break;

case 41:
this.state = 42;
break;

case 42:
this.state = 47;
if (parent.serverData.IsAvailable) { 
this.state = 44;
}else {
this.state = 46;
}
break;

case 44:
this.state = 47;
// The ad is copied before its Volume is changed, and it leaves the queue before it plays.
_td = (b4xmainpage._trackdata)(parent._clone(parent.adQueue.Get(0)));
parent.adQueue.RemoveAt(0);
parent.traceLog("Load Ad "+BA.NumberToString(_td.CatalogID));
// ad volume grows exponentially with the account's ad volume setting
_td.Volume = (int) ((Common.Power(parent.accountData.VolumeAds/10.0+1.0,parent.accountData.VolumeAds/10.0)-1.0)*100.0);
parent.nextTrack = (b4xmainpage._trackdata)(parent._clone(_td));
parent._playnext();
return;

case 46:
this.state = 47;
parent.adQueue.Clear();
break;

case 47:
this.state = 48;
break;

case 48:
this.state = 59;
// At or past the last track, the index wraps to -1 so that the next pick is index 0. The track
// list is downloaded again only when the server is reachable.
if (parent.playIndex>=parent.stationTracks.getSize()-1) { 
this.state = 50;
}
break;

case 50:
this.state = 51;
parent.playIndex = -1;
break;

case 51:
this.state = 58;
if (parent.serverData.IsAvailable) { 
this.state = 53;
}
break;

case 53:
this.state = 54;
parent.traceLog("Reset playback position");
Common.WaitFor("complete", ba, this, parent.downloadStationTracks(_stationid));
this.state = 98;
return;

case 54:
this.state = 57;
if (parent.playerState==parent._player_state_stopped) { 
this.state = 56;
}
break;

case 56:
this.state = 57;
return;

case 57:
this.state = 58;
break;

case 58:
this.state = 59;
break;

case 59:
this.state = 60;
// This only looks at the next track. playIndex advances only in the branches that accept it.
_td = (b4xmainpage._trackdata)(parent.stationTracks.Get(parent.playIndex+1));
break;

case 60:
this.state = 63;
// A suppressed track is skipped by advancing and saving the index, then retrying after 1 s.
if (parent.suppressedTracks.IndexOf(_td.CatalogID)>-1) { 
this.state = 62;
}
break;

case 62:
this.state = 63;
parent.traceLog("Track "+BA.NumberToString(_td.CatalogID)+" in the list of suppressed");
parent.playIndex++;
// The key is per station, e.g. station 7 uses "StationTracks7_PlayIndex".
parent.keyValueStore._put("StationTracks"+BA.NumberToString(_stationid)+"_PlayIndex",parent.playIndex);
parent.traceLog("Current playback position "+BA.NumberToString(parent.playIndex));
parent._schedulenextload(1000L);
return;

// Cached files are named by CatalogID. A cached track plays even offline, and only this branch
// records the date.
case 63:
this.state = 95;
if (File.Exists(parent.cacheDir,BA.NumberToString(_td.CatalogID))) { 
this.state = 65;
}else if (parent.serverData.IsAvailable) {
this.state = 67;
}else {
this.state = 69;
}
break;

case 65:
this.state = 95;
parent.cachedTrackIds.Clear();
parent.playIndex++;
parent.keyValueStore._put("StationTracks"+BA.NumberToString(_stationid)+"_PlayIndex",parent.playIndex);
parent.keyValueStore._put("StationTracks"+BA.NumberToString(_stationid)+"_Date",DateTime.getNow());
parent.traceLog("Current playback position "+BA.NumberToString(parent.playIndex));
break;

case 67:
this.state = 95;
parent.cachedTrackIds.Clear();
parent.playIndex++;
parent.keyValueStore._put("StationTracks"+BA.NumberToString(_stationid)+"_PlayIndex",parent.playIndex);
parent.traceLog("Current playback position "+BA.NumberToString(parent.playIndex));
break;

case 69:
this.state = 70;
break;

case 70:
this.state = 81;
// The cached-track list is built once and reused until a normal pick or a station reload clears
// it.
if (parent.cachedTrackIds.getSize()==0) { 
this.state = 72;
}
break;

case 72:
this.state = 73;
break;

case 73:
// collect the cached tracks of the station
this.state = 80;
group94 = parent.stationTracks;
index94 = 0;
groupLen94 = group94.getSize();
this.state = 99;
break;

case 75:
this.state = 76;
break;

case 76:
this.state = 79;
if (File.Exists(parent.cacheDir,BA.NumberToString(_td.CatalogID))) { 
this.state = 78;
}
break;

case 78:
this.state = 79;
parent.cachedTrackIds.Add(_td.CatalogID);
break;

case 79:
this.state = 100;
break;

case 80:
this.state = 81;
break;

case 81:
this.state = 94;
// At least 10 cached tracks are required. With fewer, the load is retried after 10 s.
if (parent.cachedTrackIds.getSize()>=10) { 
this.state = 83;
}else {
this.state = 93;
}
break;

case 83:
this.state = 84;
_randomindex = Common.Rnd(0,parent.cachedTrackIds.getSize());
break;

case 84:
// find the station track matching the randomly chosen cached track
this.state = 91;
group102 = parent.stationTracks;
index102 = 0;
groupLen102 = group102.getSize();
this.state = 101;
break;

case 86:
this.state = 87;
break;

case 87:
this.state = 90;
// The loop stops at the first match, leaving that track in _td.
if (_td.CatalogID==BA.ObjectToNumber(parent.cachedTrackIds.Get(_randomindex))) { 
this.state = 89;
}
break;

case 89:
this.state = 90;
this.state = 91;
break;

case 90:
this.state = 102;
break;

case 91:
this.state = 94;
break;

case 93:
this.state = 94;
parent.traceLog("Not enough tracks for the current station");
parent._schedulenextload(10000L);
return;

case 94:
this.state = 95;
break;

case 95:
this.state = -1;
// Regular tracks always play at volume 100, unlike ads.
_td.Volume = 100;
parent.nextTrack = (b4xmainpage._trackdata)(parent._clone(_td));
parent._playnext();
break;

// results of the awaited subs
case 96:
// result[0] is the message string returned by the awaited sub.
this.state = 4;
_getnextmessage = (String) result[0];
break;

case 97:
this.state = 27;
_subscriptioncheckmessage = (String) result[0];
break;

case 98:
this.state = 54;
_downloadstationtracksmessage = (String) result[0];
break;

case 99:
this.state = 80;
if (index94 < groupLen94) {
this.state = 75;
_td = (b4xmainpage._trackdata)(group94.Get(index94));}
break;

case 100:
this.state = 99;
index94++;
break;

case 101:
this.state = 91;
if (index102 < groupLen102) {
this.state = 86;
_td = (b4xmainpage._trackdata)(group102.Get(index102));}
break;

case 102:
this.state = 101;
index102++;
break;

default:
break;
            }
        }
    }
}

    public void _musicbutton_click() throws Exception {
        new ResumableSub_MusicButton_Click(this).resume(this.ba, null);

    }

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
                        // While the loading screen of another download is up, the flow ends here
                        // without showing anything.
                        if (!parent.busy) {
                            state = 5;
                        }
                        continue;

                    case 3:
                        state = 28;
                        _category = (_categorydata) parent.categories._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvv4(parent.shownCategoryId);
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
                        parent.showMessage(_downloadcategoriesmessage);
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
                        parent.showMessage(_downloadstationsmessage);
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

    public Common.ResumableSubWrapper checkNetwork() throws Exception {
        ResumableSub_NetworkCheck rsub = new ResumableSub_NetworkCheck(this);
        rsub.resume(this.ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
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
                        parent.traceLog("Network check...");
                        _url = System.getProperty("rsplay.probe", "https://www.google.com/");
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
                        parent.traceLog("Connection time: "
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
                        parent.traceLog(_j._errormessage);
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

    public void _play(String _categoryid, int _stationid) throws Exception {
        new ResumableSub_Play(this, _categoryid, _stationid).resume(this.ba, null);

    }
/**
 * Play runs as a resumable state machine. Each case picks the next state, and every WaitFor
 * returns out of resume, which is called again with the awaited result in result[0]. A plain
 * return without a WaitFor ends the sub for good.
 */
public static class ResumableSub_Play extends BA.ResumableSub {
public ResumableSub_Play(com.syverel.rsplay.b4xmainpage parent,String _categoryid,int _stationid) {
this.parent = parent;
this._categoryid = _categoryid;
this._stationid = _stationid;
}
com.syverel.rsplay.b4xmainpage parent;
String _categoryid;
int _stationid;
String _downloadcategoriesmessage = "";
String _downloadstationsmessage = "";
int _previousplayerstate = 0;
String _getnextmessage = "";
String _subscriptioncheckmessage = "";
anywheresoftware.b4a.objects.collections.List _list = null;
anywheresoftware.b4a.objects.collections.List _list2 = null;
_trackdata _td = null;
BA.IterableList trackGroup;
int trackCount;
int trackIndex;

@Override
public void resume(BA ba, Object[] result) throws Exception{
    while (true) {
        switch (state) {
case -1:
return;

case 0:
this.state = 1;
parent.traceLog("Play station "+BA.NumberToString(_stationid));
break;

case 1:
this.state = 4;
// When not signed in, the settings are shown and the call ends, so Play has to be called again
// afterwards.
if (!parent._issignedin()) {
this.state = 3;
}
break;

case 3:
this.state = 4;
parent.showSettings();
return;

case 4:
this.state = 15;
// If either map is empty, both categories and stations are downloaded before anything plays.
if (parent.categories._getsize()==0 || parent.stations._getsize()==0) {
this.state = 6;
}
break;

case 6:
this.state = 7;
parent.showLoading("Categories update...");
Common.WaitFor("complete", ba, this, parent.downloadCategories());
this.state = 100;
return;

case 7:
this.state = 10;
if (_downloadcategoriesmessage.equals("") == false) {
this.state = 9;
}
break;

case 9:
this.state = 10;
parent.showMessage(_downloadcategoriesmessage);
return;

case 10:
this.state = 11;
parent.showLoading("Stations update...");
Common.WaitFor("complete", ba, this, parent.downloadStations());
this.state = 101;
return;

case 11:
this.state = 14;
if (_downloadstationsmessage.equals("") == false) {
this.state = 13;
}
break;

case 13:
this.state = 14;
parent.showMessage(_downloadstationsmessage);
return;

case 14:
this.state = 15;
// The download time is stored only after both downloads returned no message, because any message
// ends the call earlier.
parent.lastDownloadDateTime = DateTime.getNow();
parent.keyValueStore._put("LastDownloadDataDateTime",parent.lastDownloadDateTime);
parent.showPlayer();
break;

case 15:
this.state = 16;
// The state from before loading is kept so that every error path leaving the loading state can put
// it back.
_previousplayerstate = parent.playerState;
parent.playerState = parent._player_state_loading;
break;

case 16:
this.state = 19;
if (parent.currentStationId!=_stationid) {
this.state = 18;
}
break;

case 18:
this.state = 19;
parent._playerimage.SetBitmap((Bitmap)(Common.Null));
break;

case 19:
this.state = 20;
parent.refreshPlayerView();
break;

case 20:
//without stored track data for the station the next track is requested first
this.state = 51;
if (!parent.keyValueStore._containskey("StationTracks"+BA.NumberToString(_stationid)+"_Data")) {
this.state = 22;
}
break;

case 22:
this.state = 23;
break;

case 23:
this.state = 28;
// The flag is true only when the requested station differs from the current one.
if (_stationid!=parent.currentStationId) {
this.state = 25;
}else {
this.state = 27;
}
break;

case 25:
this.state = 28;
Common.WaitFor("complete", ba, this, parent.getNextTrack(_stationid,true));
this.state = 102;
return;

case 27:
this.state = 28;
Common.WaitFor("complete", ba, this, parent.getNextTrack(_stationid,false));
this.state = 103;
return;

case 28:
this.state = 31;
if (parent._updateplayability()) {
this.state = 30;
}
break;

case 30:
this.state = 31;
parent.stopPlaying();
parent.showMessage(parent.accountData.Message);
return;

case 31:
this.state = 34;
// A fetch message is shown only while still loading, and otherwise it is dropped.
if (_getnextmessage.equals("")==false && parent.playerState==parent._player_state_loading) {
this.state = 33;
}
break;

case 33:
this.state = 34;
parent.playerState = _previousplayerstate;
parent.showMessage(_getnextmessage);
return;

case 34:
this.state = 37;
// If the player state changed while the next track was fetched, the call stops here without
// clearing the lists or switching the station.
if (parent.playerState!=parent._player_state_loading) {
this.state = 36;
}
break;

case 36:
this.state = 37;
return;

case 37:
this.state = 38;
parent.currentPlayMode = parent._play_mode_manually;
parent.cachedTrackIds.Clear();
parent.downloadQueue.Clear();
parent.stationTracks.Clear();
break;

case 38:
this.state = 41;
if (_categoryid.equals(BA.NumberToString(parent.currentCategoryId))==false) {
this.state = 40;
}
break;

case 40:
this.state = 41;
// The category ID arrives as text, so "12" becomes 12, and text that is not a number throws here.
parent.currentCategoryId = (int) Double.parseDouble(_categoryid);
parent.keyValueStore._put("CurrentCategoryID",parent.currentCategoryId);
break;

case 41:
this.state = 44;
if (_stationid!=parent.currentStationId) {
this.state = 43;
}
break;

case 43:
this.state = 44;
parent.currentStationId = _stationid;
parent.keyValueStore._put("CurrentStationID",parent.currentStationId);
break;

case 44:
this.state = 47;
if (parent.primaryPlayer._isplaying()) {
this.state = 46;
}
break;

case 46:
this.state = 47;
parent.primaryPlayer._fadeoutandstop(2000);
break;

case 47:
this.state = 50;
if (parent.secondaryPlayer._isplaying()) {
this.state = 49;
}
break;

case 49:
this.state = 50;
parent.secondaryPlayer._fadeoutandstop(2000);
break;

case 50:
this.state = 51;
// This path ends here, so when no track data was stored, the offline and reload steps below are
// never reached.
parent._playnext();
return;

case 51:
this.state = 61;
// An error here gets one subscription check, and playback is stopped only if the error is still
// there after it.
if (parent._updateplayability()) {
this.state = 53;
}
break;

case 53:
this.state = 54;
Common.WaitFor("complete", ba, this, parent.subscriptionCheck());
this.state = 104;
return;

case 54:
this.state = 57;
if (parent._updateplayability()) {
this.state = 56;
}
break;

case 56:
this.state = 57;
parent.stopPlaying();
parent.showMessage(parent.accountData.Message);
return;

case 57:
this.state = 60;
if (_subscriptioncheckmessage.equals("")==false && parent.playerState==parent._player_state_loading) {
this.state = 59;
}
break;

case 59:
this.state = 60;
parent.playerState = _previousplayerstate;
parent.showMessage(_subscriptioncheckmessage);
return;

case 60:
this.state = 61;
break;

case 61:
//offline: play only from tracks that are already in the cache
this.state = 83;
if (!parent.serverData.IsAvailable) {
this.state = 63;
}
break;

case 63:
this.state = 64;
_list = new anywheresoftware.b4a.objects.collections.List();
_list.Initialize();
// When nothing is stored, the empty list is used, the loop finds no tracks, and the
// not-enough-tracks error follows.
_list = (anywheresoftware.b4a.objects.collections.List) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List) parent.keyValueStore._getdefault("StationTracks"+BA.NumberToString(_stationid)+"_Data",_list.getObject()));
_list2 = new anywheresoftware.b4a.objects.collections.List();
_list2.Initialize();
break;

case 64:
this.state = 75;
trackGroup = _list;
trackIndex = 0;
trackCount = _list.getSize();
this.state = 105;
break;

case 105:
this.state = 75;
if (trackIndex < trackCount) {
this.state = 66;
_td = (_trackdata)(trackGroup.Get(trackIndex));
}
break;

case 66:
this.state = 67;
break;

case 67:
this.state = 74;
if (File.Exists(parent.cacheDir,BA.NumberToString(_td.CatalogID))) {
this.state = 69;
}
break;

case 69:
this.state = 70;
_list2.Add(_td.CatalogID);
break;

case 70:
this.state = 73;
// Ten cached tracks are required for offline play, and the scan stops at the tenth, so a long list
// is not checked to the end.
if (_list2.getSize()==10) {
this.state = 72;
}
break;

case 72:
//enough cached tracks found, leave the loop
this.state = 75;
break;

case 73:
this.state = 74;
break;

case 74:
this.state = 106;
break;

case 106:
this.state = 105;
trackIndex++;
break;

case 75:
this.state = 82;
if (_list2.getSize()<10) {
this.state = 77;
}
break;

case 77:
this.state = 78;
break;

case 78:
this.state = 81;
if (parent.playerState==parent._player_state_loading) {
this.state = 80;
}
break;

case 80:
this.state = 81;
parent.playerState = _previousplayerstate;
break;

case 81:
this.state = 82;
parent.showMessage("Connection error. There are not enough tracks in the cache for offline playback");
return;

case 82:
this.state = 83;
// The whole stored list becomes the station tracks, not only the cached IDs collected in the loop.
// The loop only proves that at least ten of them are on disk.
parent.stationTracks = _list;
break;

case 83:
this.state = 86;
// An empty track list or a different station means the list and its saved play index are reloaded
// from the store, with the index falling back to -1 when none was saved.
if (parent.stationTracks.getSize()==0 || _stationid!=parent.currentStationId) {
this.state = 85;
}
break;

case 85:
this.state = 86;
parent.stationTracks = (anywheresoftware.b4a.objects.collections.List) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List) parent.keyValueStore._get("StationTracks"+BA.NumberToString(_stationid)+"_Data"));
parent.playIndex = (int) (BA.ObjectToNumber(parent.keyValueStore._getdefault("StationTracks"+BA.NumberToString(_stationid)+"_PlayIndex",-1)));
break;

case 86:
this.state = 89;
if (parent.primaryPlayer._isplaying()) {
this.state = 88;
}
break;

case 88:
this.state = 89;
parent.primaryPlayer._fadeoutandstop(2000);
break;

case 89:
this.state = 92;
if (parent.secondaryPlayer._isplaying()) {
this.state = 91;
}
break;

case 91:
this.state = 92;
parent.secondaryPlayer._fadeoutandstop(2000);
break;

case 92:
this.state = 93;
parent.currentPlayMode = parent._play_mode_manually;
break;

case 93:
this.state = 96;
if (_categoryid.equals(BA.NumberToString(parent.currentCategoryId))==false) {
this.state = 95;
}
break;

case 95:
this.state = 96;
parent.currentCategoryId = (int) Double.parseDouble(_categoryid);
parent.keyValueStore._put("CurrentCategoryID",parent.currentCategoryId);
break;

case 96:
this.state = 99;
if (_stationid!=parent.currentStationId) {
this.state = 98;
}
break;

case 98:
this.state = 99;
// Here the queue and cache history are cleared only when the station changes, while the earlier
// path always clears them along with the track list.
parent.downloadQueue.Clear();
parent.cachedTrackIds.Clear();
parent.currentStationId = _stationid;
parent.keyValueStore._put("CurrentStationID",parent.currentStationId);
break;

case 99:
this.state = -1;
parent._loadnext(_stationid);
break;

// Results of awaited calls arrive in these states, which store the message and jump back to the
// check that follows the call.
case 100:
this.state = 7;
_downloadcategoriesmessage = (String) result[0];
break;

case 101:
this.state = 11;
_downloadstationsmessage = (String) result[0];
break;

case 102:
this.state = 28;
_getnextmessage = (String) result[0];
break;

case 103:
this.state = 28;
_getnextmessage = (String) result[0];
break;

case 104:
this.state = 54;
_subscriptioncheckmessage = (String) result[0];
break;

default:
break;
}
    }
}
}

    public void _playersuppressbutton_click() throws Exception {
        new ResumableSub_PlayerSuppressButton_Click(this).resume(this.ba, null);

    }

    /**
     * Asks to remove the current track from the playlist. If confirmed, it records the suppression
     * locally and then reports it to the server.
     */
    public static class ResumableSub_PlayerSuppressButton_Click extends BA.ResumableSub {
        B4XViewWrapper _button = null;
        int _result = 0;
        String _url = "";
        httpjob _j = null;
        b4xmainpage parent;

        public ResumableSub_PlayerSuppressButton_Click(b4xmainpage parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
                        this.state = 1;
                        _button = (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(),
                                Common.Sender(ba));
                        parent._pressedstyle(_button);
                        // The button stays disabled until the user answers No or the server call
                        // finishes. This blocks a second tap from opening another dialog or
                        // sending a duplicate request.
                        _button.setEnabled(false);
                        B4XViewWrapper.XUI.Msgbox2Async(ba, BA.ObjectToCharSequence("Remove track from playlist?"),
                                BA.ObjectToCharSequence(parent.appName), "Yes", "", "No",
                                (CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(
                                        new CanvasWrapper.BitmapWrapper(), (Bitmap) Common.Null));
                        Common.WaitFor("msgbox_result", ba, this, null);
                        this.state = 11;
                        return;

                    case 11:
                        this.state = 1;
                        _result = (Integer) result[0];
                        break;

                    case 1:
                        // Only the -2 response cancels. Any other result goes on to suppress the
                        // track.
                        this.state = 4;
                        // -2 is the negative ("No") dialog response
                        if (_result == -2) {
                            this.state = 3;
                        }
                        break;

                    case 3:
                        this.state = 4;
                        _button.setEnabled(true);
                        return;

                    case 4:
                        this.state = 7;
                        // Playback is stopped first, so the track being removed does not keep
                        // playing.
                        if (parent.playerState == parent._player_state_playing) {
                            this.state = 6;
                        }
                        break;

                    case 6:
                        this.state = 7;
                        parent._play(BA.NumberToString(parent.currentCategoryId), parent.currentStationId);
                        break;

                    case 7:
                        this.state = 10;
                        // An ID already in the list is not added again. In that case the store,
                        // download queue and playlist are left untouched.
                        if (parent.suppressedTracks.IndexOf(Integer.valueOf(parent.currentTrack.CatalogID)) == -1) {
                            this.state = 9;
                        }
                        break;

                    case 9:
                        this.state = 10;
                        parent.suppressedTracks.Add(parent.currentTrack.CatalogID);
                        parent.keyValueStore._put("TracksSuppressedList", parent.suppressedTracks.getObject());
                        // Queued downloads may include the suppressed track, so the queue is
                        // emptied before the playlist is reloaded.
                        parent.downloadQueue.Clear();
                        parent.scheduleNextDownload(1000L);
                        break;

                    case 10:
                        this.state = -1;
                        parent.traceLog("Track suppression " + BA.NumberToString(parent.currentTrack.CatalogID));
                        // The server is told in every confirmed case, even when the ID was already
                        // in the local list. Example path: host +
                        // "/api-01/trackSuppress.cfm/cust_iid.<DeviceID>/sound_iid.<CatalogID>/did.<DeviceID>/tok.<Token>".
                        _url = parent._host_name + "/api-01/trackSuppress.cfm/cust_iid." + parent.accountData.DeviceID
                                + "/sound_iid." + BA.NumberToString(parent.currentTrack.CatalogID)
                                + "/did." + parent.accountData.DeviceID + "/tok." + parent.accountData.Token;
                        _j = new httpjob();
                        _j._initialize(ba, "", parent);
                        _j._download(_url);
                        // These headers go on the request that _download created, so they must be
                        // set after that call.
                        _j._getrequest().SetHeader("User-Agent", parent.userAgent);
                        _j._getrequest().SetHeader("TTLParam", parent.ttlParam);
                        Common.WaitFor("jobdone", ba, this, _j);
                        this.state = 12;
                        return;

                    case 12:
                        this.state = -1;
                        _j = (httpjob) result[0];
                        _j._release();
                        // The server's reply is not checked. The job is released and the button
                        // re-enabled whatever the outcome.
                        _button.setEnabled(true);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    public void _playnext() throws Exception {
        new ResumableSub_PlayNext(this).resume(this.ba, null);

    }

    /**
     * Starts nextTrack on the player that is not active. A cached file is used when one exists;
     * otherwise the track is streamed. The ads and player timers are then made sure to be running.
     */
    public static class ResumableSub_PlayNext extends BA.ResumableSub {
        String _url = "";
        b4xmainpage parent;

        public ResumableSub_PlayNext(b4xmainpage parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
                        this.state = 1;
                        parent._messagelabel.setText(BA.ObjectToCharSequence("Loading track..."));
                        break;

                    case 1:
                        this.state = 18;
                        // Play from the cache when the track has been downloaded, else stream it
                        if (File.Exists(parent.cacheDir, BA.NumberToString(parent.nextTrack.CatalogID))) {
                            this.state = 3;
                        } else {
                            this.state = 11;
                        }
                        break;

                    case 3:
                        this.state = 4;
                        parent.traceLog("Load music file " + BA.NumberToString(parent.nextTrack.CatalogID));
                        parent.nextTrack.IsCacheMode = true;
                        // Waits 1000 ms before opening a cached file. The stream path has no such
                        // wait.
                        Common.Sleep(ba, this, 1000);
                        this.state = 25;
                        return;

                    case 25:
                        this.state = 4;
                        break;

                    case 4:
                        this.state = 9;
                        // The file and stream branches both choose the player by the same test, so
                        // the track always lands on the inactive one.
                        if (parent.activePlayer == 1) {
                            this.state = 6;
                        } else {
                            this.state = 8;
                        }
                        break;

                    case 6:
                        this.state = 9;
                        parent.secondaryPlayer._loadfile(parent.cacheDir,
                                BA.NumberToString(parent.nextTrack.CatalogID),
                                (int) parent._calculateoutputlevel(parent.nextTrack.Volume, parent.nextTrack.Gain));
                        break;

                    case 8:
                        this.state = 9;
                        parent.primaryPlayer._loadfile(parent.cacheDir,
                                BA.NumberToString(parent.nextTrack.CatalogID),
                                (int) parent._calculateoutputlevel(parent.nextTrack.Volume, parent.nextTrack.Gain));
                        break;

                    case 9:
                        this.state = 18;
                        break;

                    case 11:
                        this.state = 12;
                        // The stream URL is the host name plus the track's relative Url, passed
                        // through _buildstreamurl.
                        _url = parent._buildstreamurl(parent._host_name + parent.nextTrack.Url);
                        parent.traceLog("Load music stream " + _url);
                        break;

                    case 12:
                        this.state = 17;
                        if (parent.activePlayer == 1) {
                            this.state = 14;
                        } else {
                            this.state = 16;
                        }
                        break;

                    case 14:
                        this.state = 17;
                        parent.secondaryPlayer._loadstream(_url,
                                (int) parent._calculateoutputlevel(parent.nextTrack.Volume, parent.nextTrack.Gain));
                        break;

                    case 16:
                        this.state = 17;
                        parent.primaryPlayer._loadstream(_url,
                                (int) parent._calculateoutputlevel(parent.nextTrack.Volume, parent.nextTrack.Gain));
                        break;

                    case 17:
                        this.state = 18;
                        break;

                    case 18:
                        this.state = 21;
                        // Each timer is enabled only when it is off. This way a timer that is
                        // already running is not set again.
                        if (!parent.adsTimer.getEnabled()) {
                            this.state = 20;
                        }
                        break;

                    case 20:
                        this.state = 21;
                        parent.adsTimer.setEnabled(true);
                        break;

                    case 21:
                        this.state = 24;
                        if (!parent.scanTimer.getEnabled()) {
                            this.state = 23;
                        }
                        break;

                    case 23:
                        this.state = 24;
                        parent.scanTimer.setEnabled(true);
                        break;

                    case 24:
                        this.state = -1;
                        parent.traceLog("AdsTimer=" + BA.ObjectToString(parent.adsTimer.getEnabled()));
                        parent.traceLog("ScanTimer=" + BA.ObjectToString(parent.scanTimer.getEnabled()));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    public void _pressedstyle(B4XViewWrapper _view) throws Exception {
        new ResumableSub_PressedStyle(this, _view).resume(this.ba, null);

    }

    /**
     * Briefly highlights a pressed view. The view shows the accent colour for 500 ms and then goes
     * back to transparent. Callers are not held up by the wait.
     */
    public static class ResumableSub_PressedStyle extends BA.ResumableSub {
        b4xmainpage parent;
        B4XViewWrapper _view;

        public ResumableSub_PressedStyle(b4xmainpage parent, B4XViewWrapper _view) {
            this.parent = parent;
            this._view = _view;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
                        this.state = -1;
                        _view.setColor(parent.accentColor);
                        // The sub returns here, so the click handler goes on while the highlight
                        // is showing.
                        Common.Sleep(ba, this, 500);
                        this.state = 1;
                        return;

                    case 1:
                        this.state = -1;
                        // Transparent
                        _view.setColor(0);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    public void _rightbutton_click() throws Exception {
        new ResumableSub_RightButton_Click(this).resume(this.ba, null);

    }

    /**
     * Switches between the player and settings views.
     */
    public static class ResumableSub_RightButton_Click extends BA.ResumableSub {
        int _result = 0;
        b4xmainpage parent;

        public ResumableSub_RightButton_Click(b4xmainpage parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
                        this.state = 1;
                        parent._pressedstyle((B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(),
                                Common.Sender(ba)));
                        break;

                    case 1:
                        this.state = 14;
                        // switchObjectToInt gives 0 for the player view, 1 for settings and -1 for
                        // anything else. Any other view value falls through to showing the player.
                        switch (BA.switchObjectToInt(parent.currentView, parent._view_player, parent._view_settings)) {
                            case 0:
                                this.state = 3;
                                break;
                            case 1:
                                this.state = 5;
                                break;
                            default:
                                this.state = 13;
                                break;
                        }
                        break;

                    case 3:
                        this.state = 14;
                        parent.showSettings();
                        break;

                    case 5:
                        this.state = 6;
                        break;

                    case 6:
                        this.state = 11;
                        // From settings, the player opens only for a signed-in account. Otherwise
                        // a notice is shown and the settings view stays.
                        if (parent._issignedin()) {
                            this.state = 8;
                        } else {
                            this.state = 10;
                        }
                        break;

                    case 8:
                        this.state = 11;
                        parent.showPlayer();
                        break;

                    case 10:
                        this.state = 11;
                        B4XViewWrapper.XUI.Msgbox2Async(ba, BA.ObjectToCharSequence("Please sign in"),
                                BA.ObjectToCharSequence(parent.appName), "OK", "", "",
                                (CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(
                                        new CanvasWrapper.BitmapWrapper(), (Bitmap) Common.Null));
                        Common.WaitFor("msgbox_result", ba, this, null);
                        this.state = 15;
                        return;

                    case 15:
                        this.state = 11;
                        _result = (Integer) result[0];
                        break;

                    case 11:
                        this.state = 14;
                        break;

                    case 13:
                        this.state = 14;
                        parent.showPlayer();
                        break;

                    case 14:
                        this.state = -1;
                        break;

                    default:
                        break;
                }
            }
        }
    }
// Reports the player status to the server and runs the command the server answers with.
public static class ResumableSub_SendStatus extends BA.ResumableSub {
public ResumableSub_SendStatus(com.syverel.rsplay.b4xmainpage parent) {
this.parent = parent;
}
com.syverel.rsplay.b4xmainpage parent;
String _url = "";
httpjob _job = null;
String _command = "";
int _ps = 0;
String _info = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // Resumable state machine: each pass runs one state, and a return after WaitFor or Sleep
    // suspends until resume is called again with the saved state.
    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;

case 1:
this.state = 4;
if (parent.isConnected()==false) { 
this.state = 3;
}if (true) break;

case 3:
// not connected: end without sending
this.state = 4;
// This return skips state 45, so the connection status is not updated; the next send is still
// scheduled.
parent.scheduleStatusSend(30000L);
return;

case 4:
this.state = 5;
_url = parent._host_name+"/rsc/module/acmestream/monitor/status/update.cfm/plver."+BA.NumberToString(parent.currentVersion)+"/did."+parent.accountData.DeviceID+"/tok."+parent.accountData.Token+"/status."+BA.NumberToString(parent.lastPlayerStatus);
_job = new httpjob();
_job._initialize(ba,"",parent);
_job._download(_url);
_job._getrequest().SetHeader("User-Agent",parent.userAgent);
_job._getrequest().SetHeader("TTLParam",parent.ttlParam);
// Allows 5000 ms for the status request.
_job._getrequest().setTimeout(5000);
Common.WaitFor("jobdone", ba, this, _job);
this.state = 46;
return;
case 46:
this.state = 5;
_job = (httpjob) result[0];
 if (true) break;

case 5:
this.state = 45;
// Any successful response marks the server available, even an empty or unknown command. Only a
// failed request marks it unavailable.
if (_job._success) { 
this.state = 7;
}else {
this.state = 44;
}if (true) break;

case 7:
this.state = 8;
// The connection time is saved only after a successful request and persists under
// "LastConnectionDateTime".
parent.serverData.ConnectionDateTime = DateTime.getNow();
parent.keyValueStore._put("LastConnectionDateTime",parent.serverData.ConnectionDateTime);
_command = _job._getstring().trim();
 if (true) break;

case 8:
this.state = 11;
if (_command.equals("") == false) { 
this.state = 10;
}if (true) break;

case 10:
this.state = 11;
parent.traceLog("Command="+_command+" ----------------"+"\r\n");
 if (true) break;

case 11:
this.state = 42;
// Matching ignores case. An empty or unrecognised command matches nothing, leaves the state at 42,
// and still marks the server available.
switch (BA.switchObjectToInt(_command.toUpperCase(),"UPDATE","REBOOT","PLAY","STOP","RESET DATA","CACHE CLEAR","INFO")) {
case 0: {
this.state = 13;
if (true) break;
}
case 1: {
this.state = 15;
if (true) break;
}
case 2: {
this.state = 17;
if (true) break;
}
case 3: {
this.state = 19;
if (true) break;
}
case 4: {
this.state = 21;
if (true) break;
}
case 5: {
this.state = 31;
if (true) break;
}
case 6: {
this.state = 41;
if (true) break;
}
}
if (true) break;

case 13:
this.state = 42;
parent.traceLog("This command is not supported in this version");
 if (true) break;

case 15:
this.state = 42;
parent.traceLog("This command is not supported in this version");
 if (true) break;

case 17:
this.state = 42;
parent._play(BA.NumberToString(parent.currentCategoryId),parent.currentStationId);
 if (true) break;

case 19:
this.state = 42;
parent.stopPlaying();
 if (true) break;

case 21:
// RESET DATA: stop playback if it runs, save the state, then resume playback
this.state = 22;
// The player state is captured before stopping, so playback resumes only if it was running when
// the command arrived.
_ps = parent.playerState;
 if (true) break;

case 22:
this.state = 25;
if (_ps!=parent._player_state_stopped) { 
this.state = 24;
}if (true) break;

case 24:
this.state = 25;
parent.stopPlaying();
// Waits 3000 ms after stopping before the state is saved.
Common.Sleep(ba,this,3000);
this.state = 47;
return;
case 47:
this.state = 25;
 if (true) break;

case 25:
this.state = 26;
parent._resetsession();
 if (true) break;

case 26:
this.state = 29;
if (_ps!=parent._player_state_stopped) { 
this.state = 28;
}if (true) break;

case 28:
this.state = 29;
Common.Sleep(ba,this,1000);
this.state = 48;
return;
case 48:
this.state = 29;
parent._play(BA.NumberToString(parent.currentCategoryId),parent.currentStationId);
if (true) break;

case 29:
this.state = 42;
 if (true) break;

case 31:
// CACHE CLEAR: stop playback if it runs, delete the cached tracks, then resume playback
this.state = 32;
_ps = parent.playerState;
 if (true) break;

case 32:
this.state = 35;
if (_ps!=parent._player_state_stopped) { 
this.state = 34;
}if (true) break;

case 34:
this.state = 35;
parent.stopPlaying();
Common.Sleep(ba,this,3000);
this.state = 49;
return;
case 49:
this.state = 35;
 if (true) break;

case 35:
this.state = 36;
parent._clearcache();
parent.traceLog("All tracks deleted");
 if (true) break;

case 36:
this.state = 39;
if (_ps!=parent._player_state_stopped) { 
this.state = 38;
}if (true) break;

case 38:
this.state = 39;
Common.Sleep(ba,this,1000);
this.state = 50;
return;
case 50:
this.state = 39;
parent._play(BA.NumberToString(parent.currentCategoryId),parent.currentStationId);
if (true) break;

case 39:
this.state = 42;
 if (true) break;

case 41:
this.state = 42;
_info = "\r\n"+"Version="+BA.NumberToString(parent.currentVersion)+"\r\n"+"TTLParam="+parent.ttlParam+"\r\n"+"FreeSpace="+BA.NumberToString(parent.getFreeSpaceMb())+"\r\n"+"Token="+parent.accountData.Token;
parent.phone = new Phone();
_info = _info+"\r\n"+"OS=Android"+"\r\n"+"SdkVersion="+BA.NumberToString(Phone.getSdkVersion())+"\r\n"+"Package="+B4AApplication.getPackageName();
parent.traceLog(_info);
 if (true) break;

case 42:
this.state = 45;
parent.serverData.IsAvailable = true;
 if (true) break;

case 44:
this.state = 45;
parent.serverData.IsAvailable = false;
 if (true) break;

// Both the success and failure paths end here. The job is released, and the next send is scheduled
// 30000 ms later.
case 45:
this.state = -1;
_job._release();
parent._connectionstatusupdate();
parent.scheduleStatusSend(30000L);
 if (true) break;
            }
        }
    }
}
// Checks whether the server answers; returns an empty string or an error message.
public static class ResumableSub_ServerCheck extends BA.ResumableSub {
public ResumableSub_ServerCheck(com.syverel.rsplay.b4xmainpage parent) {
this.parent = parent;
}
com.syverel.rsplay.b4xmainpage parent;
String _errormessage = "";
String _url = "";
httpjob _job = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
// Reached only if the state becomes -1 without passing through state 4. The caller then gets null.
Common.ReturnFromResumableSub(this, null);
return;

case 0:
this.state = 1;
_errormessage = "";
parent.traceLog("Server check...");
_url = parent._host_name+"/str/statusCheck.cfm";
_job = new httpjob();
_job._initialize(ba,"",parent);
_job._download(_url);
// Allows 2000 ms for the check.
_job._getrequest().setTimeout((int) (2000));
_job._tag = DateTime.getNow();
Common.WaitFor("jobdone", ba, this, _job);
this.state = 5;
return;
case 5:
this.state = 1;
_job = (httpjob) result[0];
// Logs the elapsed milliseconds since the request was started.
parent.traceLog("Connection time: "+BA.NumberToString((DateTime.getNow()-BA.ObjectToLongNumber(_job._tag)))+". Data processing...");
 if (true) break;

case 1:
this.state = 4;
// The caller gets a fixed message on failure. The job's own error text only goes to the log.
if (!_job._success) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
_errormessage = "Service temporarily unavailable";
parent.traceLog(_job._errormessage);
 if (true) break;

case 4:
this.state = -1;
_job._release();
// An empty string means the server answered. Otherwise the caller gets the error message.
Common.ReturnFromResumableSub(this, _errormessage);
return;
            }
        }
    }
}

    /**
     * Rebuilds the list with one row per category. Each resume call keeps running states until it
     * reaches a return, and the zero-length sleep splits the work into two calls.
     */
    public static class ResumableSub_ShowCategories extends BA.ResumableSub {
        public ResumableSub_ShowCategories(b4xmainpage parent) {
            this.parent = parent;
        }
        b4xmainpage parent;
        double _h = 0.0;
        _categorydata _category = null;
        B4XViewWrapper _panel = null;
        BA.IterableList group27;
        int index27;
        int groupLen27;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {

            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
                        state = 1;
                        // Clears busy before anything else, even when the categories view is
                        // already showing.
                        parent.busy = false;
                        // Saves the offset of the list about to be removed, before LoadLayout
                        // replaces it.
                        parent.prepareViewChange();
                        break;

                    case 1:
                        state = 4;
                        // Showing categories again while already on categories leaves previousView
                        // as it was.
                        if (parent.currentView != parent._view_categories) {
                            state = 3;
                        }
                        break;

                    case 3:
                        state = 4;
                        parent.previousView = parent.currentView;
                        parent.currentView = parent._view_categories;
                        break;

                    case 4:
                        state = 5;
                        parent._connectionstatusupdate();
                        parent.setTooltip(parent._leftbutton, "Connection check");
                        parent._headerlabel.setText(BA.ObjectToCharSequence("Categories"));
                        parent._resetitemview(parent._headerlabel);
                        parent._searchbutton.setVisible(true);
                        parent.setTooltip(parent._searchbutton, "Search stations");
                        parent._favoritesbutton.setText(BA.ObjectToCharSequence(Common.Chr(0xe5d5)));
                        parent._favoritesbutton.setVisible(true);
                        parent.setTooltip(parent._favoritesbutton, "Update stations");
                        parent._rightbutton.setText(BA.ObjectToCharSequence(Common.Chr(0xe5cd)));
                        parent._rightbutton.setVisible(true);
                        parent.setTooltip(parent._rightbutton, "Close");
                        parent.setViewVisible(parent._headerpane, true);
                        parent._mainpane.RemoveAllViews();
                        parent._mainpane.LoadLayout("listview", ba);
                        // Keep the list hidden while it is being filled
                        parent._customlistview._sv.setEnabled(false);
                        parent._customlistview._sv.setVisible(false);
                        // Transparent background
                        parent._customlistview._sv.getScrollViewInnerPanel().setColor(0);
                        parent._customlistview._asview().setTag(parent._view_categories);
                        // Item height: a fifth of the list width, at most 100dip
                        _h = Common.Min(parent._customlistview._asview().getWidth() * 0.2, Common.DipToCurrent(100));
                        break;

                    case 5:
                        state = 8;
                        // Rows follow the order _getvalues returns; every value must be a
                        // _categorydata or the cast below throws.
                        group27 = parent.categories._getvalues();
                        index27 = 0;
                        groupLen27 = group27.getSize();
                        state = 9;
                        break;

                    case 7:
                        state = 10;
                        _panel = new B4XViewWrapper();
                        // Rows start as empty panels; the category ID is stored as the row value.
                        _panel = B4XViewWrapper.XUI.CreatePanel(ba, "");
                        _panel.setHeight((int) _h);
                        parent._customlistview._add(_panel, _category.ID);
                        break;

                    case 8:
                        state = -1;
                        // Yields once so the added rows can be laid out; resume then continues at
                        // state 11, where the saved offset can apply.
                        Common.Sleep(ba, this, 0);
                        state = 11;
                        return;

                    case 9:
                        state = 8;
                        if (index27 < groupLen27) {
                            state = 7;
                            _category = (_categorydata) group27.Get(index27);
                        }
                        break;

                    case 10:
                        state = 9;
                        index27++;
                        break;

                    case 11:
                        state = -1;
                        // The category offset is always restored here, then the list is enabled,
                        // updated and only then shown.
                        parent._customlistview._sv.setScrollViewOffsetY(parent.categoriesScrollOffset);
                        parent._customlistview._sv.setEnabled(true);
                        parent._updatevisibleitems();
                        parent._customlistview._sv.setVisible(true);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    public void showStations(int _view, String _title, List _stationlist) throws Exception {
        new ResumableSub_ShowStations(this, _view, _title, _stationlist).resume(this.ba, null);

    }
/**
 * Rebuilds the list from a list of station ids for the stations, favorites or search view, with
 * the same two-call shape as the category version.
 */
public static class ResumableSub_ShowStations extends BA.ResumableSub {

    public ResumableSub_ShowStations(b4xmainpage parent,int _view,String _title,List _stationlist) {
        this.parent = parent;
        this._view = _view;
        this._title = _title;
        this._stationlist = _stationlist;
    }

    b4xmainpage parent;
    double _h = 0.0;
    String _id = "";
    int _stationid = 0;
    _stationdata _station = null;
    B4XViewWrapper _panel = null;
    int _view;
    String _title;
    List _stationlist;
    BA.IterableList group42;
    int index42;
    int groupLen42;

    @Override
    public void resume(BA ba, Object[] result) throws Exception {

        while (true) {
            switch (state) {
                case -1:
                    return;

                case 0:
                    state = 1;
                    parent.busy = false;
                    parent.prepareViewChange();
                    break;

                case 1:
                    state = 4;
                    // _view becomes currentView; re-showing the same view keeps previousView.
                    if (parent.currentView != _view) {
                        state = 3;
                    }
                    break;

                case 3:
                    state = 4;
                    parent.previousView = parent.currentView;
                    parent.currentView = _view;
                    break;

                case 4:
                    state = 5;
                    parent._headerlabel.setText(BA.ObjectToCharSequence(_title));
                    parent._resetitemview(parent._headerlabel);
                    break;

                case 5:
                    state = 12;
                    // switchObjectToInt gives 0 for the stations view, 1 for search, and anything
                    // else falls to the connection-check button.
                    switch (BA.switchObjectToInt(parent.currentView, parent._view_stations, parent._view_search)) {
                        case 0:
                            state = 7;
                            break;
                        case 1:
                            state = 9;
                            break;
                        default:
                            state = 11;
                            break;
                    }
                    break;

                case 7:
                    state = 12;
                    parent._leftbutton.setTextColor(parent.textColor);
                    parent._leftbutton.setText(BA.ObjectToCharSequence(Common.Chr(0xe317)));
                    parent.setTooltip(parent._leftbutton, "Back to categories");
                    break;

                case 9:
                    state = 12;
                    parent._leftbutton.setTextColor(parent.textColor);
                    parent._leftbutton.setText(BA.ObjectToCharSequence(Common.Chr(0xe317)));
                    parent.setTooltip(parent._leftbutton, "Back to search");
                    break;

                case 11:
                    state = 12;
                    parent._connectionstatusupdate();
                    parent.setTooltip(parent._leftbutton, "Connection check");
                    break;

                case 12:
                    state = 13;
                    parent._searchbutton.setVisible(true);
                    parent.setTooltip(parent._searchbutton, "Search stations");
                    break;

                case 13:
                    state = 18;
                    // getSize runs only in the favorites view because of the short-circuit, so
                    // favoriteIds is read only there; an empty favorites list gets the plain
                    // favorites button.
                    if (parent.currentView == parent._view_favorites && parent.favoriteIds.getSize() > 0) {
                        state = 15;
                    } else {
                        state = 17;
                    }
                    break;

                case 15:
                    state = 18;
                    parent._favoritesbutton.setText(BA.ObjectToCharSequence(Common.Chr(0xe92b)));
                    parent.setTooltip(parent._favoritesbutton, "Delete favorite stations");
                    break;

                case 17:
                    state = 18;
                    parent._favoritesbutton.setText(BA.ObjectToCharSequence(Common.Chr(0xe87e)));
                    parent.setTooltip(parent._favoritesbutton, "Favorite stations");
                    break;

                case 18:
                    state = 19;
                    parent._rightbutton.setText(BA.ObjectToCharSequence(Common.Chr(0xe5cd)));
                    parent._rightbutton.setVisible(true);
                    parent.setTooltip(parent._rightbutton, "Close");
                    parent.setViewVisible(parent._headerpane, true);
                    parent._mainpane.RemoveAllViews();
                    parent._mainpane.LoadLayout("listview", ba);
                    // Keep the list hidden while it is being filled
                    parent._customlistview._sv.setEnabled(false);
                    parent._customlistview._sv.setVisible(false);
                    // Transparent background
                    parent._customlistview._sv.getScrollViewInnerPanel().setColor(0);
                    // The tag is the stations view value even when showing favorites or search.
                    parent._customlistview._asview().setTag(parent._view_stations);
                    // Item height: a fifth of the list width, at most 100dip
                    _h = Common.Min(parent._customlistview._asview().getWidth() * 0.2, Common.DipToCurrent(100));
                    break;

                case 19:
                    state = 30;
                    group42 = _stationlist;
                    index42 = 0;
                    groupLen42 = group42.getSize();
                    state = 35;
                    break;

                case 21:
                    state = 22;
                    break;

                case 22:
                    state = 29;
                    // Ids that are not numeric after trimming are skipped without a row.
                    if (Common.IsNumber(_id.trim())) {
                        state = 24;
                    }
                    break;

                case 24:
                    state = 25;
                    // Parsed as a double then cast, so "12.7" becomes 12; values beyond the int
                    // range clamp to Integer.MAX_VALUE or MIN_VALUE.
                    _stationid = (int) Double.parseDouble(_id.trim());
                    // Ids missing from stations give null and are skipped, so the row count can be
                    // lower than the id count.
                    _station = (_stationdata) parent.stations._get(_stationid);
                    break;

                case 25:
                    state = 28;
                    if (_station != null) {
                        state = 27;
                    }
                    break;

                case 27:
                    state = 28;
                    _panel = new B4XViewWrapper();
                    _panel = B4XViewWrapper.XUI.CreatePanel(ba, "");
                    _panel.setHeight((int) _h);
                    parent._customlistview._add(_panel, _stationid);
                    break;

                case 28:
                    state = 29;
                    break;

                case 29:
                    state = 36;
                    break;

                case 30:
                    state = 31;
                    // Yields once after all rows are added; resume continues at state 37, then 31.
                    Common.Sleep(ba, this, 0);
                    state = 37;
                    return;

                case 31:
                    state = 34;
                    // Only the stations view gets its saved offset back; favorites and search keep
                    // whatever offset the new layout starts with.
                    if (parent.currentView == parent._view_stations) {
                        state = 33;
                    }
                    break;

                case 33:
                    state = 34;
                    parent._customlistview._sv.setScrollViewOffsetY(parent.stationsScrollOffset);
                    break;

                case 34:
                    state = -1;
                    parent._customlistview._sv.setEnabled(true);
                    parent._updatevisibleitems();
                    parent._customlistview._sv.setVisible(true);
                    break;

                case 35:
                    state = 30;
                    if (index42 < groupLen42) {
                        state = 21;
                        _id = BA.ObjectToString(group42.Get(index42));
                    }
                    break;

                case 36:
                    state = 35;
                    index42++;
                    break;

                case 37:
                    state = 31;
                    break;

                default:
                    break;
            }
        }

    }
}

    public void startPlaying() throws Exception {
        new ResumableSub_StartPlaying(this).resume(this.ba, null);

    }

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
                        // The copy must be taken before the reset below, or the current track
                        // would be built from an already cleared slot.
                        parent.currentTrack = (_trackdata) parent._clone(parent.nextTrack);
                        parent.nextTrack.Initialize();
                        break;

                    case 1:
                        state = 6;
                        if (parent.currentTrack.IsCacheMode) {
                            state = 3;
                        } else {
                            state = 5;
                        }
                        break;

                    case 3:
                        state = 6;
                        parent.traceLog("Play track " + BA.NumberToString(parent.currentTrack.CatalogID));
                        break;

                    case 5:
                        state = 6;
                        parent.traceLog("Play stream " + BA.NumberToString(parent.currentTrack.CatalogID));
                        break;

                    case 6:
                        state = 7;
                        parent.playerState = parent._player_state_playing;
                        parent.refreshPlayerView();
                        // Yields once so the refreshed view can be drawn. It resumes at state 28,
                        // not 7, because state is reassigned before returning.
                        Common.Sleep(ba, this, 0);
                        state = 28;
                        return;

                    case 7:
                        state = 10;
                        if (parent.currentTrack.Playtype == parent._play_type_music) {
                            state = 9;
                        }
                        break;

                    case 9:
                        state = 10;
                        // Only music tracks carry a PlaylistID line. Lines are joined with CR LF.
                        _text = _text + Common.Chr(0x0D) + Common.Chr(0x0A) + "PlaylistID=" + BA.NumberToString(parent.currentTrack.StationID);
                        break;

                    case 10:
                        state = 11;
                        _dt = DateTime.Date(DateTime.getNow()) + " " + DateTime.Time(DateTime.getNow());
                        // Example text for music, ID 42, station 3:
                        // "Playtype=..\r\nID=42\r\nPlaylistID=3\r\nDateTime=<date>
                        // <time>\r\nPlayMode=..\r\n".
                        _text = _text + Common.Chr(0x0D) + Common.Chr(0x0A) + "DateTime=" + _dt + Common.Chr(0x0D) + Common.Chr(0x0A) + "PlayMode=" + BA.NumberToString(parent.currentPlayMode) + Common.Chr(0x0D) + Common.Chr(0x0A);

                        parent.historyList.Add(_text);
                        parent.keyValueStore._put("HistoryList", parent.historyList.getObject());

                        // The play mode is recorded for this one track, then falls back to
                        // automatic for the tracks after it.
                        parent.currentPlayMode = parent._play_mode_automatically;
                        break;

                    case 11:
                        state = 22;
                        if (parent.currentTrack.Playtype == parent._play_type_music && parent.currentTrack.IsCacheMode) {
                            state = 13;
                        }
                        break;

                    case 13:
                        state = 14;
                        // Entries are stored as strings, as the cache optimization looks them up
                        // by file name.
                        _index = parent.cacheHistory.IndexOf((Object) BA.NumberToString(parent.currentTrack.CatalogID));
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
                        parent.cacheHistory.RemoveAt(_index);
                        break;

                    case 17:
                        state = 18;
                        parent.cacheHistory.InsertAt(0, BA.NumberToString(parent.currentTrack.CatalogID));
                        break;

                    case 18:
                        state = 21;
                        // One insert per call can push the size to at most 5001, so one removal of
                        // the oldest entry is enough to restore the cap.
                        if (parent.cacheHistory.getSize() > 5000) {
                            state = 20;
                        }
                        break;

                    case 20:
                        state = 21;
                        parent.cacheHistory.RemoveAt(parent.cacheHistory.getSize() - 1);
                        break;

                    case 21:
                        state = 22;
                        parent.traceLog("CacheHistorySize=" + BA.NumberToString(parent.cacheHistory.getSize()));
                        parent.keyValueStore._put("CacheHistoryList", parent.cacheHistory.getObject());
                        break;

                    case 22:
                        state = 27;
                        // A status send is scheduled only on a change into playing. Otherwise the
                        // status is just kept in step.
                        if (parent.lastPlayerStatus != parent._player_status_playing) {
                            state = 24;
                        } else {
                            state = 26;
                        }
                        break;

                    case 24:
                        state = 27;
                        parent.lastPlayerStatus = parent._player_status_playing;
                        parent.scheduleStatusSend(0L);
                        break;

                    case 26:
                        state = 27;
                        parent.lastPlayerStatus = parent._player_status_playing;
                        break;

                    case 27:
                        state = -1;
                        // Reached on every path through this sub.
                        parent.scheduleNextDownload(20000L);
                        break;

                    case 28:
                        state = 7;
                        _text = "Playtype=" + BA.NumberToString(parent.currentTrack.Playtype) + Common.Chr(0x0D) + Common.Chr(0x0A) + "ID=" + BA.NumberToString(parent.currentTrack.CatalogID);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    public Common.ResumableSubWrapper _startupdate() throws Exception {
        ResumableSub_StartUpdate rsub = new ResumableSub_StartUpdate(this);
        rsub.resume(this.ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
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
                        _updatename = parent.appName + BA.NumberToString(parent.accountData.ActualVersion);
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
                        parent._restartupdatetimer(5 * DateTime.TicksPerMinute);
                        _i = new IntentWrapper();
                        break;

                    case 4:
                        state = 9;
                        if (parent.phone.getSdkVersion() >= 24) {
                            state = 6;
                        } else {
                            state = 8;
                        }
                        break;

                    case 6:
                        state = 9;
                        _i.Initialize("android.intent.action.INSTALL_PACKAGE", BA.ObjectToString(starter._provider.GetFileUri(_updatename + _ext)));
                        // 1 = FLAG_GRANT_READ_URI_PERMISSION
                        _i.setFlags(Bit.Or(_i.getFlags(), 1));
                        break;

                    case 8:
                        state = 9;
                        // On older systems the installer is reached through a plain VIEW intent
                        // with the package MIME type.
                        _i.Initialize("android.intent.action.VIEW", "");
                        starter._provider.SetIntentFile(_i, _updatename + _ext);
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
                        parent._restartupdatetimer(5 * DateTime.TicksPerMinute);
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

    public Common.ResumableSubWrapper subscriptionCheck() throws Exception {
        ResumableSub_SubscriptionCheck rsub = new ResumableSub_SubscriptionCheck(this);
        rsub.resume(this.ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

	/**
	 * Asks the server for this device's subscription and copies the reply into accountData and
	 * serverData.
	 */
	public static class ResumableSub_SubscriptionCheck extends BA.ResumableSub {
		public ResumableSub_SubscriptionCheck(b4xmainpage parent) {
			this.parent = parent;
		}
		b4xmainpage parent;
		String _errormessage = "";
		String _url = "";
		httpjob job = null;
		String _text = "";
		iniparser _ini = null;
		String _sectionname = "";
		String _networkerrormessage = "";

		@Override
		public void resume(BA ba, Object[] result) throws Exception{
			// each case is one step; a return suspends the sub until it is resumed with the awaited result
			while (true) {
			switch (state) {
			case -1:
				anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, null);
				return;
			case 0:
				this.state = 1;
				_errormessage = "";
				parent.traceLog("Subscription check...");
				_url = parent._host_name+"/str/rsPlay.cfm/did."+parent.accountData.DeviceID+"/tok."+parent.accountData.Token;
				job = new httpjob();
				job._initialize(ba,"",parent);
				job._download(_url);
				job._getrequest().SetHeader("User-Agent",parent.userAgent);
				job._getrequest().SetHeader("TTLParam",parent.ttlParam);
				job._getrequest().setTimeout((int) (5000));
				// start time of the request, used to log the connection time
				job._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvv3 = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
				anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, job);
				this.state = 21;
				return;
			case 21:
				this.state = 1;
				job = (httpjob) result[0];
				parent.traceLog("SubscriptionCheck. Connection time: "+BA.NumberToString((anywheresoftware.b4a.keywords.Common.DateTime.getNow()-BA.ObjectToLongNumber(job._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvv3)))+". Data processing...");
				break;
			case 1:
				this.state = 20;
				// A 200 reply is parsed as settings. A 427 reply carries a status subcode. Any
				// other code, or a failed request, counts as the server being unreachable.
				switch (BA.switchObjectToInt(job._response.getStatusCode(),(int) (200),(int) (427))) {
				case 0:
					this.state = 3;
					break;
				case 1:
					this.state = 5;
					break;
				default:
					this.state = 13;
					break;
				}
				break;
			case 3:
				this.state = 20;
				_text = job._getstring();
				_ini = new iniparser();
				_ini._initialize(ba,_text);
				_sectionname = "RSPlay";
				// Trace logging is on only when the value is exactly "1". It is off when the key
				// is missing.
				parent.accountData.IsTraceLog = (_ini._getvalue(_sectionname,"TraceLog",BA.NumberToString(0)).equals(BA.NumberToString(1)));
				// The value is parsed as a double and then truncated, so "7.9" gives 7. A
				// non-numeric value throws NumberFormatException.
				parent.accountData.VolumeAds = (int) (Double.parseDouble(_ini._getvalue(_sectionname,"VolumeAds",BA.NumberToString(10))));
				// DateParse reads the global DateTime date format. That is why TraceLog restores
				// the format after changing it.
				parent.accountData.SubscriptionEndDate = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(_ini._getvalue(_sectionname,"EndDate","1/1/2023"));
				// Any value other than "0" enables the settings. A missing key leaves them
				// disabled.
				parent.accountData.AppSettingsEnabled = !(_ini._getvalue(_sectionname,"AppSettingsEnabled",BA.NumberToString(0)).equals(BA.NumberToString(0)));
				parent.accountData.ActualVersion = (int) (Double.parseDouble(_ini._getvalue(_sectionname,"RSPLAYAndroidVersion",BA.NumberToString(0))));
				// A successful check clears any earlier play block and message.
				parent.accountData.IsPlayDisabled = anywheresoftware.b4a.keywords.Common.False;
				parent.accountData.Message = "";
				parent.serverData.IsAvailable = anywheresoftware.b4a.keywords.Common.True;
				parent.serverData.ConnectionDateTime = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
				break;
			case 5:
				this.state = 6;
				parent.accountData.Message = parent.getStatusDescription(job);
				break;
			case 6:
				this.state = 11;
				// Subcodes 500, 501, 502 and 504 mark the server unavailable. Any other subcode
				// means the server answered but playback is disabled.
				switch (BA.switchObjectToInt(parent.getStatusSubcode(job),(int) (500),(int) (501),(int) (502),(int) (504))) {
				case 0:
				case 1:
				case 2:
				case 3:
					this.state = 8;
					break;
				default:
					this.state = 10;
					break;
				}
				break;
			case 8:
				this.state = 11;
				parent.serverData.IsAvailable = anywheresoftware.b4a.keywords.Common.False;
				break;
			case 10:
				this.state = 11;
				parent.serverData.IsAvailable = anywheresoftware.b4a.keywords.Common.True;
				parent.accountData.IsPlayDisabled = anywheresoftware.b4a.keywords.Common.True;
				break;
			case 11:
				this.state = 20;
				parent.serverData.ConnectionDateTime = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
				// On a 427 reply the job's own error text becomes the result.
				_errormessage = job._errormessage;
				break;
			case 13:
				this.state = 14;
				parent.serverData.IsAvailable = anywheresoftware.b4a.keywords.Common.False;
				// The network check returns an empty string when the device has a connection. So a
				// non-empty result means the device is offline, not the server.
				anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent.checkNetwork());
				this.state = 22;
				return;
			case 22:
				this.state = 14;
				_networkerrormessage = (String) result[0];
				break;
			case 14:
				this.state = 19;
				if ((_networkerrormessage.equals("")) == false) {
					this.state = 16;
				}
				else {
					this.state = 18;
				}
				break;
			case 16:
				this.state = 19;
				_errormessage = "No connection";
				break;
			case 18:
				this.state = 19;
				_errormessage = "Service temporarily unavailable";
				break;
			case 19:
				this.state = 20;
				break;
			case 20:
				this.state = -1;
				// Every branch ends here, so the job is always released and the status is always
				// saved.
				job._release();
				parent._connectionstatusupdate();
				parent.saveSubscriptionData();
				parent.traceLog(_errormessage);
				// Returns "" after a 200 reply and a message for every other outcome.
				anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, _errormessage);
				return;
			}
			}
		}
	}

    public void traceLog(String _message) throws Exception {
        new ResumableSub_TraceLog(this, _message).resume(this.ba, null);

    }

	/**
	 * Appends one timestamped entry to the trace log and persists the list.
	 */
	public static class ResumableSub_TraceLog extends BA.ResumableSub {
		public ResumableSub_TraceLog(b4xmainpage parent,String _message) {
			this.parent = parent;
			this._message = _message;
		}
		b4xmainpage parent;
		String _message;
		String _dateformat = "";

		@Override
		public void resume(BA ba, Object[] result) throws Exception{
			while (true) {
			switch (state) {
				case -1:
					return;
				case 0:
					state = 1;
					break;
				case 1:
					state = 4;
					// Blank messages are dropped, so an empty result from SubscriptionCheck adds
					// nothing.
					if (parent.isTraceEnabled()==anywheresoftware.b4a.keywords.Common.False || (_message.trim()).equals("")) {
						state = 3;
					}
					break;
				case 3:
					state = 4;
					return;
				case 4:
					state = 5;
					_dateformat = anywheresoftware.b4a.keywords.Common.DateTime.getDateFormat();
					// The date format is process-wide, so it is saved and restored around this
					// entry. A line looks like "C MM/dd/yyyy HH:mm:ss --- message".
					anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("MM/dd/yyyy HH:mm:ss");
					// Any "error" wording becomes "problem" in all three casings before the entry
					// is stored.
					parent.traceLogList.Add("C "+anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow())+" --- "+_message.replace("error","problem").replace("Error","Problem").replace("ERROR","PROBLEM"));
					anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat(_dateformat);
					break;
				case 5:
					state = 8;
					// keep at most 1000 entries
					if (parent.traceLogList.getSize()>1000) {
						state = 7;
					}
					break;
				case 7:
					state = 8;
					parent.traceLogList.RemoveAt((int) (0));
					break;
				case 8:
					state = -1;
					// Sleep(0) yields first, so the list is persisted after the caller's current
					// step finishes.
					anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (0));
					this.state = 9;
					return;
				case 9:
					this.state = -1;
					parent.keyValueStore._put("TracelogList",parent.traceLogList.getObject());
					break;
				}
			}
		}
	}

    public void _tracelogtimer_tick() throws Exception {
        new ResumableSub_TracelogTimer_Tick(this).resume(this.ba, null);

    }

	/**
	 * Uploads the oldest trace entries when tracing is on, no upload is running and the server is
	 * available.
	 */
	public static class ResumableSub_TracelogTimer_Tick extends BA.ResumableSub {
		public ResumableSub_TracelogTimer_Tick(b4xmainpage parent) {
			this.parent = parent;
		}
		b4xmainpage parent;
		int limit16;
		int limit30;
		int step16;
		int step30;
		int _count = 0;
		String _text = "";
		int _i = 0;
		String _url = "";
		httpjob job = null;

		@Override
		public void resume(BA ba, Object[] result) throws Exception{
			while (true) {
			switch (state) {
				case -1:
					return;
				case 0:
					state = 1;
					break;
				case 1:
					state = 4;
					if (anywheresoftware.b4a.keywords.Common.Not(parent.accountData.IsTraceLog)) {
						state = 3;
					}
					break;
				case 3:
					state = 4;
					return;
				case 4:
					state = 7;
					// an upload is already in progress
					if (parent.isTraceUploading) {
						state = 6;
					}
					break;
				case 6:
					state = 7;
					return;
				case 7:
					state = 10;
					if (anywheresoftware.b4a.keywords.Common.Not(parent.serverData.IsAvailable)) {
						state = 9;
					}
					break;
				case 9:
					state = 10;
					return;
				case 10:
					state = 13;
					// Uploads wait until at least 10 entries exist.
					if (parent.traceLogList.getSize()<10) {
						state = 12;
					}
					break;
				case 12:
					state = 13;
					return;
				case 13:
					state = 14;
					parent.isTraceUploading = anywheresoftware.b4a.keywords.Common.True;
					// At most 100 entries go per upload. With 250 entries, 100 are sent and 150
					// remain for later ticks.
					_count = (int) (anywheresoftware.b4a.keywords.Common.Min(100,parent.traceLogList.getSize()));
					_text = "";
					break;
				case 14:
					// for i = 1 to count: append the first entries
					state = 17;
					this.step16 = 1;
					limit16 = _count;
					_i = (int) (1);
					state = 28;
					break;
				case 28:
					state = 17;
					if (step16 > 0 && _i <= limit16 || step16 < 0 && _i >= limit16) {
						state = 16;
					}
					break;
				case 29:
					state = 28;
					_i = _i + 0 + this.step16;
					break;
				case 16:
					state = 29;
					_text = _text+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(13))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(10))+BA.ObjectToString(parent.traceLogList.Get((int) (_i-1)));
					break;
				case 17:
					state = 18;
					_text = _text+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(13))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(10))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(13))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(10));
					// The body is form-encoded without escaping, so a '&' inside an entry would
					// split the traceData field.
					_text = _text.replace("$","").replace("&","");
					_text = ("did="+parent.accountData.DeviceID+"&traceData="+_text);
					_url = parent._host_name+"/rsc/module/syverel/trace/log_data.cfm";
					job = new httpjob();
					job._initialize(ba,"",parent);
					job._poststring(_url,_text);
					job._getrequest().SetHeader("User-Agent",parent.userAgent);
					job._getrequest().SetHeader("TTLParam",parent.ttlParam);
					anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, job);
					this.state = 30;
					return;
				case 30:
					this.state = 18;
					job = (httpjob) result[0];
					break;
				case 18:
					this.state = 27;
					if (job._success) {
						state = 20;
					}
					else {
						state = 26;
					}
					break;
				case 20:
					this.state = 21;
					break;
				case 21:
					// for i = 1 to count: drop the entries that were sent
					this.state = 24;
					this.step30 = 1;
					limit30 = _count;
					_i = (int) (1);
					this.state = 31;
					break;
				case 31:
					this.state = 24;
					if (step30 > 0 && _i <= limit30 || step30 < 0 && _i >= limit30) {
						this.state = 23;
					}
					break;
				case 32:
					this.state = 31;
					_i = _i + 0 + this.step30;
					break;
				case 23:
					this.state = 32;
					// New entries are appended at the end, so removing index 0 count times drops
					// the entries that were sent.
					parent.traceLogList.RemoveAt((int) (0));
					break;
				case 24:
					this.state = 27;
					parent.keyValueStore._put("TracelogList",parent.traceLogList.getObject());
					break;
				case 26:
					this.state = 27;
					// On failure nothing is removed, and the same entries are sent again on a
					// later tick.
					parent.traceLog("Tracelog: "+BA.NumberToString(job._response.getStatusCode())+" "+job._errormessage);
					break;
				case 27:
					this.state = -1;
					job._release();
					// The flag is cleared after both success and failure, so the next tick can
					// upload again.
					parent.isTraceUploading = anywheresoftware.b4a.keywords.Common.False;
					break;
				}
			}
		}
	}

	/**
	 * Starts an update and reports any error. The update button is then hidden and the message
	 * label is shown.
	 */
	public static class ResumableSub_UpdateButton_Click extends BA.ResumableSub {
		public ResumableSub_UpdateButton_Click(b4xmainpage parent) {
			this.parent = parent;
		}
		b4xmainpage parent;
		String _errormessage = "";

		@Override
		public void resume(BA ba, Object[] result) throws Exception{
			while (true) {
			switch (state) {
				case -1:
					return;
				case 0:
					state = 1;
					anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent._startupdate());
					this.state = 5;
					return;
				case 5:
					this.state = 1;
					_errormessage = (String) result[0];
					break;
				case 1:
					this.state = 4;
					// StartUpdate returns only when the installer was not started. Its text is
					// shown to the user.
					if ((_errormessage.equals("")) == false) {
						state = 3;
					}
					break;
				case 3:
					this.state = 4;
					parent.xui.Msgbox2Async(ba, BA.ObjectToCharSequence(_errormessage), BA.ObjectToCharSequence(parent.appName), "OK", "", "",
							(CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(),
							(Bitmap) anywheresoftware.b4a.keywords.Common.Null));
					break;
				case 4:
					this.state = -1;
					// The label and button switch after both outcomes.
					parent._messagelabel.setVisible(anywheresoftware.b4a.keywords.Common.True);
					parent._updatebutton.setVisible(anywheresoftware.b4a.keywords.Common.False);
					break;
				}
			}
		}
	}
    // ---------------------------------------------------------------------------------------------
    // Page methods and event subs that the page's code calls or raises.
    // ---------------------------------------------------------------------------------------------

    /**
     * Ends playback: both players fade out, the per-second timers stop and the player view shows
     * the stopped state. Callers test playerState against _player_state_stopped right after it.
     */
    public String stopPlaying() throws Exception {
        traceLog("Stop playing");
        playerState = _player_state_stopped;
        // The next status send reports the stop; StartPlaying sets it back to playing.
        lastPlayerStatus = _player_status_stopped;
        // PlayNext starts these two; the third is the retry of _schedulenextload.
        scanTimer.setEnabled(false);
        adsTimer.setEnabled(false);
        nextTrackTimer.setEnabled(false);
        // The same fade Play and LoadNext use before a new station.
        if (primaryPlayer._isplaying()) {
            primaryPlayer._fadeoutandstop((int) (2000));
        }
        if (secondaryPlayer._isplaying()) {
            secondaryPlayer._fadeoutandstop((int) (2000));
        }
        refreshPlayerView();
        return "";
    }

    /**
     * Shows the sign-in screen (the "settings" layout) with the stored account. Signed in, the two
     * fields are locked and the auth button signs out; signed out, they are open, as the sign-out
     * in Authorization leaves them.
     */
    public String showSettings() throws Exception {
        busy = false;
        prepareViewChange();
        if (currentView != _view_settings) {
            previousView = currentView;
            currentView = _view_settings;
        }
        _connectionstatusupdate();
        setTooltip(_leftbutton, "Connection check");
        _headerlabel.setText(BA.ObjectToCharSequence("Settings"));
        _resetitemview(_headerlabel);
        _searchbutton.setVisible(false);
        // In this view FavoritesButton_Click offers "Reset settings?" and then "Clear cache?".
        _favoritesbutton.setText(BA.ObjectToCharSequence(Common.Chr((int) (0xe92b))));
        _favoritesbutton.setVisible(true);
        setTooltip(_favoritesbutton, "Reset settings");
        // RightButton_Click leads from here back to the player (signed in only).
        _rightbutton.setText(BA.ObjectToCharSequence(Common.Chr((int) (0xe5cd))));
        _rightbutton.setVisible(true);
        setTooltip(_rightbutton, "Close");
        setViewVisible(_headerpane, true);
        _mainpane.RemoveAllViews();
        _mainpane.LoadLayout("settings", ba);
        _didlabel.setTextColor(textColor);
        _toklabel.setTextColor(textColor);
        // Same field style as the search field in showSearch.
        _didtextfield.SetColorAndBorder(0, Common.DipToCurrent(1), textColor, Common.DipToCurrent(2));
        _didtextfield.setTextColor(textColor);
        _didtextfield.setText(BA.ObjectToCharSequence(accountData.DeviceID));
        _toktextfield.SetColorAndBorder(0, Common.DipToCurrent(1), textColor, Common.DipToCurrent(2));
        _toktextfield.setTextColor(textColor);
        _toktextfield.setText(BA.ObjectToCharSequence(accountData.Token));
        if (_issignedin()) {
            _didtextfield.setEnabled(false);
            _toktextfield.setEnabled(false);
            _authbutton.setText(BA.ObjectToCharSequence(Common.Chr((int) (0xe897))));
        } else {
            _didtextfield.setEnabled(true);
            _toktextfield.setEnabled(true);
            // The glyph the sign-out sets.
            _authbutton.setText(BA.ObjectToCharSequence(Common.Chr((int) (0xe899))));
        }
        enableClick(_authbutton);
        _authbutton.setTextColor(textColor);
        B4XViewWrapper _button = _authbutton;
        // Pill shape as the starter button in showMessage.
        _button.SetColorAndBorder(accentColor, 0, 0, (int) (_button.getHeight() / 2.0));
        _versionlabel.setTextColor(textColor);
        _versionlabel.setText(BA.ObjectToCharSequence(appName + " " + appVersion));
        _cachelabel.setTextColor(textColor);
        _cachelabel.setText(BA.ObjectToCharSequence("Cache " + BA.NumberToString(getDownloadSizeMb()) + " MB, free " + BA.NumberToString(getFreeSpaceMb()) + " MB"));
        return "";
    }

    /**
     * Puts the state into the player view: track labels, play and favorite glyphs, loader,
     * progress, station image, and the update button in place of the message label once an update
     * is downloaded.
     */
    public String refreshPlayerView() throws Exception {
        // The player views exist only once the player layout was loaded, and are shown only in the
        // player view; showPlayer calls this again right after loading the layout.
        if (currentView != _view_player || _playbutton.IsInitialized() == false) {
            return "";
        }
        // The header rule of showPlayer: the category name links to its stations while playing.
        if (playerState == _player_state_playing) {
            enableClick(_headerlabel);
            _headerlabel.setText(BA.ObjectToCharSequence(((_categorydata) categories._get(currentCategoryId)).Name));
        } else {
            _resetitemview(_headerlabel);
        }
        _stationnamelabel.setText(BA.ObjectToCharSequence(currentTrack.StationName));
        _artistnamelabel.setText(BA.ObjectToCharSequence(currentTrack.Artist));
        _tracknamelabel.setText(BA.ObjectToCharSequence(currentTrack.Title));
        // The glyphs of a station row's play button: pause unless stopped.
        if (playerState != _player_state_stopped) {
            _playbutton.setText(BA.ObjectToCharSequence(Common.Chr((int) (0xe034))));
        } else {
            _playbutton.setText(BA.ObjectToCharSequence(Common.Chr((int) (0xe037))));
        }
        // The glyphs of a station row's favorite button outside the favorites view.
        if (favoriteIds.IndexOf(currentStationId) > -1) {
            _playerfavoritebutton.setText(BA.ObjectToCharSequence(Common.Chr((int) (0xe87d))));
        } else {
            _playerfavoritebutton.setText(BA.ObjectToCharSequence(Common.Chr((int) (0xe87e))));
        }
        if (playerState == _player_state_loading) {
            _playerloader._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1();
        } else {
            _playerloader._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvv6();
            // GetNext and PlayNext write "Get track data..." and "Loading track..." here.
            _messagelabel.setText(BA.ObjectToCharSequence(""));
        }
        if (playerState == _player_state_playing) {
            // Play clears the image when the station changes; the station's image comes back once
            // its first track plays.
            _loadimage(_playerimage, ((_stationdata) stations._get(currentStationId)).ImagePath, stationImageDir);
        } else {
            _playerprogress._setvalue((float) (0));
        }
        // CheckUpdate swaps these two when the package is ready; a newly loaded layout shows the
        // same.
        _updatebutton.setVisible(updateState == _update_downloaded);
        _messagelabel.setVisible(updateState != _update_downloaded);
        return "";
    }

    /**
     * Stores the account record, which holds the subscription state the server replies set.
     */
    public String saveSubscriptionData() throws Exception {
        keyValueStore._put("Account", (Object) (accountData));
        return "";
    }

    /**
     * Stores the trace list now. TraceLog stores it only after a Sleep(0), so this makes an
     * AuthorizationCheck's entries safe before its result is returned. Same key as _initialize
     * loads.
     */
    public String flushTraceLog() throws Exception {
        keyValueStore._put("TracelogList", traceLogList.getObject());
        return "";
    }

    /**
     * The URL PlayNext streams a track from: host + track path, with the file type and method the
     * cache download of the same track uses (DownloadTimer_Tick).
     */
    public String _buildstreamurl(String _url) throws Exception {
        return _url + "/filetype." + BA.NumberToString(_file_type_m4a_48) + "/method.4";
    }

    /**
     * Keeps the path of a URL so the caller can put _host_name in front of it:
     * "https://www.player-service.example/media/12.m4a" gives "/media/12.m4a". A value without a
     * scheme is already a path and is returned as it is; "" stays "".
     */
    public String stripDomain(String _url) throws Exception {
        int _schemeend = _url.indexOf("://");
        if (_schemeend == -1) {
            return _url;
        }
        int _pathstart = _url.indexOf("/", _schemeend + 3);
        // Only a host, no path.
        if (_pathstart == -1) {
            return "";
        }
        return _url.substring(_pathstart);
    }

    /**
     * True when the track is neither in the cache (files are named by CatalogID), nor suppressed,
     * nor already queued for download, nor the current or next track.
     */
    public boolean needsDownload(_trackdata _track) throws Exception {
        if (File.Exists(cacheDir, BA.NumberToString(_track.CatalogID)) || suppressedTracks.IndexOf(_track.CatalogID) > -1) {
            return false;
        }
        return _istrackqueued(BA.NumberToString(_track.CatalogID), downloadQueue) == false;
    }

    /**
     * The number of body bytes the job actually received (the size of its saved body), which
     * DownloadTimer_Tick compares with the Content-Length of the reply.
     */
    public long _getdownloadedlength(httpjob _job) throws Exception {
        return _job._bodyfile == null ? 0L : new java.io.File(_job._bodyfile).length();
    }

    /**
     * Loads the next track after the delay, on the LoadNextTimer; the same way as
     * scheduleNextDownload, a new call replaces a pending one.
     */
    public String _schedulenextload(long _delayms) throws Exception {
        traceLog("Load next track in " + Common.SmartStringFormatter("", formatDuration(_delayms)));
        nextTrackTimer.setEnabled(false);
        long _interval = _delayms < 1L ? 1L : _delayms;
        nextTrackTimer.setInterval(_interval);
        nextTrackTimer.setEnabled(true);
        return "";
    }

    /**
     * Whether the device has a connected network. Without one SendStatus sends nothing and
     * AdsTimer_Tick fetches no ads.
     */
    public boolean isConnected() throws Exception {
        JavaObject _context = new JavaObject();
        _context.InitializeContext(ba);
        JavaObject _manager = _context.RunMethodJO("getSystemService", new Object[]{"connectivity"});
        Object _info = _manager.RunMethod("getActiveNetworkInfo", (Object[]) Common.Null);
        // no active network at all
        if (_info == null) {
            return false;
        }
        return BA.ObjectToBoolean(((JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _info)).RunMethod("isConnected", (Object[]) Common.Null));
    }

    /**
     * The server's known availability, which every other server job checks before its request;
     * GetTracksSuppressed asks through this.
     */
    public boolean canRequestServer() throws Exception {
        return serverData.IsAvailable;
    }

    /**
     * Trace entries are kept only while the account has tracing on, the same flag
     * TracelogTimer_Tick needs before it uploads them.
     */
    public boolean isTraceEnabled() throws Exception {
        return accountData.IsTraceLog;
    }

    /**
     * Android counts a smallest screen width of 600 dp or more as a tablet (the sw600dp resource
     * qualifier); _initialize locks other devices to portrait.
     */
    public boolean isTablet() throws Exception {
        JavaObject _context = new JavaObject();
        _context.InitializeContext(ba);
        JavaObject _configuration = ((JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _context.RunMethod("getResources", (Object[]) Common.Null))).RunMethodJO("getConfiguration", (Object[]) Common.Null);
        return BA.ObjectToNumber(_configuration.GetField("smallestScreenWidthDp")) >= 600;
    }

    /**
     * A delay in milliseconds as text for the trace log, in whole hours, minutes and seconds:
     * 21600000 gives "6 h", 90000 gives "1 min 30 s", 500 gives "500 ms".
     */
    public String formatDuration(long _ms) throws Exception {
        if (_ms < 1000L) {
            return BA.NumberToString(_ms) + " ms";
        }
        String _text = "";
        long _hours = _ms / 3600000L;
        long _minutes = (_ms % 3600000L) / 60000L;
        long _seconds = (_ms % 60000L) / 1000L;
        if (_hours > 0) {
            _text = _text + BA.NumberToString(_hours) + " h ";
        }
        if (_minutes > 0) {
            _text = _text + BA.NumberToString(_minutes) + " min ";
        }
        if (_seconds > 0) {
            _text = _text + BA.NumberToString(_seconds) + " s ";
        }
        return _text.trim();
    }

    /**
     * The tooltip shown on a long press of a header button (Android 8 and later).
     */
    public String setTooltip(B4XViewWrapper _view, String _text) throws Exception {
        if (Phone.getSdkVersion() >= 26) {
            JavaObject _jo = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _view.getObject());
            _jo.RunMethod("setTooltipText", new Object[]{BA.ObjectToCharSequence(_text)});
        }
        return "";
    }

    /**
     * Makes a view take clicks again; _resetitemview is its counterpart.
     */
    public String enableClick(B4XViewWrapper _view) throws Exception {
        _view.setEnabled(true);
        return "";
    }

    /**
     * Shows or hides a view; the loading screen hides the header pane, every other screen shows
     * it.
     */
    public String setViewVisible(B4XViewWrapper _view, boolean _visible) throws Exception {
        _view.setVisible(_visible);
        return "";
    }

    /**
     * Runs first whenever the main pane is about to be rebuilt: the list being replaced keeps its
     * scroll position, which ShowCategories and ShowStations restore.
     */
    public String prepareViewChange() throws Exception {
        if (_customlistview.IsInitialized() == false) {
            return "";
        }
        if (currentView == _view_categories) {
            categoriesScrollOffset = _customlistview._sv.getScrollViewOffsetY();
        } else if (currentView == _view_stations) {
            stationsScrollOffset = _customlistview._sv.getScrollViewOffsetY();
        }
        return "";
    }

    /**
     * Starts a settings screen from the host activity. main passes its result back as the event
     * ion_event ("onActivityResult", {resultCode, data}), which CheckPermissions waits for.
     */
    public String _startactivityforresult(IntentWrapper _i) throws Exception {
        JavaObject _jo = new JavaObject();
        _jo.InitializeContext(ba);
        _jo.RunMethod("startActivityForResult", new Object[]{_i.getObject(), 1});
        return "";
    }

    // Player events. audioplayer raises them as Player1 (primaryPlayer) and Player2
    // (secondaryPlayer). PlayNext loads into secondaryPlayer while activePlayer is 1, otherwise into
    // primaryPlayer, so activePlayer names the player that plays.

    /**
     * The track loaded into primaryPlayer is ready: it starts, the other player fades out, and
     * StartPlaying makes the track the current one. A load that finishes after a stop is not
     * started, nor the Ready of a load that a later load on the same player replaced.
     */
    public String _player1_ready() throws Exception {
        return playerReady(primaryPlayer, secondaryPlayer, 1);
    }

    public String _player2_ready() throws Exception {
        return playerReady(secondaryPlayer, primaryPlayer, 2);
    }

    public String playerReady(audioplayer _ready, audioplayer _other, int _number) throws Exception {
        if (playerState == _player_state_stopped || !_ready._isready()) {
            return "";
        }
        _ready._play();
        if (_other._isplaying()) {
            _other._fadeoutandstop((int) (2000));
        }
        activePlayer = _number;
        startPlaying();
        return "";
    }

    /**
     * Raised as the track's last seconds fade out: the next track is loaded.
     */
    public String _player1_complete() throws Exception {
        _loadnext(currentStationId);
        return "";
    }

    public String _player2_complete() throws Exception {
        _loadnext(currentStationId);
        return "";
    }

    /**
     * A load failed, timed out or playback stalled: the message goes to the trace log and the
     * next track is loaded.
     */
    public String _player1_error(String _message) throws Exception {
        traceLog("Player1 error: " + _message);
        _loadnext(currentStationId);
        return "";
    }

    public String _player2_error(String _message) throws Exception {
        traceLog("Player2 error: " + _message);
        _loadnext(currentStationId);
        return "";
    }

    /**
     * Every 250 ms while playing: the progress ring shows the played part in percent, e.g. 90 s
     * into a 180 s track gives 50.
     */
    public String _player1_timeupdate() throws Exception {
        return showProgress(primaryPlayer);
    }

    public String _player2_timeupdate() throws Exception {
        return showProgress(secondaryPlayer);
    }

    public String showProgress(audioplayer _player) throws Exception {
        if (_playerprogress.IsInitialized() && _player._getduration() > 0) {
            _playerprogress._setvalue((float) (_player._getposition() * 100.0 / _player._getduration()));
        }
        return "";
    }

    // Timer ticks (event names from _initialize). Like _downloadnexttimer_tick, a one-shot timer is
    // stopped first; the sub it runs schedules the next run.

    public String _statustimer_tick() throws Exception {
        // SendStatus re-arms the timer through scheduleStatusSend(30000).
        statusTimer.setEnabled(false);
        sendStatus();
        return "";
    }

    public String _scantimer_tick() throws Exception {
        // Every second while playing; queueScheduledAds acts at second 0 of each minute.
        queueScheduledAds();
        return "";
    }

    public String _loadnexttimer_tick() throws Exception {
        nextTrackTimer.setEnabled(false);
        _loadnext(currentStationId);
        return "";
    }

    public String _trackssuppressedtimer_tick() throws Exception {
        // GetTracksSuppressed re-arms the timer through scheduleSuppressedTracks.
        suppressedTracksTimer.setEnabled(false);
        getSuppressedTracks();
        return "";
    }

    // View events. The click subs of LeftButton, RightButton, MusicButton and PlayerSuppressButton
    // are with their resumable subs above.

    /**
     * Plays the current station when stopped, else stops.
     */
    public String _playbutton_click() throws Exception {
        if (playerState == _player_state_stopped) {
            _play(BA.NumberToString(currentCategoryId), currentStationId);
        } else {
            stopPlaying();
        }
        return "";
    }

    /**
     * Skips to the next track of the current station.
     */
    public String _nextbutton_click() throws Exception {
        _loadnext(currentStationId);
        return "";
    }

    /**
     * The favorite toggle of a station row (_favoritebutton_click), for the station of the
     * player.
     */
    public String _playerfavoritebutton_click() throws Exception {
        _pressedstyle((B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), Common.Sender(ba)));
        int _index = favoriteIds.IndexOf(currentStationId);
        if (_index > -1) {
            favoriteIds.RemoveAt(_index);
        } else {
            favoriteIds.Add(currentStationId);
        }
        keyValueStore._put("FavoritesList", favoriteIds.getObject());
        refreshPlayerView();
        // Favorite stations cache more tracks, so the download list is made again.
        downloadQueue.Clear();
        scheduleNextDownload(1000L);
        return "";
    }

    /**
     * The starter layout's button: "Search" in showSearch, "OK" under a message from showMessage,
     * which leads back to the player.
     */
    public String _starterbutton_click() throws Exception {
        if (_starterbutton.getText().equals("Search")) {
            searchStations();
        } else {
            showPlayer();
        }
        return "";
    }

    public String _startertextfield_enterpressed() throws Exception {
        searchStations();
        return "";
    }

    public String _toktextfield_enterpressed() throws Exception {
        // Enter in the token field signs in, as the auth button does.
        authorize();
        return "";
    }

    // The three views of a station row open that station, as the category row's views open their
    // category.

    public String _stationimage_click() throws Exception {
        _openstation((B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), Common.Sender(ba)));
        return "";
    }

    public String _stationlabel_click() throws Exception {
        _openstation((B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), Common.Sender(ba)));
        return "";
    }

    public String _stationbutton_click() throws Exception {
        _openstation((B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), Common.Sender(ba)));
        return "";
    }
}
