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
import anywheresoftware.b4a.objects.streams.File;

/**
 * Main page. Its handlers run as resumable subs: each one keeps its progress in `state`, returns
 * at every WaitFor or Sleep, and carries on from the stored state when resumed. State -1 ends the
 * sub.
 */
public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator {

    public Common __c = null;
    public String _host_name = "";
    public int _view_player = 0;
    public int _view_settings = 0;
    public int _player_state_playing = 0;
    public _accountdata _account = null;
    public _trackdata _currenttrack = null;
    public _trackdata _nexttrack = null;
    public String _useragent = "";
    public String _appname = "";
    public String _ttlparam = "";
    /**
     * Folder for downloaded tracks. Each file is named after its track's CatalogID, which is how
     * PlayNext finds a cached copy.
     */
    public String _cachedir = "";
    public int _playerstate = 0;
    public int _currentview = 0;
    /**
     * Picks the player for the next track. When it is 1, PlayNext loads into _secondaryplayer;
     * otherwise it loads into _primaryplayer.
     */
    public int _activeplayer = 0;
    public int _currentstationid = 0;
    public int _currentcategoryid = 0;
    /**
     * CatalogIDs of suppressed tracks. The suppress handler adds each ID only once and saves the
     * list under "TracksSuppressedList".
     */
    public List _suppressedtracks = null;
    public List _downloadqueue = null;
    public Timer _adstimer = null;
    public Timer _playertimer = null;
    public int _accentcolor = 0;
    public B4XViewWrapper _messagelabel = null;
    public keyvaluestore _keyvaluestore = null;
    public audioplayer _primaryplayer = null;
    public audioplayer _secondaryplayer = null;
    public B4XViewWrapper.XUI _xui = null;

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
                                BA.ObjectToCharSequence(parent._appname), "Yes", "", "No",
                                (CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(
                                        new CanvasWrapper.BitmapWrapper(), (Bitmap) Common.Null));
                        Common.WaitFor("msgbox_result", ba, this, null);
                        this.state = 11;
                        break;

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
                        if (parent._playerstate == parent._player_state_playing) {
                            this.state = 6;
                        }
                        break;

                    case 6:
                        this.state = 7;
                        parent._stopplayback(BA.NumberToString(parent._currentcategoryid), parent._currentstationid);
                        break;

                    case 7:
                        this.state = 10;
                        // An ID already in the list is not added again. In that case the store,
                        // download queue and playlist are left untouched.
                        if (parent._suppressedtracks.IndexOf(Integer.valueOf(parent._currenttrack.CatalogID)) == -1) {
                            this.state = 9;
                        }
                        break;

                    case 9:
                        this.state = 10;
                        parent._suppressedtracks.Add(parent._currenttrack.CatalogID);
                        parent._keyvaluestore._put("TracksSuppressedList", parent._suppressedtracks.getObject());
                        // Queued downloads may include the suppressed track, so the queue is
                        // emptied before the playlist is reloaded.
                        parent._downloadqueue.Clear();
                        parent._reloadplaylist(1000L);
                        break;

                    case 10:
                        this.state = -1;
                        parent._tracelog("Track suppression " + BA.NumberToString(parent._currenttrack.CatalogID));
                        // The server is told in every confirmed case, even when the ID was already
                        // in the local list. Example path: host +
                        // "/api-01/trackSuppress.cfm/cust_iid.<DeviceID>/sound_iid.<CatalogID>/did.<DeviceID>/tok.<Token>".
                        _url = parent._host_name + "/api-01/trackSuppress.cfm/cust_iid." + parent._account.DeviceID
                                + "/sound_iid." + BA.NumberToString(parent._currenttrack.CatalogID)
                                + "/did." + parent._account.DeviceID + "/tok." + parent._account.Token;
                        _j = new httpjob();
                        _j._initialize(ba, "", parent);
                        _j._download(_url);
                        // These headers go on the request that _download created, so they must be
                        // set after that call.
                        _j._getrequest().SetHeader("User-Agent", parent._useragent);
                        _j._getrequest().SetHeader("TTLParam", parent._ttlparam);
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

    /**
     * Starts _nexttrack on the player that is not active. A cached file is used when one exists;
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
                        if (File.Exists(parent._cachedir, BA.NumberToString(parent._nexttrack.CatalogID))) {
                            this.state = 3;
                        } else {
                            this.state = 11;
                        }
                        break;

                    case 3:
                        this.state = 4;
                        parent._tracelog("Load music file " + BA.NumberToString(parent._nexttrack.CatalogID));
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
                        if (parent._activeplayer == 1) {
                            this.state = 6;
                        } else {
                            this.state = 8;
                        }
                        break;

                    case 6:
                        this.state = 9;
                        parent._secondaryplayer._playfile(parent._cachedir,
                                BA.NumberToString(parent._nexttrack.CatalogID),
                                (int) parent._calcvolume(parent._nexttrack.Volume, parent._nexttrack.Gain));
                        break;

                    case 8:
                        this.state = 9;
                        parent._primaryplayer._playfile(parent._cachedir,
                                BA.NumberToString(parent._nexttrack.CatalogID),
                                (int) parent._calcvolume(parent._nexttrack.Volume, parent._nexttrack.Gain));
                        break;

                    case 9:
                        this.state = 18;
                        break;

                    case 11:
                        this.state = 12;
                        // The stream URL is the host name plus the track's relative Url, passed
                        // through _buildstreamurl.
                        _url = parent._buildstreamurl(parent._host_name + parent._nexttrack.Url);
                        parent._tracelog("Load music stream " + _url);
                        break;

                    case 12:
                        this.state = 17;
                        if (parent._activeplayer == 1) {
                            this.state = 14;
                        } else {
                            this.state = 16;
                        }
                        break;

                    case 14:
                        this.state = 17;
                        parent._secondaryplayer._playstream(_url,
                                (int) parent._calcvolume(parent._nexttrack.Volume, parent._nexttrack.Gain));
                        break;

                    case 16:
                        this.state = 17;
                        parent._primaryplayer._playstream(_url,
                                (int) parent._calcvolume(parent._nexttrack.Volume, parent._nexttrack.Gain));
                        break;

                    case 17:
                        this.state = 18;
                        break;

                    case 18:
                        this.state = 21;
                        // Each timer is enabled only when it is off. This way a timer that is
                        // already running is not set again.
                        if (!parent._adstimer.getEnabled()) {
                            this.state = 20;
                        }
                        break;

                    case 20:
                        this.state = 21;
                        parent._adstimer.setEnabled(true);
                        break;

                    case 21:
                        this.state = 24;
                        if (!parent._playertimer.getEnabled()) {
                            this.state = 23;
                        }
                        break;

                    case 23:
                        this.state = 24;
                        parent._playertimer.setEnabled(true);
                        break;

                    case 24:
                        this.state = -1;
                        parent._tracelog("AdsTimer=" + BA.ObjectToString(parent._adstimer.getEnabled()));
                        parent._tracelog("ScanTimer=" + BA.ObjectToString(parent._playertimer.getEnabled()));
                        break;

                    default:
                        break;
                }
            }
        }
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
                        _view.setColor(parent._accentcolor);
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
                        switch (BA.switchObjectToInt(parent._currentview, parent._view_player, parent._view_settings)) {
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
                        parent._showsettings();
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
                        parent._showplayer();
                        break;

                    case 10:
                        this.state = 11;
                        B4XViewWrapper.XUI.Msgbox2Async(ba, BA.ObjectToCharSequence("Please sign in"),
                                BA.ObjectToCharSequence(parent._appname), "OK", "", "",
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
                        parent._showplayer();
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
}
