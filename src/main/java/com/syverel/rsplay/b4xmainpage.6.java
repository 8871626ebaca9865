package com.syverel.rsplay;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;

import b4a.example3.customlistview;
import java.security.MessageDigest;
import java.util.Locale;

public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator{
	public static class _categorydata {
		public boolean IsInitialized;
		public int ID;
		public String Name;
		public String ShortName;
		public String Stations;
		public String ImagePath ;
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
		}}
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
		}}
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
		}}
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
		}}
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
		public String EncodingDateTime ;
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
		}}

public Common __c = null;
public String _host_name = "";
public int _view_categories = 0;
public int _view_favorites = 0;
public int _player_state_stopped = 0;
public _accountdata _account = null;
public String _useragent = "";
public String _ttlparam = "";
public String _imagedir = "";
public String _downloaddir = "";
public int _playerstate = 0;
public int _currentview = 0;
public int _currentstationid = 0;
public List _favoriteids = null;
public b4xorderedmap _categories = null;
public b4xorderedmap _stations = null;
public Timer _adstimer = null;
public Timer _messagetimer = null;
public int _textcolor = 0;
public int _accentcolor = 0;
public customlistview _customlistview = null;
public iniparser _iniparser = null;

public void _updatebutton_click() throws Exception{
ResumableSub_UpdateButton_Click rsub = new ResumableSub_UpdateButton_Click(this);
rsub.resume(ba, null);
}
public String  _restartupdatetimer(long _timeout) throws Exception{
traceLog("Check for update after "+Common.SmartStringFormatter("",(Object)(_formatduration(_timeout))));
// The timer is stopped before the interval is changed, so the countdown restarts from now.
_messagetimer.setEnabled(Common.False);
// Zero or negative timeouts are raised to 1 ms so the timer still fires.
if (_timeout<1) { 
_timeout = (long) (1);
 };
_messagetimer.setInterval(_timeout);
_messagetimer.setEnabled(Common.True);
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
_item = (_categorydata)(_categories._get(_customlistview._getvalue(_i)));
_cat_pnl = new B4XViewWrapper();
// View indexes follow the order of the "category" layout: 0 is the image panel, 1 the name, 2 the
// count label.
_cat_pnl = _pnl.GetView((int) (0));
_lbl_station_name = new B4XViewWrapper();
_lbl_station_name = _pnl.GetView((int) (1));
_lbl_tracks_count = new B4XViewWrapper();
_lbl_tracks_count = _pnl.GetView((int) (2));
_loadimage(_cat_pnl,_item.ImagePath,_imagedir);
_styleview(_cat_pnl);
_styleview(_lbl_station_name);
_lbl_station_name.setTextColor(_textcolor);
_lbl_station_name.setText(BA.ObjectToCharSequence(_item.Name));
_styleview(_lbl_tracks_count);
// A corner radius of half the height gives rounded ends.
_lbl_tracks_count.SetColorAndBorder(_accentcolor,0,0,(int) (_lbl_tracks_count.getHeight()/(double)2));
_lbl_tracks_count.setText(BA.ObjectToCharSequence(Common.Chr((int) (0xe241))));
_lbl_tracks_count.setTextColor(_textcolor);
 };
 }else {
_station = (_stationdata)(_stations._get(_customlistview._getvalue(_i)));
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
_lbl_station_name.setTextColor(_textcolor);
_lbl_station_name.setText(BA.ObjectToCharSequence(_station.Name));
_lbl_favorite = new B4XViewWrapper();
_lbl_favorite = _pnl.GetView((int) (2));
_styleview(_lbl_favorite);
_lbl_favorite.SetColorAndBorder(0,0,0,(int) (_lbl_favorite.getWidth()/(double)2));
// IDs are matched by equals, so the list must hold them as the same boxed integer type.
if (_favoriteids.IndexOf((Object)(_station.ID))>-1) { 
// A favorite gets one glyph inside the favorites view and another elsewhere. A non-favorite gets a
// third.
if (_currentview==_view_favorites) { 
_lbl_favorite.setText(BA.ObjectToCharSequence(Common.Chr((int) (0xe15d))));
 }else {
_lbl_favorite.setText(BA.ObjectToCharSequence(Common.Chr((int) (0xe87d))));
 };
 }else {
_lbl_favorite.setText(BA.ObjectToCharSequence(Common.Chr((int) (0xe87e))));
 };
_lbl_favorite.setTextColor(_textcolor);
_lbl_play = new B4XViewWrapper();
_lbl_play = _pnl.GetView((int) (3));
_styleview(_lbl_play);
_lbl_play.SetColorAndBorder(_accentcolor,0,0,(int) (_lbl_play.getHeight()/(double)2));
_lbl_play.setTextColor(_textcolor);
// The second glyph is shown unless this is the current station and the player isn't stopped.
if (_playerstate!=_player_state_stopped && _station.ID==_currentstationid) { 
_lbl_play.setText(BA.ObjectToCharSequence(Common.Chr((int) (0xe034))));
 }else {
_lbl_play.setText(BA.ObjectToCharSequence(Common.Chr((int) (0xe037))));
 };
// the image is loaded only once, when the layout was just created
if (_isnewpanel) { 
_im = new B4XViewWrapper();
_im = _pnl.GetView((int) (0));
_loadimage(_im,_station.ImagePath,_downloaddir);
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
_messagetimer.setEnabled(Common.False);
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
parent._adstimer.setEnabled(Common.False);
if (true) break;

case 1:
this.state = 4;
// With no connection or a stopped player, the routine returns with the timer still off. It runs
// again only when something re-enables it.
if (parent._checkinet()==Common.False || parent._playerstate==parent._player_state_stopped) { 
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
_url = parent._host_name+"/str/adsini.cfm/did."+parent._account.DeviceID+"/tok."+parent._account.Token;
_j = new httpjob();
_j._initialize(ba,"",parent);
_j._download(_url);
_j._getrequest().SetHeader("User-Agent",parent._useragent);
_j._getrequest().SetHeader("TTLParam",parent._ttlparam);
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
parent._iniparser._initialize(ba,_text);
// After a successful load, ads are refreshed every 5 minutes (300000 ms).
parent._adstimer.setInterval((long) (5*60*1000));
parent._adstimer.setEnabled(Common.True);
 if (true) break;

case 9:
this.state = 10;
parent.traceLog("Ads not updated");
// After a failure, the next attempt comes in 1 minute (60000 ms).
parent._adstimer.setInterval((long) (60*1000));
parent._adstimer.setEnabled(Common.True);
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
return "";
}
public String  _styleview(B4XViewWrapper _v) throws Exception{
return "";
}
public String  _setviewtext(B4XViewWrapper _v,String _text) throws Exception{
return "";
}
}
