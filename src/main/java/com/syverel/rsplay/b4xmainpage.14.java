package com.syverel.rsplay;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;

public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator{
public Common __c = null;
public String _host_name = "";
public int _file_type_m4a_48 = 0;
public _accountdata _account = null;
public _serverdata _server = null;
public String _useragent = "";
public String _ttlparam = "";
public String _cachedir = "";
/**
 * True while a track download is in progress.
 */
public boolean _issearching = false;
public List _downloadqueue = null;
public List _stationtracks = null;
public Timer _downloadtimer = null;
public keyvaluestore _keyvaluestore = null;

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
			return BA.TypeToString(this, false);
		}}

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

// Downloads the track list of a station, stores it and returns an error message ("" on success).
public static class ResumableSub_DownloadStationTracks extends BA.ResumableSub {
public ResumableSub_DownloadStationTracks(com.syverel.rsplay.b4xmainpage parent,int _stationid) {
this.parent = parent;
this._stationid = _stationid;
}
com.syverel.rsplay.b4xmainpage parent;
int _stationid;
int _forlimit;
int _forstep;
String _errormessage = "";
String _url = "";
httpjob _job = null;
String _text = "";
com.syverel.rsplay.iniparser _ini = null;
String _sectionname = "";
String _stationname = "";
int _numberoftracks = 0;
int _i = 0;
com.syverel.rsplay.b4xmainpage._trackdata _track = null;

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
parent._tracelog("Download station tracks "+BA.NumberToString(_stationid));
_url = parent._host_name+"/str/stationTracks.cfm/station."+BA.NumberToString(_stationid)+"/did."+parent._account.DeviceID+"/tok."+parent._account.Token;
_job = new httpjob();
_job._initialize(ba,"",parent);
_job._download(_url);
_job._getrequest().SetHeader("User-Agent",parent._useragent);
_job._getrequest().SetHeader("TTLParam",parent._ttlparam);
// Kept so the connection time in milliseconds can be logged when the job finishes.
_job._starttime = DateTime.getNow();
Common.WaitFor("jobdone", ba, this, _job);
this.state = 17;
return;

case 17:
// resumed after JobDone
this.state = 1;
_job = (httpjob) result[0];
parent._tracelog("Connection time: "+BA.NumberToString((DateTime.getNow()-BA.ObjectToLongNumber(_job._starttime)))+". Data processing...");
continue;

case 1:
this.state = 16;
if (_job._success) { 
this.state = 3;
}else {
this.state = 15;
}
continue;

case 3:
this.state = 4;
_text = _job._getstring();
continue;

case 4:
this.state = 13;
if (_text.contains("[STATION]")) { 
this.state = 6;
}else {
this.state = 12;
}
continue;

case 6:
this.state = 7;
// The shared list is cleared here, so only the tracks of the station just downloaded remain in it.
parent._stationtracks.Initialize();
_ini = new com.syverel.rsplay.iniparser();
_ini._initialize(ba,_text);
_sectionname = "STATION";
_stationname = _ini._getvalue("STATION","Name","");
// Parsed as a double and then truncated, so "12.0" gives 12; text that is not a number throws.
_numberoftracks = (int)(Double.parseDouble(_ini._getvalue(_sectionname,"NumberOfTracks",BA.NumberToString(0))));
continue;

case 7:
// loop over TRACK_1 .. TRACK_n
this.state = 10;
_forstep = 1;
_forlimit = _numberoftracks;
_i = 1;
this.state = 18;
continue;

case 18:
this.state = 10;
// With NumberOfTracks 0 or missing the loop body never runs, and an empty list is still stored for
// the station.
if ((_forstep > 0 && _i <= _forlimit) || (_forstep < 0 && _i >= _forlimit)) this.state = 9;
continue;

case 9:
this.state = 19;
_sectionname = "TRACK_"+BA.NumberToString(_i);
_track = new com.syverel.rsplay.b4xmainpage._trackdata();
_track.Initialize();
_track.StationName = _stationname;
_track.StationID = _stationid;
_track.CatalogID = (int)(Double.parseDouble(_ini._getvalue(_sectionname,"CatalogId",BA.NumberToString(0))));
_track.Title = _ini._getvalue(_sectionname,"Title","");
_track.Artist = _ini._getvalue(_sectionname,"Artist","");
_track.ArtistFile = parent._stripdomain(_ini._getvalue(_sectionname,"ArtistFile",""));
_track.Url = parent._stripdomain(_ini._getvalue(_sectionname,"File",""));
_track.EncodingDateTime = _ini._getvalue(_sectionname,"EncodingDateTime","");
_track.Length = (int)(Double.parseDouble(_ini._getvalue(_sectionname,"Length",BA.NumberToString(0))));
// Tracks without a Gain entry get -3.
_track.Gain = Double.parseDouble(_ini._getvalue(_sectionname,"Gain",BA.NumberToString(-3)));
parent._stationtracks.Add(_track);
continue;

case 19:
this.state = 18;
// Advances by the step of 1, so sections TRACK_1 through TRACK_n are read in order.
_i = _i + 0 + _forstep;
continue;

case 10:
this.state = 13;
// Keys are per station: station 5 is stored as "StationTracks5_Data", with its time under
// "StationTracks5_Date".
parent._keyvaluestore._put("StationTracks"+BA.NumberToString(_stationid)+"_Data",parent._stationtracks.getObject());
parent._keyvaluestore._put("StationTracks"+BA.NumberToString(_stationid)+"_Date",DateTime.getNow());
parent._tracelog("Playlist "+BA.NumberToString(_stationid)+" download completed");
continue;

case 12:
this.state = 13;
_errormessage = "Invalid station playlist format";
continue;

case 13:
this.state = 16;
// Any successful response marks the server available, even when the playlist format is rejected.
parent._server.IsAvailable = Common.True;
continue;

case 15:
this.state = 16;
// An unavailable server makes the next download tick clear the whole queue.
parent._server.IsAvailable = Common.False;
_errormessage = _job._errormessage;
continue;

// Every branch ends here, so the job is always released and the status refreshed before the
// message ("" on success) is returned.
case 16:
this.state = -1;
_job._release();
parent._updateconnectionstatus();
parent._tracelog(_errormessage);
Common.ReturnFromResumableSub(this, _errormessage);
return;

default:
continue;
            }
        }
    }
}

// Takes the next queued track and downloads it into the cache directory.
public static class ResumableSub_DownloadTimer_Tick extends BA.ResumableSub {
public ResumableSub_DownloadTimer_Tick(com.syverel.rsplay.b4xmainpage parent) {
this.parent = parent;
}
com.syverel.rsplay.b4xmainpage parent;
boolean _cacheoptimizationresult = false;
com.syverel.rsplay.b4xmainpage._trackdata _track = null;
String _url = "";
httpjob _job = null;
File.OutputStreamWrapper _out = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
continue;

case 1:
this.state = 4;
// A tick that arrives while a track is still being fetched does nothing; every path that handles a
// fetched or skipped track clears this flag again.
if (parent._issearching) { 
this.state = 3;
}
continue;

case 3:
this.state = 4;
return;

case 4:
this.state = 7;
if (parent._downloadqueue.getSize()==0) { 
this.state = 6;
}
continue;

case 6:
this.state = 7;
// Disabling and re-enabling restarts the timer so the new interval counts from now.
parent._downloadtimer.setEnabled(Common.False);
parent._downloadtimer.setInterval(10000L);
parent._downloadtimer.setEnabled(Common.True);
return;

case 7:
this.state = 10;
if (Common.Not(parent._server.IsAvailable)) { 
this.state = 9;
}
continue;

case 9:
this.state = 10;
parent._downloadqueue.Clear();
parent._downloadtimer.setEnabled(Common.False);
// Waits 30 s when the server is unavailable, 60 s after a failed cache optimization, 10 s when
// idle or after an error, and 1 s while downloading.
parent._downloadtimer.setInterval(30000L);
parent._downloadtimer.setEnabled(Common.True);
return;

case 10:
this.state = 11;
Common.WaitFor("complete", ba, this, parent._optimizecache());
this.state = 31;
return;

case 31:
// resumed after the cache optimization completed
this.state = 11;
_cacheoptimizationresult = (Boolean) result[0];
continue;

case 11:
this.state = 14;
if (Common.Not(_cacheoptimizationresult)) { 
this.state = 13;
}
continue;

case 13:
this.state = 14;
parent._downloadtimer.setEnabled(Common.False);
parent._downloadtimer.setInterval(60000L);
parent._downloadtimer.setEnabled(Common.True);
return;

case 14:
this.state = 15;
parent._downloadtimer.setEnabled(Common.False);
parent._downloadtimer.setInterval(1000L);
parent._downloadtimer.setEnabled(Common.True);
// Set before the request so later ticks stay out until this track is handled.
parent._issearching = Common.True;
_track = (com.syverel.rsplay.b4xmainpage._trackdata)(parent._deepcopy(parent._downloadqueue.Get(0)));
// The queue is processed first in, first out, one track per tick.
parent._downloadqueue.RemoveAt(0);
continue;

case 15:
this.state = 18;
// Cache files are named by CatalogID alone, e.g. track 1234 is stored as "1234"; an existing file
// skips the download.
if (File.Exists(parent._cachedir,BA.NumberToString(_track.CatalogID))) { 
this.state = 17;
}
continue;

case 17:
this.state = 18;
parent._issearching = Common.False;
parent._tracelog("Track "+BA.NumberToString(_track.CatalogID)+" already exists");
return;

case 18:
this.state = 19;
// Track URLs had their domain stripped, so the host is prefixed here, giving host + path +
// "/filetype.N/method.4".
_url = parent._host_name+_track.Url+"/filetype."+BA.NumberToString(parent._file_type_m4a_48)+"/method.4";
_job = new httpjob();
_job._initialize(ba,"",parent);
_job._download(_url);
_job._getrequest().SetHeader("User-Agent",parent._useragent);
_job._getrequest().SetHeader("TTLParam",parent._ttlparam);
Common.WaitFor("jobdone", ba, this, _job);
this.state = 32;
return;

case 32:
// resumed after JobDone
this.state = 19;
_job = (httpjob) result[0];
continue;

case 19:
this.state = 30;
if (_job._success) { 
this.state = 21;
}else {
this.state = 29;
}
continue;

case 21:
this.state = 22;
continue;

case 22:
// only a complete download is written to the cache
this.state = 27;
if (_job._response.getContentLength()==parent._getdownloadedlength(_job)) { 
this.state = 24;
}else {
this.state = 26;
}
continue;

case 24:
this.state = 27;
_out = new File.OutputStreamWrapper();
// Append is off, so an older file with the same name is overwritten.
_out = File.OpenOutput(parent._cachedir,BA.NumberToString(_track.CatalogID),Common.False);
File.Copy2(_job._getinputstream().getObject(),_out.getObject());
_out.Close();
parent._issearching = Common.False;
continue;

case 26:
this.state = 27;
parent._tracelog("Partially downloaded track "+BA.NumberToString(_track.CatalogID));
parent._issearching = Common.False;
continue;

case 27:
this.state = 30;
continue;

case 29:
this.state = 30;
parent._tracelog("DownloadTrack: "+BA.NumberToString(_job._response.getStatusCode())+" "+parent._getstatusdescription(_job)+" "+_url);
parent._downloadtimer.setEnabled(Common.False);
parent._downloadtimer.setInterval(10000L);
parent._downloadtimer.setEnabled(Common.True);
parent._issearching = Common.False;
continue;

case 30:
this.state = -1;
_job._release();
continue;

default:
continue;
            }
        }
    }
}
}
