package com.syverel.rsplay;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.collections.List;

public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public Common __c = null;
    public  String _host_name = "";
    public  int _view_stations;
    public  int _view_search;
    public  _serverdata serverData;
    public  _trackdata currentTrack;
    public  String downloadDir = "";
    public  int currentView;
    public  int playIndex;
    public  int currentStationId;
    public  List stationTracks;
    public  List downloadQueue;
    public  List favoriteIds;
    public  b4xorderedmap stations;
    public  B4XViewWrapper _leftbutton;
    public  keyvaluestore keyValueStore;
/**
 * Track record. Initialize clears every field to zero, false or an empty string and sets
 * IsInitialized.
 */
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
/**
 * Station record. Initialize clears the fields the same way.
 */
public static class _stationdata{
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
public static class ResumableSub_ConnectionStatusUpdate extends BA.ResumableSub {
public ResumableSub_ConnectionStatusUpdate(com.syverel.rsplay.b4xmainpage parent) {
this.parent = parent;
}
com.syverel.rsplay.b4xmainpage parent;

@Override
public void resume(BA ba, Object[] result) throws Exception{
while(true) {

    switch (state) {
        case -1:
return;

case 0:
//C
state = 1;
// Sleep(0) lets the current event finish before the button is updated.
parent.__c.Sleep(ba, this, 0);
this.state = 13;
return;
case 1:
//C
state = 12;

        // switchObjectToInt gives 0 for the stations view and 1 for the search view, and both
        // leave the button unchanged. Any other view shows one of two glyphs depending on server
        // availability.
        switch (BA.switchObjectToInt(parent.currentView,parent._view_stations,parent._view_search)) {
            case 0: 
            case 1: 
state = 3;

            break;
            default: 
state = 5;

            break;
        }
 continue;
case 3:
//C
state = 12;
return;
case 5:
//C
state = 6;

 continue;
case 6:
//C
state = 11;
if (parent.serverData.IsAvailable == true) { 
state = 8;
}else {
state = 10;
}
 continue;
case 8:
//C
state = 11;
parent._leftbutton.setText(BA.ObjectToCharSequence(parent.__c.Chr((int) (0xe2c2))));
 continue;
case 10:
//C
state = 11;
parent._leftbutton.setText(BA.ObjectToCharSequence(parent.__c.Chr((int) (0xe2c1))));
 break;
case 11:
//C
state = 12;
;
if (true) break;
case 12:
//C
state = -1;
;
return;

case 13:
state=1;
break;
}}

}
}
/**
 * Queues the next tracks of the current station for download, starting after the playing track and
 * wrapping around the list. It returns without doing anything while the server is unavailable.
 */
public static class ResumableSub_CreateDoawnloadList extends BA.ResumableSub {
public ResumableSub_CreateDoawnloadList(com.syverel.rsplay.b4xmainpage parent) {
this.parent = parent;
}
com.syverel.rsplay.b4xmainpage parent;
String _downloadstationtracksmessage = "";
int _i = 0;
_trackdata _td = null;
int _startindex = 0;
int _maxcount = 0;
int _count = 0;
anywheresoftware.b4a.objects.collections.List _list = null;
int _index = 0;
int step7;
int limit7;
int step32;
int limit32;
int step39;
int limit39;
int step46;
int limit46;
int step53;
int limit53;

@Override
public void resume(final anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

    while (true) {

        switch (state) {
            case -1:return;

case 0:
//C
state = 1;
 break;
case 1:
//if
state = 4;
if (parent.serverData.IsAvailable==parent.__c.False) { 
state = 3;
}
if (true) break;

case 3:
//C
state = 4;
return;
case 4:
//if
state = 15;
if (parent.stationTracks.getSize()==0) { 
state = 6;
}
 if (true) break;

case 6:
//C
state = 7;
// The list is fetched only when it is empty. The current-track search below runs only on this
// path, and playIndex is reset to -1 first in case no track matches.
parent.__c.WaitFor("complete", ba, this, parent.downloadStationTracks(parent.currentStationId));
this.state = 55;
return;
case 55:
//C
this.state = 7;
_downloadstationtracksmessage = (String) result[0];
;
parent.playIndex = (int) (-1);
 if (true) break;

case 7:
//for
this.state = 14;
this.step7 = 1;
this.limit7 = (int) (parent.stationTracks.getSize()-1);
_i = (int) (0) ;
this.state = 56;
if (true) break;

case 56:
//C
this.state = 14;
if ((step7 > 0 && _i <= limit7) || (step7 < 0 && _i >= limit7)) this.state = 9;
if (true) break;

case 57:
//C
this.state = 56;
_i = ((int)(0 + _i + step7));
if (true) break;

case 9:
//C
this.state = 10;
_td = (_trackdata)(parent.stationTracks.Get(_i));
 if (true) break;

case 10:
//if
this.state = 13;
if (parent.currentTrack.CatalogID ==_td.CatalogID) { 
this.state = 12;
}
 if (true) break;

case 12:
//C
this.state = 13;
parent.playIndex = _i;
// The match is persisted per station under "StationTracks<id>_PlayIndex", so each station keeps
// its own position.
parent.keyValueStore._put(("StationTracks"+BA.NumberToString(parent.currentStationId)+"_PlayIndex"),(Object)(parent.playIndex));
// Track found: leave the search loop
this.state = 14;
 if (true) break;

case 13:
//C
this.state = 57;
;
 if (true) break;

case 14:
//C
this.state = 15;
;
 if (true) break;

case 15:
//C
this.state = 16;
// The download window starts just after the playing track. With playIndex -1 (no match or a fresh
// list) it starts at 0, and past the last index it wraps to 0.
_startindex = (int) (parent.playIndex+1) ;
 if (true) break;

case 16:
//if
this.state = 19;
if (_startindex>parent.stationTracks.getSize()-1) { 
this.state = 18;
}
 if (true) break;

case 18:
//C
this.state = 19;
_startindex = (int) (0) ;
 if (true) break;

case 19:
//C
this.state = 20;
parent.traceLog("Start download position "+BA.NumberToString(_startindex));
_maxcount = (int) (0) ;
 if (true) break;

case 20:
//if
this.state = 25;
// Favorite stations get up to 50 tracks, capped at the list size; other stations get 3.
if (parent.favoriteIds.IndexOf((Object)(parent.currentStationId))==-1) { 
this.state = 22;
}else {
this.state = 24;
}
 if (true) break;

case 22:
//C
this.state = 25;
_maxcount = (int) (3) ;
parent.traceLog("Max "+BA.NumberToString(_maxcount)+" tracks to download");
 if (true) break;

case 24:
//C
this.state = 25;
_maxcount = (int) (parent.__c.Min(50,parent.stationTracks.getSize())) ;
parent.traceLog("Favorite station. Max "+BA.NumberToString(_maxcount)+" tracks to download");
 if (true) break;

case 25:
//C
this.state = 26;
_count = (int) (0) ;
_list = new anywheresoftware.b4a.objects.collections.List();
_list.Initialize();
 if (true) break;

case 26:
//for
this.state = 40;
this.step32 = 1;
this.limit32 = (int) (parent.stationTracks.getSize()-1);
_index = _startindex;
this.state = 58;
if (true) break;

case 58:
//C
this.state = 40;
if ((step32 > 0 && _index <= limit32) || (step32 < 0 && _index >= limit32)) this.state = 28;
if (true) break;

case 59:
//C
this.state = 58;
_index = ((int)(0 + _index + step32));
if (true) break;

case 28:
//C
this.state = 29;
// _count counts every track examined, not just the ones that need downloading, so a non-favorite
// station looks at 3 tracks and may queue fewer, or none.
_count = (int) (_count+1) ;
_td = (_trackdata)(parent.stationTracks.Get(_index));
 if (true) break;

case 29:
//if
this.state = 32;
if (parent.needsDownload(_td)==parent.__c.True) { 
this.state = 31;
}
 if (true) break;

case 31:
//C
this.state = 32;
_list.Add((Object)(_td));
 if (true) break;

case 32:
//if
this.state = 39;
if (_count>=_maxcount) { 
this.state = 34;
}
 if (true) break;

case 34:
//C
this.state = 35;
 if (true) break;

case 35:
//for
this.state = 38;
this.step39 = -1;
this.limit39 = (int) (0);
// Inserting at index 0 while walking the list backwards puts the batch at the front of
// downloadQueue in its original order: for [A, B, C], C goes in first, then B, then A, giving A,
// B, C ahead of anything already queued.
_i = (int) (_list.getSize()-1) ;
this.state = 60;
if (true) break;

case 60:
//C
this.state = 38;
if ((step39 > 0 && _i <= limit39) || (step39 < 0 && _i >= limit39)) this.state = 37;
if (true) break;

case 61:
//C
this.state = 60;
_i = ((int)(0 + _i + step39));
if (true) break;

case 37:
//C
this.state = 61;
parent.downloadQueue.InsertAt((int) (0),_list.Get(_i));
 if (true) break;

case 38:
//C
this.state = 39;
parent.traceLog("Added for download "+BA.NumberToString(_list.getSize())+" of "+BA.NumberToString(parent.stationTracks.getSize())+" tracks");
// The batch is queued only when _count reaches _maxcount. If both loops run out of tracks first,
// nothing is added to downloadQueue.
return;

case 39:
//C
this.state = 59;
;
 if (true) break;

case 40:
//for
this.state = 54;
this.step46 = 1;
// This is the wrap-around half: after reaching the end of the list, it continues from 0 up to the
// track before the start position. It uses the same _count and _list as the first loop.
this.limit46 = (int) (_startindex-1);
_index = (int) (0) ;
this.state = 62;
if (true) break;

case 62:
//C
this.state = 54;
if ((step46 > 0 && _index <= limit46) || (step46 < 0 && _index >= limit46)) this.state = 42;
if (true) break;

case 63:
//C
this.state = 62;
_index = ((int)(0 + _index + step46));
if (true) break;

case 42:
//C
this.state = 43;
_count = (int) (_count+1) ;
_td = (_trackdata)(parent.stationTracks.Get(_index));
 if (true) break;

case 43:
//if
this.state = 46;
if (parent.needsDownload(_td)==parent.__c.True) { 
this.state = 45;
}
 if (true) break;

case 45:
//C
this.state = 46;
_list.Add((Object)(_td));
 if (true) break;

case 46:
//if
this.state = 53;
if (_count>=_maxcount) { 
this.state = 48;
}
 if (true) break;

case 48:
//C
this.state = 49;
 if (true) break;

case 49:
//for
this.state = 52;
this.step53 = -1;
this.limit53 = (int) (0);
_i = (int) (_list.getSize()-1) ;
this.state = 64;
if (true) break;

case 64:
//C
this.state = 52;
if ((step53 > 0 && _i <= limit53) || (step53 < 0 && _i >= limit53)) this.state = 51;
if (true) break;

case 65:
//C
this.state = 64;
_i = ((int)(0 + _i + step53));
if (true) break;

case 51:
//C
this.state = 65;
parent.downloadQueue.InsertAt((int) (0),_list.Get(_i));
 if (true) break;

case 52:
//C
this.state = 53;
parent.traceLog("Added for download "+BA.NumberToString(_list.getSize())+" of "+BA.NumberToString(parent.stationTracks.getSize())+" tracks");
return;

case 53:
//C
this.state = 63;
;
 if (true) break;

case 54:
//C
this.state = -1;
;
 if (true) break;
}
}

}
}
public static class ResumableSub_CustomImagesUpdate extends BA.ResumableSub {
public ResumableSub_CustomImagesUpdate(com.syverel.rsplay.b4xmainpage parent) {
this.parent = parent;
}
com.syverel.rsplay.b4xmainpage parent;
_stationdata _station = null;
String _filename = "";
httpjob _job = null;
anywheresoftware.b4a.BA.IterableList group1;
int index1;
int groupLen1;

@Override
public void resume(final anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

    while (true) {
try {
        switch (state) {
            case -1:return;

case 0:
//C
this.state = 1;
 break;
case 1:
//for
this.state = 22;
group1 = parent.stations._getvalues();
index1 = 0;
groupLen1 = group1.getSize();
this.state = 23;
if (true) break;

case 3:
//C
this.state = 4;
_filename = parent.getFileName(_station.ImagePath);
 if (true) break;

case 4:
//if
this.state = 21;
// Only custom-category images that are already stored locally are checked. Stations without a
// local file are skipped.
if (parent.__c.File.Exists(parent.downloadDir,_filename)==parent.__c.True && _station.Category.startsWith("Custom")) { 
this.state = 6;
}
 if (true) break;

case 6:
//C
this.state = 7;
_job = new httpjob();
_job._initialize(ba,"",parent);
_job._download(parent._host_name+_station.ImagePath);
// Each image request waits at most 3000 ms.
_job._getrequest().setTimeout((int) (3000));
parent.__c.WaitFor("jobdone", ba, this, _job);
this.state = 25;
return;
case 25:
//C
this.state = 7;
_job = (httpjob) result[0];
;
 if (true) break;

case 7:
//if
this.state = 20;
if (_job._success) { 
this.state = 9;
}
if (true) break;

case 9:
//C
this.state = 10;
 if (true) break;

case 10:
//if
this.state = 19;
// A Content-Length that differs from the local file size marks the stored image as out of date,
// and it is deleted.
if (parent.getContentLength(_job)!=parent.__c.File.Size(parent.downloadDir,_filename)) { 
this.state = 12;
}
if (true) break;

case 12:
//C
this.state = 13;
 if (true) break;

case 13:
//try
this.state = 18;
// A failing delete jumps to state 17 through catchState, where it is logged and the loop moves on
// to the next station.
this.catchState = 17;
this.state = 15;
if (true) break;

case 15:
//C
this.state = 18;
this.catchState = 17;
parent.__c.File.Delete(parent.downloadDir,_filename);
 if (true) break;

case 17:
//C
this.state = 18;
this.catchState = 0;
parent.__c.LogImpl("61441807",BA.ObjectToString(parent.__c.LastException(ba)),0);
 if (true) break;

case 18:
//C
this.state = 19;
this.catchState = 0;
;
 if (true) break;

case 19:
//C
this.state = 20;
;
 if (true) break;

case 20:
//C
this.state = 21;
;
// The job is released on both success and failure before the next station is processed.
_job._release();
 if (true) break;

case 21:
//C
this.state = 24;
;
 if (true) break;

case 22:
//C
this.state = -1;
;
 if (true) break;

case 23:
//C
this.state = 22;
if (index1 < groupLen1) {
this.state = 3;
_station = (_stationdata) group1.Get(index1);
}if (true) break;

case 24:
//C
this.state = 23;
index1++;
if (true) break;
}
} 
       catch (Exception e) {
			// With catchState 0 no handler is active, so the exception propagates to the caller.
			if (catchState == 0) throw e;
			this.state = catchState;
			ba.setLastException(e);}
    }

}
}
}
