package com.syverel.rsplay;

import android.graphics.Bitmap;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4j.object.JavaObject;

/**
 * Main page: each screen is built by clearing _mainpane and loading a layout, while currentView
 * and previousView track navigation for the back button.
 */
public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Category record; Initialize sets IsInitialized and resets every field to 0 or an empty
     * string.
     */
    public static class _categorydata {
        public boolean IsInitialized;
        public int ID;
        public String Name;
        public String ShortName;
        public String Stations;
        public String ImagePath;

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
    /**
     * Station record; Initialize sets IsInitialized and resets every field to 0 or an empty
     * string.
     */
    public static class _stationdata {
        public boolean IsInitialized;
        public int ID;
        public String Name;
        public String Category;
        public String ImagePath;
        public int NumberOfTracks;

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

    public int _view_player = 0;
    public int _view_categories = 0;
    public int _view_favorites = 0;
    public int _view_search = 0;
    public int _player_state_playing = 0;
    public String appName = "";
    public boolean busy = false;
    public int playerState = 0;
    public int currentView = 0;
    public int currentCategoryId = 0;
    public int previousView = 0;
    public b4xorderedmap categories = null;
    public b4xorderedmap stations = null;
    public Timer statusTimer = null;
    public int textColor = 0;
    public int accentColor = 0;
    public B4XViewWrapper _leftbutton = null;
    public B4XViewWrapper _searchbutton = null;
    public B4XViewWrapper _favoritesbutton = null;
    public B4XViewWrapper _rightbutton = null;
    public B4XViewWrapper _musicbutton = null;
    public B4XViewWrapper _playbutton = null;
    public B4XViewWrapper _nextbutton = null;
    public B4XViewWrapper _starterbutton = null;
    public B4XViewWrapper _playerfavoritebutton = null;
    public B4XViewWrapper _playersuppressbutton = null;
    public B4XViewWrapper _headerpane = null;
    public B4XViewWrapper _mainpane = null;
    public B4XViewWrapper _headerlabel = null;
    public B4XViewWrapper _stationnamelabel = null;
    public B4XViewWrapper _artistnamelabel = null;
    public B4XViewWrapper _tracknamelabel = null;
    public B4XViewWrapper _startericon = null;
    public B4XViewWrapper _starterlabel = null;
    public B4XViewWrapper _messagelabel = null;
    public B4XViewWrapper _updatebutton = null;
    public B4XViewWrapper _startertextfield = null;
    public loadingindicator _playerloader = null;
    public loadingindicator _starterloader = null;
    public circularprogressbar _playerprogress = null;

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
        animateClick((B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), Common.Sender(ba)));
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
        resetLeftButton();
        setTooltip(_leftbutton, "Connection check");
        _headerlabel.setText(BA.ObjectToCharSequence(""));
        disableClick(_headerlabel);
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
        resetLeftButton();
        setTooltip(_leftbutton, "Connection check");
        // While playing, currentCategoryId must be a key in categories, because the cast result is
        // read directly.
        if (playerState == _player_state_playing) {
            enableClick(_headerlabel);
            _headerlabel.setText(BA.ObjectToCharSequence(((_categorydata) categories._get(currentCategoryId)).Name));
        } else {
            disableClick(_headerlabel);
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
        updatePlayerView();
        return "";
    }

    public String showSearch() throws Exception {
        busy = false;
        prepareViewChange();
        if (currentView != _view_search) {
            previousView = currentView;
            currentView = _view_search;
        }
        resetLeftButton();
        setTooltip(_leftbutton, "Connection check");
        _headerlabel.setText(BA.ObjectToCharSequence("Search stations"));
        disableClick(_headerlabel);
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
            resetLeftButton();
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
}
