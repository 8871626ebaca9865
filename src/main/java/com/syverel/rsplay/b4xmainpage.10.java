package com.syverel.rsplay;

import android.graphics.Bitmap;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.B4AApplication;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.streams.File;

/**
 * Each ResumableSub below is a state machine: WaitFor records the next state and returns, and the
 * runtime later calls resume with the awaited values in result, starting at result[0].
 */
public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public Common __c = null;
    public int _update_none = 0;
    public int _update_downloading = 0;
    public int _update_downloaded = 0;
    public int _update_error = 0;
    public _accountdata _account = null;
    public _serverdata _server = null;
    public String _appname = "";
    /**
     * Holds one of the _update_* values and gates CheckUpdate.
     */
    public int _updatestate = 0;
    /**
     * Compared with _account.ActualVersion to decide whether an update exists.
     */
    public double _currentversion = 0.0;
    public B4XViewWrapper _messagelabel = null;
    public B4XViewWrapper _updatebutton = null;
    public B4XViewWrapper.XUI _xui = null;
    public starter _starter = null;

public static class _serverdata{
public long ConnectionDateTime;
public boolean IsAvailable;
public boolean IsInitialized;
/**
 * A fresh record counts as unavailable with a zero connection time until a check succeeds.
 */
public void Initialize() {
IsInitialized = true;
IsAvailable = false;
ConnectionDateTime = 0L;
}
@Override
 public String toString() {
					return BA.TypeToString(this, false);}
}
// Checks storage, package installation and overlay permissions; opens the matching settings screen
// where needed and then checks again.
public static class ResumableSub_CheckPermissions extends BA.ResumableSub {
public ResumableSub_CheckPermissions(b4xmainpage parent) {
this.parent = parent;
}
b4xmainpage parent;
int _result = 0;
IntentWrapper _i = null;
String _methodname = "";
Object[] _args = null;
boolean _checkpermissionsresult = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{
while (true) {
    switch (state) {
        case -1:
            Common.ReturnFromResumableSub(this, null);
            return;

        case 0:
            this.state = 1;
            break;

        case 1:
            // Only the first failing check is acted on, in this fixed order: storage, package
            // installs, non-market apps, overlays. True is returned only when all four pass.
            this.state = 12;
            if (!File.getExternalWritable()) {
                this.state = 3;
            } else if (!parent._caninstallpackages()) {
                this.state = 5;
            } else if (!parent._nonmarketappsallowed()) {
                this.state = 7;
            } else if (!parent._candrawoverlays()) {
                this.state = 9;
            } else {
                this.state = 11;
            }
            break;

        case 3:
            this.state = 12;
            parent._xui.Msgbox2Async(ba, BA.ObjectToCharSequence("Storage card not available. Make sure that your device is not connected in USB storage mode"), BA.ObjectToCharSequence(parent._appname), "OK", "", "", (CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap) Common.Null));
            // Storage and non-market failures only show the message and return false without
            // waiting. No settings screen is opened for them.
            Common.ReturnFromResumableSub(this, false);
            return;

        case 5:
            this.state = 12;
            parent._xui.Msgbox2Async(ba, BA.ObjectToCharSequence("Please allow the installation of new versions of RS-PLAY directly from our website"), BA.ObjectToCharSequence(parent._appname), "OK", "", "", (CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap) Common.Null));
            // Waits for the message box to be dismissed before the settings screen opens.
            Common.WaitFor("msgbox_result", ba, this, null);
            this.state = 13;
            return;

        case 7:
            this.state = 12;
            parent._xui.Msgbox2Async(ba, BA.ObjectToCharSequence("Please enable installation of non-market applications." + "\n" + "Under Settings - Security - Unknown sources" + "\n" + "Or Settings - Applications - Unknown sources"), BA.ObjectToCharSequence(parent._appname), "OK", "", "", (CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap) Common.Null));
            Common.ReturnFromResumableSub(this, false);
            return;

        case 9:
            this.state = 12;
            parent._xui.Msgbox2Async(ba, BA.ObjectToCharSequence("Please allow RS-PLAY to display notifications on top of other apps"), BA.ObjectToCharSequence(parent._appname), "OK", "", "", (CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap) Common.Null));
            Common.WaitFor("msgbox_result", ba, this, null);
            this.state = 16;
            return;

        case 11:
            this.state = 12;
            Common.ReturnFromResumableSub(this, true);
            return;

        case 12:
            this.state = -1;
            break;

        case 13:
            this.state = 12;
            _result = (Integer) result[0];
            _i = new IntentWrapper();
            _i.Initialize("android.settings.MANAGE_UNKNOWN_APP_SOURCES", "package:" + B4AApplication.getPackageName());
            // The result is awaited through ion_event. The method name and arguments it delivers
            // are stored but do not affect the outcome.
            parent._startactivityforresult(_i);
            // waits until the settings screen returns
            Common.WaitFor("ion_event", ba, this, null);
            this.state = 14;
            return;

        case 14:
            this.state = 12;
            _methodname = (String) result[0];
            _args = (Object[]) result[1];
            // Runs the whole check again after the settings screen closes and returns that result.
            // Each round handles one missing permission, so the user is asked again until every
            // check passes or a check that only returns false is reached.
            Common.WaitFor("complete", ba, this, parent._checkpermissions());
            this.state = 15;
            return;

        case 15:
            this.state = 12;
            _checkpermissionsresult = (Boolean) result[0];
            Common.ReturnFromResumableSub(this, _checkpermissionsresult);
            return;

        case 16:
            this.state = 12;
            _result = (Integer) result[0];
            _i = new IntentWrapper();
            _i.Initialize("android.settings.action.MANAGE_OVERLAY_PERMISSION", "package:" + B4AApplication.getPackageName());
            parent._startactivityforresult(_i);
            // waits until the settings screen returns
            Common.WaitFor("ion_event", ba, this, null);
            this.state = 17;
            return;

        case 17:
            this.state = 12;
            _methodname = (String) result[0];
            _args = (Object[]) result[1];
            Common.WaitFor("complete", ba, this, parent._checkpermissions());
            this.state = 18;
            return;

        case 18:
            this.state = 12;
            _checkpermissionsresult = (Boolean) result[0];
            Common.ReturnFromResumableSub(this, _checkpermissionsresult);
            return;

        default:
            break;
    }
}
}
}
public static class ResumableSub_CheckUpdate extends BA.ResumableSub {
public ResumableSub_CheckUpdate(b4xmainpage parent) {
this.parent = parent;
}
b4xmainpage parent;
String _updatedir = "";
String _ext = "";
String _updatename = "";
String _errormessage = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{
while (true) {
    switch (state) {
        case -1:
            return;

        case 0:
            this.state = 1;
            _updatedir = starter._provider._sharedfolder;
            _ext = ".apk";
            parent._tracelog("Update check...");
            // The file name ties the package to the server version. For example, an _appname of X
            // and an ActualVersion of 1.5 give X1.5 plus the .apk extension.
            _updatename = parent._appname + BA.NumberToString(parent._account.ActualVersion);
            break;

        case 1:
            // only when no update is in progress
            this.state = 42;
            // With one case value, switchObjectToInt gives 0 only on a match. Any other state goes
            // straight to 42 and also skips the timer restart in state 41.
            if (BA.switchObjectToInt(Integer.valueOf(parent._updatestate), Integer.valueOf(parent._update_none)) == 0) {
                this.state = 3;
            }
            break;

        case 3:
            this.state = 4;
            break;

        case 4:
            this.state = 41;
            // When the server version is newer, the update is downloaded or offered. Otherwise a
            // file still named for that version means it has just been installed.
            if (parent._account.ActualVersion > parent._currentversion) {
                this.state = 6;
            } else {
                this.state = 34;
            }
            break;

        case 6:
            this.state = 7;
            break;

        case 7:
            this.state = 32;
            // A package already in the shared folder is reused without a new download.
            if (File.Exists(_updatedir, _updatename + _ext)) {
                this.state = 9;
            } else {
                this.state = 18;
            }
            break;

        case 9:
            this.state = 10;
            parent._updatestate = parent._update_downloaded;
            break;

        case 10:
            this.state = 13;
            // Either view may not exist yet. Each one is touched only if it is initialized.
            if (parent._messagelabel.IsInitialized()) {
                this.state = 12;
            }
            break;

        case 12:
            this.state = 13;
            parent._messagelabel.setVisible(false);
            break;

        case 13:
            this.state = 16;
            if (parent._updatebutton.IsInitialized()) {
                this.state = 15;
            }
            break;

        case 15:
            this.state = 16;
            parent._updatebutton.setVisible(true);
            break;

        case 16:
            this.state = 32;
            break;

        case 18:
            this.state = 19;
            // Set before the download is awaited, so a check that starts meanwhile stops at state
            // 1.
            parent._updatestate = parent._update_downloading;
            parent._tracelog("Downloading the update...");
            Common.WaitFor("complete", ba, this, parent._downloadupdate());
            this.state = 43;
            return;

        case 19:
            this.state = 31;
            if (!_errormessage.equals("")) {
                this.state = 21;
            } else {
                this.state = 23;
            }
            break;

        case 21:
            this.state = 31;
            // The state is left at error, so later runs of this check stop at state 1 while it
            // stays so.
            parent._updatestate = parent._update_error;
            parent._tracelog(_errormessage);
            break;

        case 23:
            this.state = 24;
            parent._updatestate = parent._update_downloaded;
            break;

        case 24:
            this.state = 27;
            if (parent._messagelabel.IsInitialized()) {
                this.state = 26;
            }
            break;

        case 26:
            this.state = 27;
            parent._messagelabel.setVisible(false);
            break;

        case 27:
            this.state = 30;
            if (parent._updatebutton.IsInitialized()) {
                this.state = 29;
            }
            break;

        case 29:
            this.state = 30;
            parent._updatebutton.setVisible(true);
            break;

        case 30:
            this.state = 31;
            break;

        case 31:
            this.state = 32;
            break;

        case 32:
            this.state = 41;
            break;

        case 34:
            this.state = 35;
            break;

        case 35:
            this.state = 40;
            // ActualVersion is not above _currentversion here. An existing file for it is taken as
            // proof that the installed app came from that package.
            if (File.Exists(_updatedir, _updatename + _ext)) {
                this.state = 37;
            } else {
                this.state = 39;
            }
            break;

        case 37:
            this.state = 40;
            parent._tracelog("App version " + BA.NumberToString(parent._currentversion) + " successfully installed");
            // Old packages are removed only after the new version is confirmed as running.
            parent._deleteoldupdatefiles();
            parent._xui.Msgbox2Async(ba, BA.ObjectToCharSequence("App version " + BA.NumberToString(parent._currentversion) + " successfully installed"), BA.ObjectToCharSequence(parent._appname), "OK", "", "", (CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap) Common.Null));
            break;

        case 39:
            this.state = 40;
            parent._tracelog("The last version of the player is used");
            break;

        case 40:
            this.state = 41;
            break;

        case 41:
            this.state = 42;
            // Reached on every path that passed state 1, so the next check is scheduled whether
            // the update was found, downloaded, failed or not needed.
            parent._restartupdatetimer(300000L);
            break;

        case 42:
            this.state = -1;
            break;

        case 43:
            this.state = 19;
            // The download result is an error message, and an empty string means success.
            _errormessage = (String) result[0];
            break;

        default:
            break;
    }
}
}
}
public static class _categorydata{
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
					return BA.TypeToString(this, false);}
}
public static class _stationdata{
public String Category;
public int ID;
public String ImagePath;
public boolean IsInitialized;
public String Name;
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
					return BA.TypeToString(this, false);}
}
// Checks the server and, if it fails, the network; returns an empty string or an error message.
public static class ResumableSub_ConnectionCheck extends BA.ResumableSub {
public ResumableSub_ConnectionCheck(b4xmainpage parent) {
this.parent = parent;
}
b4xmainpage parent;
String _errormessage = "";
String _servererrormessage = "";
String _networkerrormessage = "";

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
            // The network is checked only when the server check fails. Its result decides between
            // the two messages returned.
            Common.WaitFor("complete", ba, this, parent._checkserver());
            this.state = 13;
            return;

        case 1:
            this.state = 12;
            if (!_servererrormessage.equals("")) {
                this.state = 3;
            } else {
                this.state = 11;
            }
            break;

        case 3:
            this.state = 4;
            // Marks the server unavailable before awaiting the network check.
            parent._server.IsAvailable = false;
            Common.WaitFor("complete", ba, this, parent._checknetwork());
            this.state = 14;
            return;

        case 4:
            this.state = 9;
            if (!_networkerrormessage.equals("")) {
                this.state = 6;
            } else {
                this.state = 8;
            }
            break;

        case 6:
            this.state = 9;
            _errormessage = "No connection";
            break;

        case 8:
            this.state = 9;
            _errormessage = "Service temporarily unavailable";
            break;

        case 9:
            this.state = 12;
            break;

        case 11:
            this.state = 12;
            parent._server.IsAvailable = true;
            // The time is recorded only on success, so it holds the last successful contact.
            parent._server.ConnectionDateTime = DateTime.getNow();
            break;

        case 12:
            this.state = -1;
            // An empty string means the server answered.
            Common.ReturnFromResumableSub(this, _errormessage);
            return;

        case 13:
            this.state = 1;
            _servererrormessage = (String) result[0];
            break;

        case 14:
            this.state = 4;
            _networkerrormessage = (String) result[0];
            break;

        default:
            break;
    }
}
}
}
}
