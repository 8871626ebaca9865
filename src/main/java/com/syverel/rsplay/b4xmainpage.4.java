package com.syverel.rsplay;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;

public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator {

	/**
	 * Initialize sets every string to "" and every number and flag to 0 or false. The whole record
	 * is saved under the "Account" key.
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

	/**
	 * ConnectionDateTime is in ticks and drives the 3-day limit in _updateplayability.
	 */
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

	public _accountdata accountData = null;
	public _serverdata serverData = null;
	public _trackdata currentTrack = null;
	public _trackdata nextTrack = null;
	public String userAgent = "";
	public String appName = "";
	public String appVersion = "";
	public String ttlParam = "";
	public String lastTrackName = "";
	public String cacheDir2 = "";
	public String musicDir = "";
	public String cacheDir = "";
	public String imageDir = "";
	public String downloadDir = "";
	public int currentStationId = 0;
	public int currentCategoryId = 0;
	public int currentCategoryId2 = 0;
	public double currentVersion = 0.0;
	public double savedVersionCode = 0.0;
	public long lastDownloadDateTime = 0L;
	public List cacheHistory = null;
	public List suppressedTracks = null;
	public List stationTracks = null;
	public List adQueue = null;
	public List downloadQueue = null;
	public List historyList = null;
	public List traceLogList = null;
	public List trackQueue = null;
	public List favoriteIds = null;
	public b4xorderedmap categories = null;
	public b4xorderedmap stations = null;
	public Timer adsTimer = null;
	public Timer playerTimer = null;
	public Timer nextTrackTimer = null;
	public Timer statusTimer = null;
	public Timer historyTimer = null;
	public Timer downloadTimer = null;
	public Timer authTimer = null;
	public Timer idleTimer = null;
	public Timer searchTimer = null;
	public Timer messageTimer = null;
	public keyvaluestore keyValueStore = null;
	public audioplayer primaryPlayer = null;
	public audioplayer secondaryPlayer = null;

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
		lastTrackName = anywheresoftware.b4a.keywords.Common.File.getDirInternal();
		ttlParam = anywheresoftware.b4a.phone.Phone.GetSettings("android_id");
		userAgent = "SyveRel RS-PLAY (OS: Android " + BA.NumberToString(anywheresoftware.b4a.phone.Phone.getSdkVersion()) + ")";
		// All cache folders sit under cacheDir2, inside the internal directory held in
		// lastTrackName. The paths must be set before _createdirectories runs.
		cacheDir2 = anywheresoftware.b4a.keywords.Common.File.Combine(lastTrackName, "Cache");
		cacheDir = anywheresoftware.b4a.keywords.Common.File.Combine(cacheDir2, "Music");
		musicDir = anywheresoftware.b4a.keywords.Common.File.Combine(cacheDir2, "Ads");
		imageDir = anywheresoftware.b4a.keywords.Common.File.Combine(cacheDir2, "CategoryImages");
		downloadDir = anywheresoftware.b4a.keywords.Common.File.Combine(cacheDir2, "StationImages");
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
		trackQueue.Initialize();
		categories._initialize(this.ba);
		stations._initialize(this.ba);
		primaryPlayer._initialize(this.ba, "Player1", (this));
		secondaryPlayer._initialize(this.ba, "Player2", (this));
		// The store file lives in the internal directory, and every value loaded below comes from
		// it.
		keyValueStore._initialize(this.ba, lastTrackName, "Data");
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
		suppressedTracks = (anywheresoftware.b4a.objects.collections.List) (AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List) (keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1("TracksSuppressedList", (Object)(suppressedTracks.getObject())))));
		favoriteIds = (anywheresoftware.b4a.objects.collections.List) (AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List) (keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1("FavoritesList", (Object)(favoriteIds.getObject())))));
		historyList = (anywheresoftware.b4a.objects.collections.List) (AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List) (keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1("HistoryList", (Object)(historyList.getObject())))));
		traceLogList = (anywheresoftware.b4a.objects.collections.List) (AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List) (keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1("TracelogList", (Object)(traceLogList.getObject())))));
		cacheHistory = (anywheresoftware.b4a.objects.collections.List) (AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List) (keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1("CacheHistoryList", (Object)(cacheHistory.getObject())))));
		currentCategoryId = (int) (BA.ObjectToNumber(keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1("CurrentCategoryID", (Object)(1))));
		currentCategoryId2 = currentCategoryId;
		currentStationId = (int) (BA.ObjectToNumber(keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1("CurrentStationID", (Object)(1))));
		savedVersionCode = BA.ObjectToNumber(keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1("VersionCode", (Object)(0)));
		lastDownloadDateTime = BA.ObjectToLongNumber(keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1("LastDownloadDataDateTime", (Object)(0)));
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
		authTimer.Initialize(this.ba, "DownloadNextTimer", (long) (10000));
		idleTimer.Initialize(this.ba, "TracelogTimer", (long) (10000));
		historyTimer.Initialize(this.ba, "HistoryTimer", (long) (10000));
		statusTimer.Initialize(this.ba, "StatusTimer", (long) (10000 * 3));
		playerTimer.Initialize(this.ba, "ScanTimer", (long) (1000));
		nextTrackTimer.Initialize(this.ba, "LoadNextTimer", (long) (1000));
		adsTimer.Initialize(this.ba, "AdsTimer", (long) (1000));
		searchTimer.Initialize(this.ba, "TracksSuppressedTimer", (long) (1000));
		messageTimer.Initialize(this.ba, "UpdateTimer", (long) (1000));
		// Only these four start now. The 1-second timers are created stopped.
		statusTimer.setEnabled(true);
		historyTimer.setEnabled(true);
		idleTimer.setEnabled(true);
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
}
