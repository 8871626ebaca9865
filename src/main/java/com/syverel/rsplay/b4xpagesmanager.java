/*
 * main initializes the manager with the host activity's BA, then hands it the page through
 * _addmainpage. From then on the activity's life-cycle subs are forwarded here and raised again as
 * page events on the page's own BA. The back key goes through _closerequestpending and
 * ResumableSub_CloseRequest, so that one asynchronous answer from the page decides whether the
 * activity finishes. The title is remembered so that a recreated activity can show it again.
 */
package com.syverel.rsplay;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * The pages manager of B4XPages: holds the main page and its root panel, and turns the host
 * activity's life cycle into the page's events (B4XPage_Created, _Foreground, _Background,
 * _CloseRequest, _PermissionResult, and ion_Event for activity results).
 */
public class b4xpagesmanager extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    private static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.syverel.rsplay.b4xpagesmanager");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", com.syverel.rsplay.b4xpagesmanager.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public Common __c = null;
/**
 * Page transition animation duration in ms (the page sets 0: no animation).
 */
public int _vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1 = 0;
public Object _mainpage = null;
public B4XViewWrapper _root = null;
public String _title = "";
/**
 * True while a close request waits for the page's answer, so a second back key is ignored.
 */
public boolean _closerequestpending = false;
public String  _class_globals() throws Exception{
_mainpage = null;
_root = new B4XViewWrapper();
_title = "";
_closerequestpending = false;
return "";
}
/**
 * Ba is the host activity's BA.
 */
public String  _initialize(BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
private BA _pageba() {
return BA.findComponentBA(_mainpage);
}
/**
 * Raises a page event on the page's BA and returns what the page's sub returned.
 */
public Object  _raisepageevent(String _event,Object... _params) throws Exception{
// With no page BA nothing is raised and null is returned, which _activity_keypressback reads as
// permission to close.
BA _pba = _pageba();
if (_pba == null) { 
return null;};
return _pba.raiseEvent(null, _event.toLowerCase(java.util.Locale.ROOT), _params);
}
/**
 * Takes the page (already initialized) and its root panel, then raises B4XPage_Created.
 */
public String  _addmainpage(Object _page,B4XViewWrapper _rootpanel) throws Exception{
_mainpage = _page;
_root = _rootpanel;
_raisepageevent("B4XPage_Created", _root);
return "";
}
/**
 * A recreated host activity (main points the process BA at it; the BAs under it find it there):
 * the title is shown again.
 */
public String  _sethostactivity(android.app.Activity _activity) throws Exception{
// An empty title means none was set, so the activity keeps the title it already has.
if (!"".equals(_title)) { 
_activity.setTitle(_title);};
return "";
}
public String  _setpagetitle(Object _page,String _t) throws Exception{
_title = _t;
// The manager's ba is null when b4xpages created it but it has not been initialized yet; the most
// recent main activity is then used, and with neither the title is only stored.
android.app.Activity _a = ba == null ? null : ba.findActivity();
if (_a == null) { 
_a = main.mostCurrent;};
if (_a != null) { 
_a.setTitle(_t);};
return "";
}
public String  _activity_resume() throws Exception{
_raisepageevent("B4XPage_Foreground");
return "";
}
public String  _activity_pause() throws Exception{
_raisepageevent("B4XPage_Background");
return "";
}
public String  _activity_permissionresult(String _permission,boolean _result) throws Exception{
_raisepageevent("B4XPage_PermissionResult", _permission, _result);
return "";
}
public String  _activity_result(int _resultcode,Object _data) throws Exception{
// The page receives the event name onActivityResult and an array of result code and data as the
// two parameters.
_raisepageevent("ion_Event", "onActivityResult", new Object[]{_resultcode, _data});
return "";
}
/**
 * Back key: asks the page. B4XPage_CloseRequest answers with a resumable sub that completes with a
 * Boolean; the activity closes only on True. A page without the sub closes.
 */
public String  _activity_keypressback() throws Exception{
// While an earlier answer is pending the key press is swallowed, so one close request never starts
// a second wait.
if (_closerequestpending) { 
return "";};
Object _r = _raisepageevent("B4XPage_CloseRequest");
if (_r instanceof Common.ResumableSubWrapper) { 
_closerequestpending = true;
new ResumableSub_CloseRequest(this, (Common.ResumableSubWrapper) _r).resume(ba, null);
 }else if (_r == null || BA.ObjectToBoolean(_r)) { 
_closepage();
 };
return "";
}
/**
 * Waits for the page's resumable sub to complete, then finishes the activity when its first result
 * is True; it always clears the pending flag first, so the back key works again.
 */
public static class ResumableSub_CloseRequest extends BA.ResumableSub {
public ResumableSub_CloseRequest(com.syverel.rsplay.b4xpagesmanager parent,Common.ResumableSubWrapper _rs) {
this.parent = parent;
this._rs = _rs;
}
com.syverel.rsplay.b4xpagesmanager parent;
Common.ResumableSubWrapper _rs;
boolean _result = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
                return;

            // The first run registers this object to be resumed on the complete event of _rs and
            // returns; state 2 is where that resume continues.
            case 0:
                this.state = 1;
Common.WaitFor("complete", ba, this, _rs);
this.state = 2;
return;
            case 2:
                this.state = -1;
parent._closerequestpending = false;
// A missing or empty result counts as False, so the page stays open.
_result = result != null && result.length > 0 && BA.ObjectToBoolean(result[0]);
if (_result) { 
parent._closepage();};
break;
        }
    }
}
}
public String  _closepage() throws Exception{
// Finishes the activity found through the manager's own BA, the host activity's BA given to
// _initialize.
android.app.Activity _a = ba.findActivity();
if (_a != null) { 
_a.finish();};
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
