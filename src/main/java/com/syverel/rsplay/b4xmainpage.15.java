package com.syverel.rsplay;

import android.graphics.Bitmap;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.streams.File;

import b4a.example3.customlistview;

public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator{
public Common __c = null;
public String _host_name = "";
public int _view_categories = 0;
public int _view_settings = 0;
public int _view_favorites = 0;
public _accountdata _account = null;
public String _appname = "";
public int _currentview = 0;
public List _downloadqueue = null;
public List _favoriteids = null;
public customlistview _customlistview = null;
public keyvaluestore _keyvaluestore = null;
public B4XViewWrapper.XUI _xui = null;
public starter _starter = null;

public static class ResumableSub_DownloadUpdate extends BA.ResumableSub {
public ResumableSub_DownloadUpdate(b4xmainpage parent) {
this.parent = parent;
}
b4xmainpage parent;
String _updatedir = "";
String _ext = "";
String _updatename = "";
String _errormessage = "";
String _url = "";
httpjob _j = null;
File.OutputStreamWrapper _out = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
                Common.ReturnFromResumableSub(this,null);return;
            case 0:
                state = 1;
_updatedir = parent._starter._config._updatedir;
_ext = ".apk";
_updatename = parent._appname +BA.NumberToString(parent._account.ActualVersion);
_errormessage = "";
_url = parent._host_name+"/str/app/rsplay"+_ext;
_j = new httpjob();
_j._initialize(ba,"",parent);
_j._download(_url);
// remember when the request started to log the connection time
_j._starttime = DateTime.getNow();
Common.WaitFor("jobdone", ba, this, _j);
state = 11;
return;
case 11:
state = 1;
_j = (httpjob) result[0];
parent._tracelog("Connection time: "+BA.NumberToString(DateTime.getNow()-BA.ObjectToLongNumber(_j._starttime))+". Data processing...");
 if (true) break;

case 1:
state = 10;
if (_j._success) { 
state = 3;
}else {
state = 9;
}if (true) break;

case 3:
state = 4;
_out = new File.OutputStreamWrapper();
_out = File.OpenOutput(_updatedir,_updatename+_ext,Common.False);
File.Copy2((java.io.InputStream)(_j._getinputstream().getObject()),(java.io.OutputStream)(_out.getObject()));
_out.Close();
 if (true) break;

case 4:
state = 7;
// an incomplete download does not match the reported content length
if (File.Size(_updatedir,_updatename+_ext)!=parent._getcontentlength(_j)) { 
state = 6;
}if (true) break;

case 6:
state = 7;
parent._deleteoldupdatefiles();
_errormessage = "The update file was not completely downloaded and will be deleted";
 if (true) break;

case 7:
state = 10;
 if (true) break;

case 9:
state = 10;
_errormessage = _j._errormessage;
 if (true) break;

case 10:
state = -1;
_j._release();
Common.ReturnFromResumableSub(this,_errormessage);
return;
            default:
                if (true) break;
            }
        }
    }
}
public static class ResumableSub_FavoritesButton_Click extends BA.ResumableSub {
public ResumableSub_FavoritesButton_Click(b4xmainpage parent) {
this.parent = parent;
}
b4xmainpage parent;
int _result = 0;
String _errormessage = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
                return;
            case 0:
                state = 1;
parent._applypressedstyle((B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), Common.Sender(ba)));
if (true) break;

case 1:
// the button's action depends on the view currently shown
state = 33;
if (parent._currentview==parent._view_favorites && parent._favoriteids.getSize()>0) { 
state = 3;
}else 
{
if (parent._currentview==parent._view_categories) { 
state = 9;
}else 
{
if (parent._currentview==parent._view_settings) { 
state = 22;
}else {
state = 32;
}}}
if (true) break;

case 3:
state = 4;
parent._xui.Msgbox2Async(ba,(BA.ObjectToCharSequence("Delete all favorite stations?")),(BA.ObjectToCharSequence(parent._appname)),"Yes","","No",(CanvasWrapper.BitmapWrapper)(AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap)(Common.Null))));
Common.WaitFor("msgbox_result", ba, this, null);
this.state = 34;
return;
case 34:
this.state = 4;
_result = (int) result[0];
if (true) break;

case 4:
state = 7;
if (_result==parent._xui.DialogResponse_Positive) { 
state = 6;
}if (true) break;

case 6:
state = 7;
parent._favoriteids.Clear();
parent._customlistview._clear();
parent._keyvaluestore._put("FavoritesList",(Object)(parent._favoriteids.getObject()));
parent._showplayer();
parent._downloadqueue.Clear();
parent._schedulenextdownload((long) (1000));
 if (true) break;

case 7:
state = 33;
 if (true) break;

case 9:
state = 10;
parent._showloading("Updating stations...");
Common.WaitFor("complete", ba, this, parent._downloadcategories());
this.state = 35;
return;
case 35:
this.state = 10;
_errormessage = (String) result[0];
if (true) break;

case 10:
state = 13;
if ((_errormessage).equals("") == false) { 
state = 12;
}if (true) break;

case 12:
state = 13;
parent._showerror(_errormessage);
return;

case 13:
state = 14;
Common.WaitFor("complete", ba, this, parent._downloadstations());
this.state = 36;
return;
case 36:
this.state = 14;
_errormessage = (String) result[0];
if (true) break;

case 14:
state = 17;
if ((_errormessage).equals("") == false) { 
state = 16;
}if (true) break;

case 16:
state = 17;
parent._showerror(_errormessage);
return;

case 17:
state = 20;
if (parent._currentview==parent._view_categories) { 
state = 19;
}if (true) break;

case 19:
state = 20;
parent._showcategories();
 if (true) break;

case 20:
state = 33;
 if (true) break;

case 22:
state = 23;
parent._xui.Msgbox2Async(ba,(BA.ObjectToCharSequence("Reset settings?")),(BA.ObjectToCharSequence(parent._appname)),"Yes","","No",(CanvasWrapper.BitmapWrapper)(AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap)(Common.Null))));
Common.WaitFor("msgbox_result", ba, this, null);
this.state = 37;
return;
case 37:
this.state = 23;
_result = (int) result[0];
if (true) break;

case 23:
state = 26;
if (_result==parent._xui.DialogResponse_Positive) { 
state = 25;
}if (true) break;

case 25:
state = 26;
parent._stopplaying();
parent._savestate();
 if (true) break;

case 26:
state = 27;
parent._xui.Msgbox2Async(ba,(BA.ObjectToCharSequence("Clear cache?")),(BA.ObjectToCharSequence(parent._appname)),"Yes","","No",(CanvasWrapper.BitmapWrapper)(AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap)(Common.Null))));
Common.WaitFor("msgbox_result", ba, this, null);
this.state = 38;
return;
case 38:
this.state = 27;
_result = (int) result[0];
if (true) break;

case 27:
state = 30;
if (_result==parent._xui.DialogResponse_Positive) { 
state = 29;
}if (true) break;

case 29:
state = 30;
parent._stopplaying();
parent._resetcache();
 if (true) break;

case 30:
state = 33;
 if (true) break;

case 32:
state = 33;
parent._showstations(parent._view_favorites,"Favorite stations",parent._favoriteids);
 if (true) break;

case 33:
state = -1;
 if (true) break;
            default:
                if (true) break;
            }
        }
    }
}
}
