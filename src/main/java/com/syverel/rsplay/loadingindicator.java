/*
 * Builds an indeterminate ProgressBar inside the base panel that the designer supplies, and lets
 * callers show it, hide it and set its tint. `_designercreateview` must run before show and hide
 * have any effect, because the bar does not exist until then. The colour is kept in `_clr`, so a
 * colour set earlier is applied once the bar is created.
 */
package com.syverel.rsplay;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.B4XViewWrapper;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Custom view: a spinning loading indicator (an indeterminate ProgressBar filling the designer's
 * base panel). Hidden until _vvv...1 shows it; _vvv...6 hides it again.
 */
public class loadingindicator extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Holds the sub table loaded once for the class and shared by all instances.
     */
    private static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.syverel.rsplay.loadingindicator");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", com.syverel.rsplay.loadingindicator.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public String _meventname = "";
public Object _mcallback = null;
public B4XViewWrapper _mbase = null;
public android.widget.ProgressBar _spinner = null;
public int _clr = 0;
public String  _class_globals() throws Exception{
_meventname = "";
// This is only a placeholder; `_initialize` replaces it with the caller's callback.
_mcallback = new Object();
_mbase = new B4XViewWrapper();
_spinner = null;
// Holds the default tint as an ARGB colour with full alpha; it is used until `_setv...3` changes
// it.
_clr = 0xFF444444;
return "";
}
public String  _initialize(BA _ba,Object _callback,String _eventname) throws Exception{
innerInitialize(_ba);
_meventname = _eventname;
_mcallback = _callback;
return "";
}
/**
 * Builds the indicator inside the base panel that the layout made at this view's place.
 */
public String  _designercreateview(Object _base,Object _lbl,Object _props) throws Exception{
// The base may arrive wrapped, so it is unwrapped first; a base that is not a ViewGroup fails the
// cast on the next line.
if (_base instanceof AbsObjectWrapper) { 
_base = ((AbsObjectWrapper<?>) _base).getObject();};
android.view.ViewGroup _parent = (android.view.ViewGroup) _base;
_mbase = (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _parent);
_spinner = new android.widget.ProgressBar(_parent.getContext());
_spinner.setIndeterminate(true);
// The bar starts GONE, so it takes no space and stays hidden until the show method runs.
_spinner.setVisibility(android.view.View.GONE);
// MATCH_PARENT in both directions makes the bar fill the base panel.
_parent.addView(_spinner, new android.widget.FrameLayout.LayoutParams(
        android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
// Applies a colour that was stored in `_clr` before the bar existed.
_applycolor();
return "";
}
private void _applycolor() {
// Before `_designercreateview` there is no bar; the colour is only kept in `_clr` and is applied
// later.
if (_spinner != null) { 
_spinner.setIndeterminateTintList(android.content.res.ColorStateList.valueOf(_clr));};
}
/**
 * Sets the indicator colour.
 */
public String  _setvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv3(int _color) throws Exception{
_clr = _color;
_applycolor();
return "";
}
/**
 * Shows the indicator (it spins while shown).
 */
public String  _vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1() throws Exception{
// Before the bar exists, this call does nothing.
if (_spinner != null) { 
_spinner.setVisibility(android.view.View.VISIBLE);};
return "";
}
/**
 * Hides the indicator.
 */
public String  _vvvvvvvvvvvvvvvvvvvvvvvvvvvvvv6() throws Exception{
// As with show, nothing happens before the bar is created.
if (_spinner != null) { 
_spinner.setVisibility(android.view.View.GONE);};
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
