package com.syverel.rsplay;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.B4AApplication;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.phone.Phone;

public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator{
public Common __c = null;
public String _host_name = "";
public _accountdata _account = null;
public _serverdata _server = null;
public String _useragent = "";
public String _ttlparam = "";
public int _playerstate = 0;
public int _lastplayerstatus = 0;
public int _currentstationid = 0;
public int _currentcategoryid = 0;
public double _currentversion = 0;
public keyvaluestore _keyvaluestore = null;
public anywheresoftware.b4a.phone.Phone _phone = null;

/**
 * Initialize starts as not available, with a connection time of 0.
 */
public static class _serverdata{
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
  return BA.TypeToString(this, false);}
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
// This return skips state 45, so no status send is rescheduled and the connection status is not
// updated.
return;

case 4:
this.state = 5;
_url = parent._host_name+"/rsc/module/acmestream/monitor/status/update.cfm/plver."+BA.NumberToString(parent._currentversion)+"/did."+parent._account.DeviceID+"/tok."+parent._account.Token+"/status."+BA.NumberToString(parent._lastplayerstatus);
_job = new httpjob();
_job._initialize(ba,"",parent);
_job._seturl(_url);
_job._getrequest().SetHeader("User-Agent",parent._useragent);
_job._getrequest().SetHeader("TTLParam",parent._ttlparam);
// Allows 5000 ms for the status request.
_job._getrequest().setTimeout(5000);
Common.WaitFor("jobdone", ba, this, (Object)(_job));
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
parent._server.ConnectionDateTime = DateTime.getNow();
parent._keyvaluestore._putlong("LastConnectionDateTime",parent._server.ConnectionDateTime);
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
parent._play(BA.NumberToString(parent._currentcategoryid),parent._currentstationid);
 if (true) break;

case 19:
this.state = 42;
parent._stopplaying();
 if (true) break;

case 21:
// RESET DATA: stop playback if it runs, save the state, then resume playback
this.state = 22;
// The player state is captured before stopping, so playback resumes only if it was running when
// the command arrived.
_ps = parent._playerstate;
 if (true) break;

case 22:
this.state = 25;
if (_ps!=0) { 
this.state = 24;
}if (true) break;

case 24:
this.state = 25;
parent._stopplaying();
// Waits 3000 ms after stopping before the state is saved.
Common.Sleep(ba,this,3000);
this.state = 47;
return;
case 47:
this.state = 25;
 if (true) break;

case 25:
this.state = 26;
parent._savestate();
 if (true) break;

case 26:
this.state = 29;
if (_ps!=0) { 
this.state = 28;
}if (true) break;

case 28:
this.state = 29;
Common.Sleep(ba,this,1000);
this.state = 48;
return;
case 48:
this.state = 29;
parent._play(BA.NumberToString(parent._currentcategoryid),parent._currentstationid);
if (true) break;

case 29:
this.state = 42;
 if (true) break;

case 31:
// CACHE CLEAR: stop playback if it runs, delete the cached tracks, then resume playback
this.state = 32;
_ps = parent._playerstate;
 if (true) break;

case 32:
this.state = 35;
if (_ps!=0) { 
this.state = 34;
}if (true) break;

case 34:
this.state = 35;
parent._stopplaying();
Common.Sleep(ba,this,3000);
this.state = 49;
return;
case 49:
this.state = 35;
 if (true) break;

case 35:
this.state = 36;
parent._resetcache();
parent.traceLog("All tracks deleted");
 if (true) break;

case 36:
this.state = 39;
if (_ps!=0) { 
this.state = 38;
}if (true) break;

case 38:
this.state = 39;
Common.Sleep(ba,this,1000);
this.state = 50;
return;
case 50:
this.state = 39;
parent._play(BA.NumberToString(parent._currentcategoryid),parent._currentstationid);
if (true) break;

case 39:
this.state = 42;
 if (true) break;

case 41:
this.state = 42;
_info = "\r\n"+"Version="+BA.NumberToString(parent._currentversion)+"\r\n"+"TTLParam="+parent._ttlparam+"\r\n"+"FreeSpace="+BA.NumberToString(parent._getfreespacemb())+"\r\n"+"Token="+parent._account.Token;
parent._phone = new Phone();
_info = _info+"\r\n"+"OS=Android"+"\r\n"+"SdkVersion="+BA.NumberToString(Phone.getSdkVersion())+"\r\n"+"Package="+B4AApplication.getPackageName();
parent.traceLog(_info);
 if (true) break;

case 42:
this.state = 45;
parent._server.IsAvailable = true;
 if (true) break;

case 44:
this.state = 45;
parent._server.IsAvailable = false;
 if (true) break;

// Both the success and failure paths end here. The job is released, and the next send is scheduled
// 30000 ms later.
case 45:
this.state = -1;
_job._release();
parent._updateconnectionstatus();
parent._schedulestatussend(30000L);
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
_job._starttime = DateTime.getNow();
Common.WaitFor("jobdone", ba, this, (Object)(_job));
this.state = 5;
return;
case 5:
this.state = 1;
_job = (httpjob) result[0];
// Logs the elapsed milliseconds since the request was started.
parent.traceLog("Connection time: "+BA.NumberToString((DateTime.getNow()-BA.ObjectToLongNumber(_job._starttime)))+". Data processing...");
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
}
