/*
 * _designercreateview adds a RingView that fills the base panel. The setters store a colour or the
 * value in fields that RingView reads on every draw, and each one invalidates the view so the
 * change shows. Until the view exists the setters only store, and the first draw uses the stored
 * values.
 */
package com.syverel.rsplay;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.B4XViewWrapper;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Custom view: a circular progress ring drawn inside the designer's base panel. The empty ring has
 * one colour (_setvvv...5) and the filled arc another (_setvvv...6).
 */
public class circularprogressbar extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    private static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.syverel.rsplay.circularprogressbar");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", com.syverel.rsplay.circularprogressbar.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public String _meventname = "";
public Object _mcallback = null;
public B4XViewWrapper _mbase = null;
public RingView _ring = null;
public int _clrempty = 0;
public int _clrfull = 0;
/**
 * Progress 0 to 100, set by the page's Timeupdate handlers through _setvalue.
 */
public float _cvalue = 0f;
public String  _class_globals() throws Exception{
_meventname = "";
_mcallback = new Object();
_mbase = new B4XViewWrapper();
_ring = null;
_clrempty = 0xFFC0C0C0;
_clrfull = 0xFF444444;
_cvalue = 0f;
return "";
}
public String  _initialize(BA _ba,Object _callback,String _eventname) throws Exception{
innerInitialize(_ba);
_meventname = _eventname;
_mcallback = _callback;
return "";
}
public String  _designercreateview(Object _base,Object _lbl,Object _props) throws Exception{
// The base may come wrapped or as the bare view; either way it must be a ViewGroup, or the cast
// below throws.
if (_base instanceof AbsObjectWrapper) { 
_base = ((AbsObjectWrapper<?>) _base).getObject();};
android.view.ViewGroup _parent = (android.view.ViewGroup) _base;
_mbase = (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _parent);
// The ring keeps a reference to this object and reads its colour and value fields directly.
_ring = new RingView(_parent.getContext(), this);
// Filling the whole panel makes the ring follow the panel's size; onDraw fits the circle into the
// smaller side.
_parent.addView(_ring, new android.widget.FrameLayout.LayoutParams(
        android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
return "";
}
/**
 * Sets the colour of the empty ring.
 */
public String  _setvvvvvvvvvvvvvvvvvvvvvvvvvvvv5(int _color) throws Exception{
_clrempty = _color;
if (_ring != null) { 
_ring.invalidate();};
return "";
}
/**
 * Sets the colour of the filled arc.
 */
public String  _setvvvvvvvvvvvvvvvvvvvvvvvvvvvv6(int _color) throws Exception{
_clrfull = _color;
if (_ring != null) { 
_ring.invalidate();};
return "";
}
/**
 * Sets the progress, 0 to 100.
 */
public String  _setvalue(float _value) throws Exception{
_cvalue = _value;
if (_ring != null) { 
_ring.invalidate();};
return "";
}
/** Draws the ring and the arc of the current value; follows the base panel's size. */
public static class RingView extends android.view.View {
private final circularprogressbar owner;
private final android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
private final android.graphics.RectF oval = new android.graphics.RectF();
RingView(android.content.Context context, circularprogressbar owner) {
super(context);
this.owner = owner;
paint.setStyle(android.graphics.Paint.Style.STROKE);
}
@Override
protected void onDraw(android.graphics.Canvas canvas) {
// The circle uses the smaller side; a view that has not been laid out yet has size 0 and draws
// nothing.
float size = Math.min(getWidth(), getHeight());
if (size <= 0) {
return;
}
// The stroke is a fifteenth of the size, with a floor of 2 px: 13.3 for a 200 px side and 2 for a
// 20 px side.
float stroke = Math.max(2f, size / 15f);
paint.setStrokeWidth(stroke);
// The square is centred in the view and inset by half the stroke on each side, so the stroke stays
// inside it: a 300 by 200 view with size 200 and stroke 13.3 gives left 56.7, top 6.7 and an oval
// 186.7 wide.
float left = (getWidth() - size) / 2f + stroke / 2f;
float top = (getHeight() - size) / 2f + stroke / 2f;
oval.set(left, top, left + size - stroke, top + size - stroke);
paint.setColor(owner._clrempty);
// The full ring is drawn first, so the filled arc covers it.
canvas.drawArc(oval, 0, 360, false, paint);
paint.setColor(owner._clrfull);
// The arc starts at -90 degrees, the top, and sweeps clockwise by the value clamped to 0..100 as a
// share of 360: 25 gives 90 degrees, 150 gives a full circle and a negative value draws nothing.
canvas.drawArc(oval, -90, 360f * Math.max(0f, Math.min(100f, owner._cvalue)) / 100f, false, paint);
}
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
