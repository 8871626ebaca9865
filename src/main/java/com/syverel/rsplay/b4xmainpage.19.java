package com.syverel.rsplay;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;

public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public Common __c = null;
    public int _player_state_stopped = 0;
    public int _player_state_loading = 0;
    public _accountdata _account_data = null;
    public _serverdata _server_data = null;
    public _trackdata _next_track = null;
    public String _cachedir = "";
    public int _playerstate = 0;
    public int _playindex = 0;
    public int _currentstationid = 0;
    public List _suppressedtracks = null;
    public List _adqueue = null;
    public List _downloadqueue = null;
    public List _cachehistorylist = null;
    public List _stationtracks = null;
    public keyvaluestore _keyvaluestore = null;
    public audioplayer _audioplayer1 = null;
    public audioplayer _audioplayer2 = null;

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
if (parent._stationtracks.getSize()==0) { 
this.state = 3;
}
break;

case 3:
this.state = 4;
Common.WaitFor("complete", ba, this, parent._getnext(_stationid,false));
this.state = 96;
return;

case 4:
this.state = 7;
if (parent._haserror()) { 
this.state = 6;
}
break;

case 6:
this.state = 7;
parent._stopplaying();
parent._showerror(parent._account_data.Message);
return;

case 7:
this.state = 10;
// A message from _getnext counts as a failure only while still loading. If the state changed
// during the wait, that change takes precedence.
if (!(_getnextmessage.equals("")) && parent._playerstate==parent._player_state_loading) { 
this.state = 9;
}
break;

case 9:
this.state = 10;
parent._stopplaying();
parent._showerror(_getnextmessage);
return;

case 10:
this.state = 13;
// The user may have stopped or restarted playback during the wait, so a stale result is dropped
// silently.
if (parent._playerstate!=parent._player_state_loading) { 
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
if (_stationid!=parent._currentstationid) { 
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
parent._cachehistorylist.Clear();
parent._downloadqueue.Clear();
parent._stationtracks.Clear();
break;

case 17:
this.state = 20;
if (parent._audioplayer1.IsPlaying()) { 
this.state = 19;
}
break;

case 19:
this.state = 20;
parent._audioplayer1.FadeOutThenStop(2000);
break;

case 20:
this.state = 23;
if (parent._audioplayer2.IsPlaying()) { 
this.state = 22;
}
break;

case 22:
this.state = 23;
parent._audioplayer2.FadeOutThenStop(2000);
break;

case 23:
this.state = 24;
parent._playnext();
return;

case 24:
this.state = 36;
// After an error the subscription check is awaited and its outcome is enforced. Otherwise it runs
// without being awaited at 243.
if (parent._haserror()) { 
this.state = 26;
}else {
this.state = 35;
}
break;

case 26:
this.state = 27;
Common.WaitFor("complete", ba, this, parent._subscriptioncheck());
this.state = 97;
return;

case 27:
this.state = 30;
if (parent._haserror()) { 
this.state = 29;
}
break;

case 29:
this.state = 30;
parent._stopplaying();
parent._showerror(parent._account_data.Message);
return;

case 30:
this.state = 33;
if (!(_subscriptioncheckmessage.equals(""))) { 
this.state = 32;
}
break;

case 32:
this.state = 33;
parent._stopplaying();
parent._showerror(_subscriptioncheckmessage);
return;

case 33:
this.state = 36;
break;

case 35:
this.state = 36;
parent._subscriptioncheck();
break;

case 36:
this.state = 39;
// Playback may have been stopped while the subscription check was pending.
if (parent._playerstate==parent._player_state_stopped) { 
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
if (parent._adqueue.getSize()>0) { 
this.state = 41;
}
break;

case 41:
this.state = 42;
break;

case 42:
this.state = 47;
if (parent._server_data.IsAvailable) { 
this.state = 44;
}else {
this.state = 46;
}
break;

case 44:
this.state = 47;
// The ad is copied before its Volume is changed, and it leaves the queue before it plays.
_td = (b4xmainpage._trackdata)(parent._deepcopy(parent._adqueue.Get(0)));
parent._adqueue.RemoveAt(0);
parent._tracelog("Load Ad "+BA.NumberToString(_td.CatalogID));
// ad volume grows exponentially with the account's ad volume setting
_td.Volume = (int) ((Common.Power(parent._account_data.VolumeAds/10.0+1.0,parent._account_data.VolumeAds/10.0)-1.0)*100.0);
parent._next_track = (b4xmainpage._trackdata)(parent._deepcopy(_td));
parent._playnext();
return;

case 46:
this.state = 47;
parent._adqueue.Clear();
break;

case 47:
this.state = 48;
break;

case 48:
this.state = 59;
// At or past the last track, the index wraps to -1 so that the next pick is index 0. The track
// list is downloaded again only when the server is reachable.
if (parent._playindex>=parent._stationtracks.getSize()-1) { 
this.state = 50;
}
break;

case 50:
this.state = 51;
parent._playindex = -1;
break;

case 51:
this.state = 58;
if (parent._server_data.IsAvailable) { 
this.state = 53;
}
break;

case 53:
this.state = 54;
parent._tracelog("Reset playback position");
Common.WaitFor("complete", ba, this, parent._downloadstationtracks(_stationid));
this.state = 98;
return;

case 54:
this.state = 57;
if (parent._playerstate==parent._player_state_stopped) { 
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
// This only looks at the next track. _playindex advances only in the branches that accept it.
_td = (b4xmainpage._trackdata)(parent._stationtracks.Get(parent._playindex+1));
break;

case 60:
this.state = 63;
// A suppressed track is skipped by advancing and saving the index, then retrying after 1 s.
if (parent._suppressedtracks.IndexOf(_td.CatalogID)>-1) { 
this.state = 62;
}
break;

case 62:
this.state = 63;
parent._tracelog("Track "+BA.NumberToString(_td.CatalogID)+" in the list of suppressed");
parent._playindex++;
// The key is per station, e.g. station 7 uses "StationTracks7_PlayIndex".
parent._keyvaluestore._put("StationTracks"+BA.NumberToString(_stationid)+"_PlayIndex",parent._playindex);
parent._tracelog("Current playback position "+BA.NumberToString(parent._playindex));
parent._schedulenextload(1000L);
return;

// Cached files are named by CatalogID. A cached track plays even offline, and only this branch
// records the date.
case 63:
this.state = 95;
if (File.Exists(parent._cachedir,BA.NumberToString(_td.CatalogID))) { 
this.state = 65;
}else if (parent._server_data.IsAvailable) {
this.state = 67;
}else {
this.state = 69;
}
break;

case 65:
this.state = 95;
parent._cachehistorylist.Clear();
parent._playindex++;
parent._keyvaluestore._put("StationTracks"+BA.NumberToString(_stationid)+"_PlayIndex",parent._playindex);
parent._keyvaluestore._put("StationTracks"+BA.NumberToString(_stationid)+"_Date",DateTime.getNow());
parent._tracelog("Current playback position "+BA.NumberToString(parent._playindex));
break;

case 67:
this.state = 95;
parent._cachehistorylist.Clear();
parent._playindex++;
parent._keyvaluestore._put("StationTracks"+BA.NumberToString(_stationid)+"_PlayIndex",parent._playindex);
parent._tracelog("Current playback position "+BA.NumberToString(parent._playindex));
break;

case 69:
this.state = 70;
break;

case 70:
this.state = 81;
// The cached-track list is built once and reused until a normal pick or a station reload clears
// it.
if (parent._cachehistorylist.getSize()==0) { 
this.state = 72;
}
break;

case 72:
this.state = 73;
break;

case 73:
// collect the cached tracks of the station
this.state = 80;
group94 = parent._stationtracks;
index94 = 0;
groupLen94 = group94.getSize();
this.state = 99;
break;

case 75:
this.state = 76;
break;

case 76:
this.state = 79;
if (File.Exists(parent._cachedir,BA.NumberToString(_td.CatalogID))) { 
this.state = 78;
}
break;

case 78:
this.state = 79;
parent._cachehistorylist.Add(_td.CatalogID);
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
if (parent._cachehistorylist.getSize()>=10) { 
this.state = 83;
}else {
this.state = 93;
}
break;

case 83:
this.state = 84;
_randomindex = Common.Rnd(0,parent._cachehistorylist.getSize()-1);
break;

case 84:
// find the station track matching the randomly chosen cached track
this.state = 91;
group102 = parent._stationtracks;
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
if (_td.CatalogID==BA.ObjectToNumber(parent._cachehistorylist.Get(_randomindex))) { 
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
parent._tracelog("Not enough tracks for the current station");
parent._schedulenextload(10000L);
return;

case 94:
this.state = 95;
break;

case 95:
this.state = -1;
// Regular tracks always play at volume 100, unlike ads.
_td.Volume = 100;
parent._next_track = (b4xmainpage._trackdata)(parent._deepcopy(_td));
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
}
