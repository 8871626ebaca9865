package com.syverel.rsplay;

import android.graphics.Bitmap;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

import b4a.example3.customlistview;

public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static class _categorydata {
        public int ID;
        public String ImagePath;
        public boolean IsInitialized;
        public String Name;
        public String ShortName;
        public String Stations;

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
    public Common __c = null;
    public String _host_name = "";
    public int _view_player = 0;
    public int _view_categories = 0;
    public int _view_stations = 0;
    public int _view_favorites = 0;
    public int _view_search = 0;
    public _accountdata accountData = null;
    public _serverdata serverData = null;
    public String userAgent = "";
    public String appName = "";
    public String ttlParam = "";
    public boolean historyBusy = false;
    public int currentView = 0;
    public int currentCategoryId = 0;
    public int currentCategoryId2 = 0;
    public int stationsScrollOffset = 0;
    public int previousView = 0;
    public anywheresoftware.b4a.objects.collections.List historyList = null;
    public anywheresoftware.b4a.objects.collections.List favoriteIds = null;
    public b4xorderedmap categories = null;
    public anywheresoftware.b4a.objects.B4XViewWrapper _leftbutton = null;
    public anywheresoftware.b4a.objects.B4XViewWrapper _headerlabel = null;
    public b4a.example3.customlistview _customlistview = null;
    public keyvaluestore keyValueStore = null;
    public B4XViewWrapper.XUI xui = null;
public static class ResumableSub_HeaderLabel_Click extends BA.ResumableSub {
    public ResumableSub_HeaderLabel_Click(b4xmainpage parent) {
        this.parent = parent;
    }
    b4xmainpage parent;
    _categorydata _category = null;

    @Override
    public void resume(BA ba, Object[] result) throws Exception{

        while (true) {
            switch (state) {
                case -1:
return;

case 0:
this.state = 1;
;
this.state = 8;
// Only reacts in the player view and only when the header shows text; in every other case the sub
// ends without changing the view.
if (parent.currentView==parent._view_player && parent._headerlabel.getText().equals("")==false) { 
this.state = 3;
}
;
 if (true) break;

case 3:
this.state = 4;
_category = (_categorydata)(parent.categories._get(parent.currentCategoryId));
// The category's Stations field is a comma-separated string, so "3,7,12" becomes a three-entry
// list of station entries.
parent.showStations(parent._view_stations,_category.Name,parent.__c.ArrayToList(parent.__c.Regex.Split(",",_category.Stations)));
 if (true) break;

case 4:
this.state = 7;
// currentCategoryId2 holds the category last shown; a different category starts at the top instead
// of at the saved scroll offset.
if (parent.currentCategoryId2!=parent.currentCategoryId) { 
this.state = 6;
}
;
 if (true) break;

case 6:
this.state = 7;
parent.stationsScrollOffset = (int) (0);
 if (true) break;

case 7:
this.state = 8;
parent.currentCategoryId2 = parent.currentCategoryId;
// Yield once so the list is laid out before restoring the scroll position
parent.__c.Sleep(ba,this,0);
this.state = 9;
return;
case 9:
this.state = 8;
;
parent._customlistview._sv.setScrollViewOffsetY(parent.stationsScrollOffset);
 if (true) break;

case 8:
this.state = -1;
;
if (true) break;

            }
        }
    }
}
public static class ResumableSub_HistoryTimer_Tick extends BA.ResumableSub {
    public ResumableSub_HistoryTimer_Tick(b4xmainpage parent) {
        this.parent = parent;
    }
    b4xmainpage parent;
    int _numberofitems = 0;
    String _text = "";
    int limit16;
    int limit27;
    int step16;
    int step27;
    int _i = 0;
    String _url = "";
    httpjob _j = null;

    @Override
    public void resume(BA ba, Object[] result) throws Exception{

        while (true) {
try {

        while (true) {
            switch (state) {
                case -1:
return;

case 0:
this.state = 1;
;
if (true) break;

case 1:
this.state = 4;
boolean _x = parent.canLogHistory();
if (parent.__c.Not(_x)) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
if (true) return ;
if (true) break;

case 4:
this.state = 7;
;
if (parent.historyBusy) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
if (true) return ;
if (true) break;

case 7:
this.state = 10;
;
// Each guard above returns before historyBusy is set, so an early exit never leaves the flag stuck
// on.
if (parent.serverData.IsAvailable == parent.__c.False) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
if (true) return ;
if (true) break;

case 10:
this.state = 13;
;
if (parent.historyList.getSize() == 0) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
if (true) return ;
if (true) break;

case 13:
this.state = 14;
;
// Set before the first wait so a later tick that arrives while this upload is in flight sees the
// flag and returns.
parent.historyBusy = parent.__c.True;
// Sends at most 10 events per tick; with 25 queued items, 10 go now and 15 wait for later ticks.
_numberofitems = (int) (parent.__c.Min(10,parent.historyList.getSize()));
_text = "info=[HISTORY]"+BA.ObjectToString(parent.__c.Chr(13))+BA.ObjectToString(parent.__c.Chr(10))+"NumberOfEvents="+BA.NumberToString(_numberofitems)+BA.ObjectToString(parent.__c.Chr(13))+BA.ObjectToString(parent.__c.Chr(10));
if (true) break;

case 14:
this.state = 17;
this.step16 = 1;
this.limit16 = _numberofitems;
_i = (int) (1) ;
this.state = 34;
if (true) break;

case 16:
this.state = 35;
// Event numbers start at 1 while the list is zero-based, so EVENT_1 carries item 0.
_text = _text+"[EVENT_"+BA.NumberToString(_i)+"]"+BA.ObjectToString(parent.__c.Chr(13))+BA.ObjectToString(parent.__c.Chr(10))+BA.ObjectToString(parent.historyList.Get((int) (_i-1)));
 if (true) break;

case 17:
this.state = 18;
;
_url = parent._host_name+"/rsc/str/HistLogging.cfm/did."+parent.accountData.DeviceID+"/tok."+parent.accountData.Token;
_j = new httpjob();
_j._initialize(ba,"",parent);
_j._poststring(_url,_text);
_j._getrequest().SetHeader("User-Agent",parent.userAgent);
_j._getrequest().SetHeader("TTLParam",parent.ttlParam);
parent.__c.WaitFor("jobdone", ba, this, (Object)(_j));
this.state = 36;
return;
case 36:
this.state = 18;
_j = (httpjob) result[0];
;
if (true) break;

case 18:
this.state = 33;
// On failure the list is left untouched, so the same events are sent again on a later tick.
if (_j._success) { 
this.state = 20;
}else {
this.state = 32;
}if (true) break;

case 20:
this.state = 21;
if (true) break;

// Removes one front item per event sent, in the same order they were appended to the request body.
case 21:
this.state = 30;
this.step27 = 1;
this.limit27 = _numberofitems;
_i = (int) (1) ;
this.state = 37;
if (true) break;

case 23:
this.state = 24;
if (true) break;

case 24:
this.state = 29;
this.catchState = 28;
this.state = 26;
if (true) break;

case 26:
this.state = 29;
this.catchState = 28;
// Sent events are removed from the front of the list
parent.historyList.RemoveAt((int) (0));
 if (true) break;

case 28:
this.state = 29;
this.catchState = 0;
// A failed removal is only logged; the loop continues with the next one and the list is still
// saved.
parent.__c.LogImpl("63211295",BA.ObjectToString(parent.__c.LastException(ba)),0);
 if (true) break;

case 29:
this.state = 38;
this.catchState = 0;
;
 if (true) break;

case 30:
this.state = 33;
// Saves the trimmed list so events already sent are not reloaded from storage.
parent.keyValueStore._put("HistoryList",parent.historyList.getObject());
 if (true) break;

case 32:
this.state = 33;
parent.traceLog(BA.NumberToString(_j._response.getStatusCode())+" "+_j._errormessage);
 if (true) break;

case 33:
this.state = -1;
;
// Runs after both success and failure, so the job is always released and historyBusy is always
// cleared once an upload has started.
_j._release();
parent.historyBusy = parent.__c.False;
 if (true) break;

case 34:
this.state = 17;
if ((this.step16 > 0 && _i <= this.limit16) || (this.step16 < 0 && _i >= this.limit16)) this.state = 16;
if (true) break;

case 35:
this.state = 34;
_i = ((int)(0 + _i + this.step16)) ;
if (true) break;

case 37:
this.state = 30;
if ((this.step27 > 0 && _i <= this.limit27) || (this.step27 < 0 && _i >= this.limit27)) this.state = 23;
if (true) break;

case 38:
this.state = 37;
_i = ((int)(0 + _i + this.step27)) ;
if (true) break;
}
} 
       } 
    catch (Exception e41) {			if (catchState == 0) throw e41; state = catchState; ba.setLastException(e41);}
        }
}
}
public static class ResumableSub_LeftButton_Click extends BA.ResumableSub {
    public ResumableSub_LeftButton_Click(b4xmainpage parent) {
        this.parent = parent;
    }
    b4xmainpage parent;
    _categorydata _category = null;
    String _connectionmessage = "";

    @Override
    public void resume(BA ba, Object[] result) throws Exception{

        while (true) {
            switch (state) {
                case -1:
return;

case 0:
this.state = 1;
parent.applyPressedStyle((B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), parent.__c.Sender(ba)));
if (true) break;

case 1:
this.state = 24;
// switchObjectToInt returns the index of the first matching value, or -1, which falls to default.
// Stations goes back to categories, search goes back to previousView, and every other view runs a
// connection check.
switch (BA.switchObjectToInt(parent.currentView,parent._view_stations,parent._view_search)) {
case 0: {
this.state = 3;
if (true) break;
}
case 1: {
this.state = 5;
if (true) break;
}
default: {
this.state = 17;
if (true) break;
}
}
if (true) break;

case 3:
this.state = 24;
parent.showCategories();
 if (true) break;

case 5:
this.state = 6;
if (true) break;

case 6:
this.state = 15;
// A previousView that matches none of these values leaves the current view as it is.
switch (BA.switchObjectToInt(parent.previousView,parent._view_player,parent._view_categories,parent._view_stations,parent._view_favorites)) {
case 0: {
this.state = 8;
if (true) break;
}
case 1: {
this.state = 10;
if (true) break;
}
case 2: {
this.state = 12;
if (true) break;
}
case 3: {
this.state = 14;
if (true) break;
}
}
if (true) break;

case 8:
this.state = 15;
parent.showPlayer();
 if (true) break;

case 10:
this.state = 15;
parent.showCategories();
 if (true) break;

case 12:
this.state = 15;
// Uses currentCategoryId2, the last category shown, so the list the user came from is restored.
_category = (_categorydata)(parent.categories._get(parent.currentCategoryId2));
parent.showStations(parent._view_stations,_category.Name,parent.__c.ArrayToList(parent.__c.Regex.Split(",",_category.Stations)));
 if (true) break;

case 14:
this.state = 15;
parent.showStations(parent._view_favorites,"Favorite stations",parent.favoriteIds);
 if (true) break;

case 15:
this.state = 24;
;
 if (true) break;

case 17:
this.state = 18;
;
parent._leftbutton.setText(BA.ObjectToCharSequence(parent.__c.Chr((int) (58944))));
// Suspends until checkConnection raises "complete". Its string result is empty when the server is
// reachable and holds the message to show otherwise.
parent.__c.WaitFor("complete", ba, this, (Object)(parent.checkConnection()));
this.state = 25;
return;
case 25:
this.state = 18;
_connectionmessage = (String) result[0];
;
// Runs before either message box so the status display is refreshed whatever the outcome.
parent.updateConnectionStatus();
if (true) break;

case 18:
this.state = 23;
if ((_connectionmessage.equals("") == false)) { 
this.state = 20;
}else {
this.state = 22;
}if (true) break;

case 20:
this.state = 23;
parent.xui.Msgbox2Async(ba,(BA.ObjectToCharSequence(_connectionmessage)),(BA.ObjectToCharSequence(parent.appName)),"OK","","",(CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap) parent.__c.Null));
 if (true) break;

case 22:
this.state = 23;
parent.xui.Msgbox2Async(ba,(BA.ObjectToCharSequence("Server Is available!")),(BA.ObjectToCharSequence(parent.appName)),"OK","","",(CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap) parent.__c.Null));
 if (true) break;

case 23:
this.state = 24;
;
 if (true) break;

case 24:
this.state = -1;
;
if (true) break;

            }
        }
    }
}
}
