/*
 * An insertion-ordered map that turns whole-number keys into Long before every put and get, so 5,
 * 5L and 5.0 all name one entry. It can export its contents as a flat key, value list and rebuild
 * itself from such a list or from a map, which lets it survive a key/value store. Every new
 * _initialize reruns _class_globals, which starts an empty map.
 */
package com.syverel.rsplay;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * A map that keeps its keys in insertion order. Whole-number keys are equal whatever their boxed
 * type, so an Integer ID finds the entry after a store round trip turned it into a Long.
 */
public class b4xorderedmap extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Shared by all instances: the first one to initialize loads the sub table by reflection and
     * later instances reuse it.
     */
    private static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.syverel.rsplay.b4xorderedmap");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        // Each call, including a repeated _initialize, runs _class_globals and so replaces _map
        // with an empty one.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", com.syverel.rsplay.b4xorderedmap.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public java.util.LinkedHashMap<Object, Object> _map = null;
public String  _class_globals() throws Exception{
_map = new java.util.LinkedHashMap<Object, Object>();
return "";
}
public String  _initialize(BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
/**
 * Integer types become Long, and Float or Double become Long only when finite and whole: 7 and 7.0
 * give 7L, while 7.5, NaN and infinity stay as they are. Any other key, such as a String, is used
 * unchanged.
 */
private static Object _keyof(Object _key) {
if (_key instanceof Number && !(_key instanceof Float) && !(_key instanceof Double)) { 
return ((Number) _key).longValue();};
if (_key instanceof Number) { 
double _d = ((Number) _key).doubleValue();
if (_d == Math.rint(_d) && !Double.isInfinite(_d)) { 
return (long) _d;};
};
return _key;
}
/**
 * Adds or replaces; a replaced key keeps its place.
 */
public String  _put(Object _key,Object _value) throws Exception{
_map.put(_keyof(_key), _value);
return "";
}
/**
 * Returns the value, or null when the key is missing.
 */
public Object  _get(Object _key) throws Exception{
return _map.get(_keyof(_key));
}
/**
 * Get (same as _get).
 */
public Object  _vvvvvvvvvvvvvvvvvvvvvvvvvvvvvv4(Object _key) throws Exception{
return _get(_key);
}
public int  _getsize() throws Exception{
return _map.size();
}
/**
 * The values in insertion order.
 */
public List  _getvalues() throws Exception{
List _l = new List();
_l.Initialize();
for (Object _v : _map.values()) {
_l.Add(_v);
}
return _l;
}
public String  _clear() throws Exception{
_map.clear();
return "";
}
/**
 * A snapshot that the key/value store can persist: a java.util.List of key, value, key, value, ...
 * in insertion order.
 */
public Object  _vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv0() throws Exception{
java.util.ArrayList<Object> _l = new java.util.ArrayList<Object>();
for (java.util.Map.Entry<Object, Object> _e : _map.entrySet()) {
_l.add(_e.getKey());
_l.add(_e.getValue());
}
return _l;
}
/**
 * Replaces the contents with a snapshot from _vvv...0 (also accepts a map, or null for empty).
 */
public String  _vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv4(Object _snapshot) throws Exception{
// The old entries are dropped first, so a snapshot of any other type leaves the map empty.
_map.clear();
// A wrapped List or Map is unwrapped to the object it holds before the type checks below.
if (_snapshot instanceof AbsObjectWrapper) { 
_snapshot = ((AbsObjectWrapper<?>) _snapshot).getObjectOrNull();};
if (_snapshot instanceof java.util.List) { 
java.util.List<?> _l = (java.util.List<?>) _snapshot;
// Items are read two at a time; with an odd count the last key has no value and is skipped, so
// five items give two entries. Keys go through _keyof, so a Long restored from the store matches
// an Integer later passed to _get.
for (int _i = 0; _i + 1 < _l.size(); _i += 2) {
_map.put(_keyof(_l.get(_i)), _l.get(_i + 1));
}
 }else if (_snapshot instanceof java.util.Map) { 
for (java.util.Map.Entry<?, ?> _e : ((java.util.Map<?, ?>) _snapshot).entrySet()) {
_map.put(_keyof(_e.getKey()), _e.getValue());
}
 };
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// Records the sender, then reports every name as not found, so no sub of this class is reached
// through callSub.
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
