/*
 * Wraps two Android audio players, one for local files and one for network streams, behind a
 * single load, play and stop interface. It reports Ready, Error, Timeupdate and Complete events to
 * a callback object by name. A load call resets the active player, sets a flag choosing which
 * player to use, starts a 10-second load timeout and marks the state as loading; a ready notice or
 * an error then settles it. Play starts the chosen player, a 250 ms progress timer and a 10-second
 * stall check, and the progress timer fades the track out near its end. Every error path goes
 * through a reset that stops all timers and rebuilds the active player.
 */
package com.syverel.rsplay;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.audio.MediaPlayerStreamWrapper;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.MediaPlayerWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4j.object.JavaObject;

import java.lang.reflect.Method;
import java.util.HashMap;

public class audioplayer extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Maps sub names to methods. The first instance fills it from the class, and every instance
     * shares it through the BA constructor.
     */
    private static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            // The BA context is built only on the first call; later calls reuse it.
            ba = new BA(_ba, this, htSubs, "com.syverel.rsplay.audioplayer");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        // Both paths run _class_globals, which sets the state constants and creates the players
        // and timers; in shell mode it is invoked by reflection.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", com.syverel.rsplay.audioplayer.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public Common __c = null;
/**
 * The four state constants get the values 0 to 3 in _class_globals. _state holds one of them as a
 * decimal string, so "2" means ready.
 */
public int _state_stopped = 0;
public int _state_loading = 0;
public int _state_ready = 0;
public int _state_playing = 0;
public MediaPlayerWrapper _player = null;
public MediaPlayerStreamWrapper _b4astreamplayer = null;
public JavaObject _jostreamplayer = null;
public String _eventname = "";
public Object _callback = null;
public Timer _timeupdatetimer = null;
/**
 * Chooses the player that reset, play, position and duration use: true for the file player, false
 * for the stream player.
 */
public boolean _usingb4amediaplayer = false;
/**
 * Position seen at the previous stall check, in milliseconds; play and reset set it back to 0.
 */
public long _lastposition = 0L;
public Timer _checktimer = null;
public Timer _loadtimer = null;
public String _state = "";
/**
 * Playback volume as a percentage from 0 to 100; play divides it by 100, so 75 becomes 0.75 per
 * channel.
 */
public int _volume = 0;
public main _main = null;
public starter _starter = null;
public helper _helper = null;
public restarter _restarter = null;
public b4xpages _b4xpages = null;
public b4xcollections _b4xcollections = null;
public httputils2service _httputils2service = null;
/**
 * Raised by the stream player when its load fails; the error path resets it and stops all timers.
 */
public String  _b4astreamplayer_streamerror(String _message,int _errorcode) throws Exception{
_notifyerror(_message);
return "";
}
/**
 * The stream player raises this once it is ready to play, which moves the state to ready and
 * cancels the load timeout.
 */
public String  _b4astreamplayer_streamready() throws Exception{
_notifyready();
return "";
}
public String  _checktimer_tick() throws Exception{
// An unchanged position since the last check means playback has stalled
if (_getposition()==_lastposition) { 
_notifyerror("Silence detected 1");
 }else {
_lastposition = _getposition();
 };
return "";
}
public String  _class_globals() throws Exception{
_state_stopped = (int) (0);
_state_loading = (int) (1);
_state_ready = (int) (2);
_state_playing = (int) (3);
_player = new MediaPlayerWrapper();
_b4astreamplayer = new MediaPlayerStreamWrapper();
_jostreamplayer = new JavaObject();
_eventname = "";
_callback = new Object();
_timeupdatetimer = new Timer();
_usingb4amediaplayer = false;
_lastposition = 0L;
_checktimer = new Timer();
_loadtimer = new Timer();
_state = "";
_volume = 0;
return "";
}
public long  _getduration() throws Exception{
// Outside the ready and playing states this returns 0, and the progress timer relies on that 0 to
// skip both of its fade branches.
if ((_state).equals(BA.NumberToString(_state_ready)) || (_state).equals(BA.NumberToString(_state_playing))) { 
if (_isusingb4amediaplayer()) { 
return _player.getDuration();
 }else {
return _b4astreamplayer.getDuration();
 }
 }else {
return (long) (0);
 }
}
/**
 * Resets first, so the handler sees the player stopped with all timers off. The event is delayed
 * until the current code returns, and it is skipped when the target has no such sub.
 */
public String  _notifyerror(String _message) throws Exception{
_reset();
if (__c.SubExists(ba,_callback,_eventname+"_Error")) { 
__c.CallSubDelayed2(ba,_callback,_eventname+"_Error",(Object)(_message));
 };
return "";
}
/**
 * Must be called before any other method. The event name prefixes every raised event, so "Radio"
 * yields Radio_Ready, Radio_Error and so on.
 */
public String  _initialize(BA _ba,String _eventname1,Object _target) throws Exception{
innerInitialize(_ba);
_eventname = _eventname1;
_callback = _target;
// DateTime.TicksPerSecond is 1000, so this timer and the check timer fire after 10000 ms; none of
// the three runs until a load or play enables it.
_loadtimer.Initialize(ba,"LoadTimer",(long) (10*DateTime.TicksPerSecond));
_checktimer.Initialize(ba,"CheckTimer",(long) (10*DateTime.TicksPerSecond));
_timeupdatetimer.Initialize(ba,"TimeupdateTimer",(long) (250));
_player.Initialize2(ba,"B4aPlayer");
_b4astreamplayer.Initialize(ba,"B4aStreamPlayer");
// Wraps the stream player in a JavaObject so that _getposition can call its getPosition method by
// reflection.
_jostreamplayer = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _b4astreamplayer);
return "";
}
public boolean  _isusingb4amediaplayer() throws Exception{
return _usingb4amediaplayer;
}
public boolean  _isloading() throws Exception{
return (_state).equals(BA.NumberToString(_state_loading));
}
public boolean  _isplaying() throws Exception{
return (_state).equals(BA.NumberToString(_state_playing));
}
public boolean  _isready() throws Exception{
return (_state).equals(BA.NumberToString(_state_ready));
}
public boolean  _isstopped() throws Exception{
return (_state).equals(BA.NumberToString(_state_stopped));
}
public String  _loadfile(String _dir,String _url,int _vol) throws Exception{
_loadtimer.setEnabled(__c.False);
_timeupdatetimer.setEnabled(__c.False);
// The flag is set after _reset, so the reset stops and releases the player that was in use.
_reset();
_usingb4amediaplayer = __c.True;
_loadtimer.setInterval((long) (10*DateTime.TicksPerSecond));
_loadtimer.setEnabled(__c.True);
_state = BA.NumberToString(_state_loading);
_volume = _vol;
try {
// The file load is synchronous, so success is reported at once, and _notifyready cancels the load
// timeout.
_player.Load(_dir,_url);
_notifyready();
 } 
       catch (Exception e7) {
			ba.setLastException(e7);
// _notifyerror resets, so the failed load ends here and the load timer raises no second error.
_notifyerror(__c.LastException(getActivityBA()).getMessage());
 };
return "";
}
/**
 * Fires only if neither a ready notice nor an error arrived within 10 seconds of a load call.
 */
public String  _loadtimer_tick() throws Exception{
_loadtimer.setEnabled(__c.False);
_notifyerror("Track loading timeout expired");
return "";
}
public String  _loadstream(String _url,int _vol) throws Exception{
_loadtimer.setEnabled(__c.False);
_timeupdatetimer.setEnabled(__c.False);
_reset();
_usingb4amediaplayer = __c.False;
_loadtimer.setInterval((long) (10*DateTime.TicksPerSecond));
_loadtimer.setEnabled(__c.True);
_state = BA.NumberToString(_state_loading);
_volume = _vol;
try {
// The stream loads asynchronously. Its result arrives through the StreamReady or StreamError
// event, and the load timer covers the case where neither comes.
_b4astreamplayer.Load(ba,_url);
 } 
       catch (Exception e8) {
			ba.setLastException(e8);
// _notifyerror resets, so the failed load ends here and the load timer raises no second error.
_notifyerror(__c.LastException(getActivityBA()).getMessage());
 };
return "";
}
public String  _play() throws Exception{
// Only a loaded track can be started
if ((_state).equals(BA.NumberToString(_state_ready))) { 
_state = BA.NumberToString(_state_playing);
// The stall baseline restarts at 0, so the first check, 10 seconds in, compares against the start
// of the track.
_lastposition = (long) (0);
_checktimer.setEnabled(__c.True);
_timeupdatetimer.setEnabled(__c.True);
if (_isusingb4amediaplayer()) { 
_player.SetVolume((float) (_volume/100.0),(float) (_volume/100.0));
_player.Play();
 }else {
_b4astreamplayer.SetVolume((float) (_volume/100.0),(float) (_volume/100.0));
_b4astreamplayer.Play();
 };
 };
return "";
}
public long  _getposition() throws Exception{
if ((_state).equals(BA.NumberToString(_state_playing))) { 
if (_isusingb4amediaplayer()) { 
return _player.getPosition();
 }else {
// The stream player's position is read by reflection through the JavaObject built from it.
return BA.ObjectToLongNumber(_jostreamplayer.RunMethod("getPosition",(Object[])(__c.Null)));
 }
 }else {
return (long) (0);
 }
}
public String  _notifyready() throws Exception{
// Also called directly by _loadfile, so Ready is raised for both players.
_state = BA.NumberToString(_state_ready);
_loadtimer.setEnabled(__c.False);
if (__c.SubExists(ba,_callback,_eventname+"_Ready")) { 
__c.CallSubDelayed(ba,_callback,_eventname+"_Ready");
 };
return "";
}
public String  _reset() throws Exception{
// All three timers stop before the player is released, so none of them ticks into a player being
// torn down.
_state = BA.NumberToString(_state_stopped);
_lastposition = (long) (0);
_loadtimer.setEnabled(__c.False);
_checktimer.setEnabled(__c.False);
_timeupdatetimer.setEnabled(__c.False);
// The active player is released and set up again for the next track
if (_isusingb4amediaplayer()) { 
_player.SetVolume((float) (0),(float) (0));
_player.Stop();
_player.Release();
_player.Initialize2(ba,"B4aPlayer");
 }else {
_b4astreamplayer.SetVolume((float) (0),(float) (0));
_b4astreamplayer.Stop();
_b4astreamplayer.Release();
_b4astreamplayer.Initialize(ba,"B4aStreamPlayer");
_jostreamplayer = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _b4astreamplayer);
 };
return "";
}

/**
 * The fade resumes at once, so its first step sets the state to stopped and disables the stall and
 * progress timers before this method returns. The remaining steps run between 10 ms sleeps.
 */
public void  _fadeoutandstop(int _fadetime) throws Exception{
ResumableSub_Stop rsub = new ResumableSub_Stop(this,_fadetime);
rsub.resume(ba, null);
}
// Fades the active player out in steps of 10 while the state stays stopped, then stops it
public static class ResumableSub_Stop extends BA.ResumableSub {
public ResumableSub_Stop(com.syverel.rsplay.audioplayer parent,int _fadetime) {
this.parent = parent;
this._fadetime = _fadetime;
}
com.syverel.rsplay.audioplayer parent;
int _fadetime;
int _volumelimit = 0;
int _volumestep = 0;
int _i = 0;
float _v = 0f;
int _streamlimit = 0;
int _streamstep = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
                return;

            case 0:
                this.state = 1;
// The fade loop keeps checking for this stopped state. A later load or play changes the state,
// which ends the fade without stopping the new track.
parent._state = BA.NumberToString(parent._state_stopped);
parent._lastposition = (long) (0);
parent._checktimer.setEnabled(parent.__c.False);
parent._timeupdatetimer.setEnabled(parent.__c.False);
break;

case 1:
//if
this.state = 36;
if (parent._isusingb4amediaplayer()) { 
this.state = 3;
}else {
this.state = 18;
}
break;

case 3:
this.state = 4;
break;

case 4:
//for
this.state = 13;
_volumestep = -10;
_volumelimit = 0;
// Counts down from the fade time to 0 in steps of 10, sleeping 10 ms per step, so a fade of 3000
// takes 301 steps, roughly 3 seconds.
_i = _fadetime;
this.state = 37;
break;

case 37:
this.state = 13;
if ((_volumestep > 0 && _i <= _volumelimit) || (_volumestep < 0 && _i >= _volumelimit)) this.state = 6;
break;

case 38:
this.state = 37;
_i = _i + _volumestep;
break;

case 6:
this.state = 7;
break;

case 7:
//if
this.state = 12;
if ((parent._state).equals(BA.NumberToString(parent._state_stopped))) { 
this.state = 9;
}else {
this.state = 11;
}
break;

case 9:
this.state = 12;
// Traces an exponential curve from the set volume down to silence. With volume 100 and a fade of
// 3000, i = 3000 gives 2^1 - 1 = 1, i = 1500 gives about 0.41, and i = 0 gives 0.
_v = (float) (Common.Power(parent._volume/100.0+1.0,(double) _i/(double) _fadetime)-1.0);
parent._player.SetVolume(_v,_v);
// Yields for 10 ms. The framework then calls resume again, which re-enters at the state set next.
Common.Sleep(ba,this,10);
this.state = 39;
return;
case 39:
this.state = 12;
break;

case 11:
// leaves the fade loop
this.state = 12;
this.state = 13;
break;

case 12:
this.state = 38;
break;

case 13:
//if
this.state = 16;
// The player is stopped only if no new load or play took over during the fade.
if ((parent._state).equals(BA.NumberToString(parent._state_stopped))) { 
this.state = 15;
}
break;

case 15:
this.state = 16;
parent._player.SetVolume((float) (0),(float) (0));
parent._player.Stop();
break;

case 16:
this.state = 36;
break;

case 18:
this.state = 19;
break;

case 19:
//if
this.state = 32;
// For the stream player, a fade time of 0 or less skips the fade and goes straight to the stop
// check.
if (_fadetime>0) { 
this.state = 21;
}
break;

case 21:
this.state = 22;
break;

case 22:
//for
this.state = 31;
_streamstep = -10;
_streamlimit = 0;
_i = _fadetime;
this.state = 40;
break;

case 40:
this.state = 31;
if ((_streamstep > 0 && _i <= _streamlimit) || (_streamstep < 0 && _i >= _streamlimit)) this.state = 24;
break;

case 41:
this.state = 40;
_i = _i + _streamstep;
break;

case 24:
this.state = 25;
break;

case 25:
//if
this.state = 30;
if ((parent._state).equals(BA.NumberToString(parent._state_stopped))) { 
this.state = 27;
}else {
this.state = 29;
}
break;

case 27:
this.state = 30;
_v = (float) (Common.Power(parent._volume/100.0+1.0,(double) _i/(double) _fadetime)-1.0);
parent._b4astreamplayer.SetVolume(_v,_v);
Common.Sleep(ba,this,10);
this.state = 42;
return;
case 42:
this.state = 30;
break;

case 29:
// leaves the fade loop
this.state = 30;
this.state = 31;
break;

case 30:
this.state = 41;
break;

case 31:
this.state = 32;
break;

case 32:
//if
this.state = 35;
if ((parent._state).equals(BA.NumberToString(parent._state_stopped))) { 
this.state = 34;
}
break;

case 34:
this.state = 35;
parent._b4astreamplayer.SetVolume((float) (0),(float) (0));
parent._b4astreamplayer.Stop();
break;

case 35:
this.state = 36;
break;

case 36:
this.state = -1;
break;
        }
    }
}
}
public String  _timeupdatetimer_tick() throws Exception{
// Durations and positions are in milliseconds. Tracks over 40 s fade over their last 3 s; for
// example, a 180000 ms track fades once the position passes 177000. Tracks over 300 ms fade over
// the last 300 ms, and shorter ones get neither event.
if (_getduration()>40*1000) { 
if (_getposition()>_getduration()-(3*1000)) { 
// The fade sets the state to stopped and disables this timer, so Complete is raised only once per
// track.
_fadeoutandstop((int) (3000));
if (__c.SubExists(ba,_callback,_eventname+"_Complete")) { 
__c.CallSubDelayed(ba,_callback,_eventname+"_Complete");
 };
 }else {
if (__c.SubExists(ba,_callback,_eventname+"_Timeupdate")) { 
__c.CallSubDelayed(ba,_callback,_eventname+"_Timeupdate");
 };
 };
 }else if (_getduration()>300) { 
if (_getposition()>_getduration()-300) { 
_fadeoutandstop((int) (300));
if (__c.SubExists(ba,_callback,_eventname+"_Complete")) { 
__c.CallSubDelayed(ba,_callback,_eventname+"_Complete");
 };
 }else {
if (__c.SubExists(ba,_callback,_eventname+"_Timeupdate")) { 
__c.CallSubDelayed(ba,_callback,_eventname+"_Timeupdate");
 };
 };
 };
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
