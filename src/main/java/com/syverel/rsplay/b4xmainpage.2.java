package com.syverel.rsplay;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4a.randomaccessfile.B4XSerializator;

import b4a.example3.customlistview;

/**
 * Main page state. Declared values are all zero or empty; the real constants and objects are
 * assigned in _class_globals, so until it runs every view and state constant reads 0.
 */
public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator {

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
	public _accountdata accountData;
	public _serverdata serverData;
	public _trackdata currentTrack;
	public _trackdata nextTrack;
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
	public boolean isConnected = false;
	public boolean historyBusy = false;
	public boolean isAdPlaying = false;
	public boolean isSearching = false;
	public boolean busy = false;
	public boolean isReady = false;
	public int currentPlayMode = 0;
	public int playerState = 0;
	public int lastPlayerStatus = 0;
	public int currentView = 0;
	public int playIndex = 0;
	public int activePlayer = 0;
	public int currentStationId = 0;
	public int lastStationId = 0;
	public int currentCategoryId = 0;
	public int categoriesScrollOffset = 0;
	public int stationsScrollOffset = 0;
	public int previousView = 0;
	public int updateState = 0;
	public double currentVersion = 0.0;
	public double fadeRatio = 0.0;
	public long lastDownloadDateTime = 0L;
	public List cacheHistoryList;
	public List playQueue;
	public List suppressedTracks;
	public List adQueue;
	public List downloadQueue;
	public List historyList;
	public List traceLogList;
	public List stationTracks;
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
	public customlistview _customlistview;

	/**
	 * Starts the resumable sub and returns at once; the work continues after this call returns.
	 */
	public void _checkupdate() throws Exception {
		new ResumableSub_CheckUpdate(this).resume(ba, null);
	}

	public String _class_globals() throws Exception {
		_host_name = "https://www.player-service.example";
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
		lastTrackName = "";
		cacheDir2 = "";
		musicDir = "";
		cacheDir = "";
		imageDir = "";
		downloadDir = "";
		isConnected = false;
		historyBusy = false;
		isAdPlaying = false;
		isSearching = false;
		busy = false;
		isReady = true;
		currentPlayMode = 0;
		playerState = 0;
		lastPlayerStatus = 0;
		currentView = 0;
		playIndex = 0;
		activePlayer = 0;
		currentStationId = 0;
		lastStationId = 0;
		currentCategoryId = 0;
		categoriesScrollOffset = 0;
		stationsScrollOffset = 0;
		previousView = 0;
		updateState = 0;
		currentVersion = 0.0;
		fadeRatio = 0.0;
		lastDownloadDateTime = 0L;
		cacheHistoryList = new List();
		playQueue = new List();
		suppressedTracks = new List();
		adQueue = new List();
		downloadQueue = new List();
		historyList = new List();
		traceLogList = new List();
		stationTracks = new List();
		favoriteIds = new List();
		categories = new b4xorderedmap();
		stations = new b4xorderedmap();
		adTimer = new Timer();
		adsTimer = new Timer();
		playerTimer = new Timer();
		nextTrackTimer = new Timer();
		statusTimer = new Timer();
		downloadTimer = new Timer();
		authTimer = new Timer();
		idleTimer = new Timer();
		searchTimer = new Timer();
		messageTimer = new Timer();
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
		dataLabel = new B4XViewWrapper();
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
		// The whole cache tree is removed, then all five folders are recreated, so cacheDir2
		// exists afterwards whether or not it existed before.
		if (File.Exists(cacheDir2, "")) {
			_deletedirectory(cacheDir2);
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
		keyValueStore._put("CacheHistoryList", cacheHistoryList.getObject());
		keyValueStore._put("VersionCode", currentVersion);
		keyValueStore._put("TracelogList", traceLogList.getObject());
		keyValueStore._put("HistoryList", historyList.getObject());
		keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv0();
		currentTrack.Initialize();
		nextTrack.Initialize();
		playQueue.Clear();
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
		lastStationId = 1;
		currentCategoryId = 1;
		currentStationId = 1;
		accountData.VolumeAds = 10;
		searchTimer.setEnabled(false);
		adTimer.setEnabled(false);
		playerTimer.setEnabled(false);
		adsTimer.setEnabled(false);
		authTimer.setEnabled(false);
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
		_showview(_view_stations, category.Name, Common.ArrayToList(Regex.Split(",", category.Stations)));
		// The stations scroll offset is reset only when the category changes, so reopening the
		// same category keeps its position.
		if (currentCategoryId != category.ID) {
			currentCategoryId = category.ID;
			stationsScrollOffset = 0;
		}
		return "";
	}

	public String _openstation(B4XViewWrapper view) throws Exception {
		int index = _customlistview._getitemfromview(view);
		_stationdata station = (_stationdata) stations._get(_customlistview._getvalue(index));
		// Tapping the station that is already loading or playing only brings up the player. Any
		// other tap stops current playback before the new station starts.
		if (playerState != _player_state_stopped && station.ID == currentStationId) {
			_showplayerview();
		} else {
			_stopplayer();
			_playstation(BA.NumberToString(currentCategoryId), station.ID);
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
		folders[0] = cacheDir2;
		folders[1] = musicDir;
		folders[2] = cacheDir;
		folders[3] = imageDir;
		folders[4] = downloadDir;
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
		new ResumableSub_CreateDoawnloadList(this).resume(ba, null);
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
					_tracelog("The update file " + name + " is out of date and has been deleted");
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
}
