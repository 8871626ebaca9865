package com.syverel.rsplay;

import android.graphics.Bitmap;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

/**
 * Holds the account and server state; fields prefixed with an underscore are views and constants
 * used by the resumable subs below.
 */
public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator  { 
    public Common __c = null;
    public String _host_name = "";
    public int _view_stations = 0;
    public _accountdata accountData = null;
    public _serverdata serverData = null;
    public String userAgent = "";
    public String appName = "";
    public String ttlParam = "";
    public int currentView = 0;
    public long lastDownloadDateTime = 0L;
    public b4xorderedmap categories = null;
    public b4xorderedmap stations = null;
    public B4XViewWrapper _authbutton = null;
    public B4XViewWrapper _didtextfield = null;
    public B4XViewWrapper _toktextfield = null;
    public keyvaluestore keyValueStore = null;
    public B4XViewWrapper.XUI xui = null;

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
      return BA.TypeToString(this,false);
        }
    }

    public static class _serverdata {
        public boolean IsInitialized;
        public boolean IsAvailable;
        public long ConnectionDateTime;

        public void Initialize() {
            IsInitialized = true;
            IsAvailable = false;
            ConnectionDateTime = 0;
        }

        @Override
        public String toString() {
      return BA.TypeToString(this,false);
        }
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
if (parent.isSignedIn()) { 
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
parent.saveState();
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
parent.showError(_authorizationcheckmessage);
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
parent.restartUpdateTimer(DateTime.TicksPerSecond*10);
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
parent.showError(_downloadcategoriesmessage);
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
parent.showError(_downloadstationsmessage);
return;

case 33:
this.state = 34;
// The download time is stored only after both categories and stations have loaded without an error
// message.
parent.lastDownloadDateTime = DateTime.getNow();
parent.keyValueStore._put("LastDownloadDataDateTime",(Object)(parent.lastDownloadDateTime));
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
switch (BA.switchObjectToInt(parent.getJobStatusCode(_j), 500, 501, 502, 504)) {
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
_errormessage = parent.getJobErrorMessage(_j);
 if (true) break;

case 18:
this.state = 19;
Common.WaitFor("complete", ba, this, parent.checkConnection());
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
}
