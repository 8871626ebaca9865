/*
 * _initialize splits the text into lines and fills _sections, starting with the unnamed section ""
 * for keys that come before any header; _getvalue then looks up the section and the key, exact
 * match first. Every _initialize runs _class_globals again, so the old sections are gone.
 */
package com.syverel.rsplay;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Parses INI text: "[Section]" lines open a section, "Key=Value" lines fill it; ";" and "#" lines
 * are comments. Keys and values are trimmed, so no CR or trailing blank survives.
 */
public class iniparser extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    private static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.syverel.rsplay.iniparser");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", com.syverel.rsplay.iniparser.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Section name to (key to value), both in file order.
 */
public java.util.LinkedHashMap<String, java.util.LinkedHashMap<String, String>> _sections = null;
public String  _class_globals() throws Exception{
_sections = new java.util.LinkedHashMap<String, java.util.LinkedHashMap<String, String>>();
return "";
}
/**
 * Parses the text; a second call on the same parser replaces the old content.
 */
public String  _initialize(BA _ba,String _text) throws Exception{
innerInitialize(_ba);
java.util.LinkedHashMap<String, String> _current = new java.util.LinkedHashMap<String, String>();
// The "" section always exists, even for null or empty text.
_sections.put("", _current);
if (_text == null) { 
return "";};
// A leading byte order mark would otherwise become part of the first line's key or header.
if (_text.startsWith("\ufeff")) { 
_text = _text.substring(1);};
// CRLF, CR and LF line endings are all accepted.
for (String _line : _text.split("\r\n|\r|\n")) {
String _t = _line.trim();
if (_t.length() == 0 || _t.startsWith(";") || _t.startsWith("#")) { 
continue;};
// "[ Audio ]" opens section Audio; a repeated header reopens the existing section, so its keys
// merge.
if (_t.startsWith("[") && _t.endsWith("]")) { 
String _name = _t.substring(1, _t.length() - 1).trim();
_current = _sections.get(_name);
if (_current == null) { 
_current = new java.util.LinkedHashMap<String, String>();
_sections.put(_name, _current);
};
continue;
};
int _eq = _t.indexOf('=');
// A line with no = or with nothing before it, such as "=x", is skipped.
if (_eq <= 0) { 
continue;};
// Only the first = splits, so a=b=c gives key a and value b=c; a repeated key overwrites the value
// but keeps its first position.
_current.put(_t.substring(0, _eq).trim(), _t.substring(_eq + 1).trim());
}
return "";
}
/**
 * The value of Key in Section, or DefaultValue when the section or the key is missing. Names are
 * matched exactly first, then ignoring case.
 */
public String  _getvalue(String _section,String _key,String _defaultvalue) throws Exception{
java.util.LinkedHashMap<String, String> _s = _lookup(_sections, _section);
if (_s == null) { 
return _defaultvalue;};
String _v = _lookup(_s, _key);
return _v == null ? _defaultvalue : _v;
}
private static <V> V _lookup(java.util.Map<String, V> _map, String _name) {
// The exact match is tried first; the case-insensitive pass then returns the first match in file
// order, so "audio" finds Audio when no audio section exists.
V _v = _map.get(_name);
if (_v == null) { 
for (java.util.Map.Entry<String, V> _e : _map.entrySet()) {
if (_e.getKey().equalsIgnoreCase(_name)) { 
return _e.getValue();};
}
};
return _v;
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
