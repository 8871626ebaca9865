package com.syverel.rsplay;

import android.graphics.Bitmap;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;

public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator{
public anywheresoftware.b4a.keywords.Common __c = null;
public int _player_state_loading = 0;
public int _play_mode_manually = 0;
public _accountdata _accountinfo = null;
public _serverdata _serverinfo = null;
public String _cachedir = "";
public int _currentplaymode = 0;
public int _playerstate = 0;
public int _playindex = 0;
public int _currentstationid = 0;
public int _currentcategoryid = 0;
public long _lastdownloaddatetime = 0L;
public anywheresoftware.b4a.objects.collections.List _downloadqueue = null;
public anywheresoftware.b4a.objects.collections.List _cachehistorylist = null;
public anywheresoftware.b4a.objects.collections.List _stationtracks = null;
public b4xorderedmap _categories = null;
public b4xorderedmap _stations = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _playerimage = null;
public keyvaluestore _keyvaluestore = null;
public audioplayer _primaryplayer = null;
public audioplayer _secondaryplayer = null;
public static class _trackdata{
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
 * Every field is reset to zero, false or empty text.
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
int _previewplayerstate = 0;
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
parent._writelog("Play station "+BA.NumberToString(_stationid));
break;

case 1:
this.state = 4;
// Without configuration the settings are shown and the call ends, so Play has to be called again
// afterwards.
if (!parent._isconfigured()) {
this.state = 3;
}
break;

case 3:
this.state = 4;
parent._showsettings();
return;

case 4:
this.state = 15;
// If either map is empty, both categories and stations are downloaded before anything plays.
if (parent._categories._getsize()==0 || parent._stations._getsize()==0) {
this.state = 6;
}
break;

case 6:
this.state = 7;
parent._showloading("Categories update...");
Common.WaitFor("complete", ba, this, parent._downloadcategories());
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
parent._showerror(_downloadcategoriesmessage);
return;

case 10:
this.state = 11;
parent._showloading("Stations update...");
Common.WaitFor("complete", ba, this, parent._downloadstations());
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
parent._showerror(_downloadstationsmessage);
return;

case 14:
this.state = 15;
// The download time is stored only after both downloads returned no message, because any message
// ends the call earlier.
parent._lastdownloaddatetime = DateTime.getNow();
parent._keyvaluestore._put("LastDownloadDataDateTime",(Object)(parent._lastdownloaddatetime));
parent._showplayer();
break;

case 15:
this.state = 16;
// The state from before loading is kept so that every error path leaving the loading state can put
// it back.
_previewplayerstate = parent._playerstate;
parent._playerstate = parent._player_state_loading;
break;

case 16:
this.state = 19;
if (parent._currentstationid!=_stationid) {
this.state = 18;
}
break;

case 18:
this.state = 19;
parent._playerimage.SetBitmap((Bitmap)(Common.Null));
break;

case 19:
this.state = 20;
parent._refreshplayerview();
break;

case 20:
//without stored track data for the station the next track is requested first
this.state = 51;
if (!parent._keyvaluestore._containskey("StationTracks"+BA.NumberToString(_stationid)+"_Data")) {
this.state = 22;
}
break;

case 22:
this.state = 23;
break;

case 23:
this.state = 28;
// The flag is true only when the requested station differs from the current one.
if (_stationid!=parent._currentstationid) {
this.state = 25;
}else {
this.state = 27;
}
break;

case 25:
this.state = 28;
Common.WaitFor("complete", ba, this, parent._getnexttrack(_stationid,true));
this.state = 102;
return;

case 27:
this.state = 28;
Common.WaitFor("complete", ba, this, parent._getnexttrack(_stationid,false));
this.state = 103;
return;

case 28:
this.state = 31;
if (parent._haserror()) {
this.state = 30;
}
break;

case 30:
this.state = 31;
parent._stopplaying();
parent._showerror(parent._accountinfo.Message);
return;

case 31:
this.state = 34;
// A fetch message is shown only while still loading, and otherwise it is dropped.
if (_getnextmessage.equals("")==false && parent._playerstate==parent._player_state_loading) {
this.state = 33;
}
break;

case 33:
this.state = 34;
parent._playerstate = _previewplayerstate;
parent._showerror(_getnextmessage);
return;

case 34:
this.state = 37;
// If the player state changed while the next track was fetched, the call stops here without
// clearing the lists or switching the station.
if (parent._playerstate!=parent._player_state_loading) {
this.state = 36;
}
break;

case 36:
this.state = 37;
return;

case 37:
this.state = 38;
parent._currentplaymode = parent._play_mode_manually;
parent._cachehistorylist.Clear();
parent._downloadqueue.Clear();
parent._stationtracks.Clear();
break;

case 38:
this.state = 41;
if (_categoryid.equals(BA.NumberToString(parent._currentcategoryid))==false) {
this.state = 40;
}
break;

case 40:
this.state = 41;
// The category ID arrives as text, so "12" becomes 12, and text that is not a number throws here.
parent._currentcategoryid = (int) Double.parseDouble(_categoryid);
parent._keyvaluestore._put("CurrentCategoryID",(Object)(parent._currentcategoryid));
break;

case 41:
this.state = 44;
if (_stationid!=parent._currentstationid) {
this.state = 43;
}
break;

case 43:
this.state = 44;
parent._currentstationid = _stationid;
parent._keyvaluestore._put("CurrentStationID",(Object)(parent._currentstationid));
break;

case 44:
this.state = 47;
if (parent._primaryplayer.isPlaying()) {
this.state = 46;
}
break;

case 46:
this.state = 47;
parent._primaryplayer.fadeOutAndStop(2000);
break;

case 47:
this.state = 50;
if (parent._secondaryplayer.isPlaying()) {
this.state = 49;
}
break;

case 49:
this.state = 50;
parent._secondaryplayer.fadeOutAndStop(2000);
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
if (parent._haserror()) {
this.state = 53;
}
break;

case 53:
this.state = 54;
Common.WaitFor("complete", ba, this, parent._subscriptioncheck());
this.state = 104;
return;

case 54:
this.state = 57;
if (parent._haserror()) {
this.state = 56;
}
break;

case 56:
this.state = 57;
parent._stopplaying();
parent._showerror(parent._accountinfo.Message);
return;

case 57:
this.state = 60;
if (_subscriptioncheckmessage.equals("")==false && parent._playerstate==parent._player_state_loading) {
this.state = 59;
}
break;

case 59:
this.state = 60;
parent._playerstate = _previewplayerstate;
parent._showerror(_subscriptioncheckmessage);
return;

case 60:
this.state = 61;
break;

case 61:
//offline: play only from tracks that are already in the cache
this.state = 83;
if (!parent._serverinfo.IsAvailable) {
this.state = 63;
}
break;

case 63:
this.state = 64;
_list = new anywheresoftware.b4a.objects.collections.List();
_list.Initialize();
// When nothing is stored, the empty list is used, the loop finds no tracks, and the
// not-enough-tracks error follows.
_list = (anywheresoftware.b4a.objects.collections.List) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List) parent._keyvaluestore._getdefault("StationTracks"+BA.NumberToString(_stationid)+"_Data",(Object)(_list.getObject())));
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
if (File.Exists(parent._cachedir,BA.NumberToString(_td.CatalogID))) {
this.state = 69;
}
break;

case 69:
this.state = 70;
_list2.Add((Object)(_td.CatalogID));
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
if (parent._playerstate==parent._player_state_loading) {
this.state = 80;
}
break;

case 80:
this.state = 81;
parent._playerstate = _previewplayerstate;
break;

case 81:
this.state = 82;
parent._showerror("Connection error. There are not enough tracks in the cache for offline playback");
return;

case 82:
this.state = 83;
// The whole stored list becomes the station tracks, not only the cached IDs collected in the loop.
// The loop only proves that at least ten of them are on disk.
parent._stationtracks = _list;
break;

case 83:
this.state = 86;
// An empty track list or a different station means the list and its saved play index are reloaded
// from the store, with the index falling back to -1 when none was saved.
if (parent._stationtracks.getSize()==0 || _stationid!=parent._currentstationid) {
this.state = 85;
}
break;

case 85:
this.state = 86;
parent._stationtracks = (anywheresoftware.b4a.objects.collections.List) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List) parent._keyvaluestore._get("StationTracks"+BA.NumberToString(_stationid)+"_Data"));
parent._playindex = (int) (BA.ObjectToNumber(parent._keyvaluestore._getdefault("StationTracks"+BA.NumberToString(_stationid)+"_PlayIndex",(Object)(-1))));
break;

case 86:
this.state = 89;
if (parent._primaryplayer.isPlaying()) {
this.state = 88;
}
break;

case 88:
this.state = 89;
parent._primaryplayer.fadeOutAndStop(2000);
break;

case 89:
this.state = 92;
if (parent._secondaryplayer.isPlaying()) {
this.state = 91;
}
break;

case 91:
this.state = 92;
parent._secondaryplayer.fadeOutAndStop(2000);
break;

case 92:
this.state = 93;
parent._currentplaymode = parent._play_mode_manually;
break;

case 93:
this.state = 96;
if (_categoryid.equals(BA.NumberToString(parent._currentcategoryid))==false) {
this.state = 95;
}
break;

case 95:
this.state = 96;
parent._currentcategoryid = (int) Double.parseDouble(_categoryid);
parent._keyvaluestore._put("CurrentCategoryID",(Object)(parent._currentcategoryid));
break;

case 96:
this.state = 99;
if (_stationid!=parent._currentstationid) {
this.state = 98;
}
break;

case 98:
this.state = 99;
// Here the queue and cache history are cleared only when the station changes, while the earlier
// path always clears them along with the track list.
parent._downloadqueue.Clear();
parent._cachehistorylist.Clear();
parent._currentstationid = _stationid;
parent._keyvaluestore._put("CurrentStationID",(Object)(parent._currentstationid));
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
}
