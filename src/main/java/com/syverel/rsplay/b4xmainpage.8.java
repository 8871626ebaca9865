package com.syverel.rsplay;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.B4XViewWrapper;

public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator {
	public Common __c = null;
	public _accountdata accountData = null;
	public _serverdata serverData = null;
	public String appName = "";
	public String appVersion = "";
	public boolean isReady = false;
	public double currentVersion = 0.0;
	public double fadeRatio = 0.0;
	public long lastDownloadDateTime = 0L;
	public b4xorderedmap categories = null;
	public b4xorderedmap stations = null;
	public int textColor = 0;
	public int accentColor = 0;
	public int backgroundColor = 0;
	public B4XViewWrapper _leftbutton = null;
	public B4XViewWrapper _searchbutton = null;
	public B4XViewWrapper _favoritesbutton = null;
	public B4XViewWrapper _rightbutton = null;
	public B4XViewWrapper _headerlabel = null;
	public B4XViewWrapper dataLabel = null;
	public keyvaluestore keyValueStore = null;
	public B4XViewWrapper.XUI xui = null;
	public boolean hasPermissions = false;
	public helper helperModule = null;
	public b4xpages b4xPagesModule = null;

	/**
	 * Server availability data structure
	 */
	public static class _serverdata {
		public long ConnectionDateTime;
		public boolean IsAvailable;
		public boolean IsInitialized;

		/**
		 * A fresh instance reports the server as unavailable, with a connection time of 0.
		 */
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
						// The root view is kept in dataLabel, and the "main" layout is loaded into
						// it.
						parent.dataLabel = _root1;

						b4xpages.SetPageTitle(ba, parent, parent.appName + " " + parent.appVersion);
						// Load the layout for this page type
						parent.dataLabel.LoadLayout("main",ba); 

						// Set theme colors and apply styles
						parent.textColor = 0xFF444444;
						// An alpha of 20 out of 255 gives black at about 8% opacity.
						parent.accentColor = B4XViewWrapper.XUI.Color_ARGB(20, 0, 0, 0);
						parent.backgroundColor = 0xFFFFFFFF;

						parent.dataLabel.setColor( parent.backgroundColor);
						parent._headerlabel.setTextColor( parent.textColor);
						// Style left button with custom styling
						parent.styleView(parent._leftbutton);
						// A corner radius of half the width rounds the button fully when it is
						// square.
						parent._leftbutton.SetColorAndBorder(0, 0, 0, parent._leftbutton.getWidth() / 2);
						parent._leftbutton.setTextColor(parent.textColor);
						parent._leftbutton.setText(BA.ObjectToCharSequence(Common.Chr(0xE2C2)));

						// Style search button with custom styling
						parent.styleView(parent._searchbutton);
						parent._searchbutton.SetColorAndBorder(0, 0, 0, parent._favoritesbutton.getWidth() / 2);
						parent._searchbutton.setTextColor(parent.textColor);
						parent._searchbutton.setText(BA.ObjectToCharSequence(Common.Chr(0xE8B6)));
						parent._searchbutton.setVisible(false);

						// Style favorites button with custom styling
						parent.styleView(parent._favoritesbutton);
						parent._favoritesbutton.SetColorAndBorder(0, 0, 0, parent._favoritesbutton.getWidth() / 2);
						parent._favoritesbutton.setTextColor(parent.textColor);
						parent._favoritesbutton.setText(BA.ObjectToCharSequence(Common.Chr(0xE87E)));
						parent._favoritesbutton.setVisible(false);

						// Style right button with custom styling
						parent.styleView(parent._rightbutton);
						parent._rightbutton.SetColorAndBorder(0, 0, 0, parent._rightbutton.getWidth() / 2);
						parent._rightbutton.setTextColor(parent.textColor);
						parent._rightbutton.setVisible(false);

					// Case 0 has no break, so after the layout setup execution falls straight into
					// this branch with state 1.
					case 1:
						// Branch on the stored version code
						state = 10;
						// fadeRatio is compared with currentVersion and saved under "VersionCode",
						// so it holds the stored version code. A value in (0, 393) takes the full
						// path: device ID, saveState, resetCache. Any other value below 407,
						// including 0 and negatives, only calls saveState. 407 and above skips
						// both.
						if (parent.fadeRatio > 0 && parent.fadeRatio  < 393) {
							state = 3;
						} else if (parent.fadeRatio < 407) {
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
						parent.accountData.DeviceID = BA.ObjectToString(parent.keyValueStore.Get("DeviceId", ""));
						break;
					case 7:
						state = 10;

						parent.saveState();
						parent.resetCache();
						break;
					case 9:
						state = 10;

						parent.saveState();
						break;
					case 10:
						state = 13;
						if (parent.currentVersion != parent.fadeRatio) {
							state = 12;
						}

						break;
					case 12:
						state = 13;

						parent.fadeRatio = parent.currentVersion;
						parent.keyValueStore.Put("VersionCode", parent.currentVersion);
						break;
					case 13:
						state = 32;
						if (!parent.isServerAvailable()) {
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
						parent.restartUpdateTimer(10000);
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
						if (parent.categories.getSize() == 0 || parent.stations.getSize() == 0) {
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
						parent.showError(_downloadcategoriesmessage);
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
						parent.showError(_downloadstationsmessage);
						// A station error likewise ends the sub before the timestamp is stored and
						// the player is shown.
						return;
					case 28:
						state = 29;
						// This is reached only when both downloads returned an empty message.
						parent.lastDownloadDateTime = DateTime.getNow();
						parent.keyValueStore.Put("LastDownloadDataDateTime", parent.lastDownloadDateTime);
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
						Common.WaitFor("complete", ba, this, parent.requestNotificationPermission());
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
}
