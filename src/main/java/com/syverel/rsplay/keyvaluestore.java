/*
 * Keeps a persistent key/value store in one SQLite table, main(key, value), inside the file
 * Dir/FileName. Values pass through a B4XSerializator: put turns them into bytes and get turns the
 * bytes back into objects. `_initialize` must run before any other call, because it opens `_sql1`;
 * until then `_sql1` is the null set by `_class_globals`. The short-named methods only forward to
 * put, get, getdefault and containskey. Remove, DeleteAll and Vacuum run their SQL on the same
 * open database.
 */
package com.syverel.rsplay;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.randomaccessfile.B4XSerializator;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * A persistent key/value store: one SQLite table (key, value) in the file (dir, name). Values are
 * kept as B4XSerializator bytes, so lists, maps, numbers, strings and the page's custom types come
 * back as they were put.
 */
public class keyvaluestore extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Shared by every instance: the sub table is loaded by reflection once, for the first
     * instance, and the later BAs reuse it.
     */
    private static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // The BA is built only on the first call for an instance, so `_initialize` can run again
        // without replacing it; the globals below are reset each time.
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.syverel.rsplay.keyvaluestore");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", com.syverel.rsplay.keyvaluestore.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public android.database.sqlite.SQLiteDatabase _sql1 = null;
public B4XSerializator _ser = null;
/**
 * Runs from innerInitialize, which clears `_sql1`; the database is only usable again after
 * `_initialize` reopens it.
 */
public String  _class_globals() throws Exception{
_sql1 = null;
_ser = new B4XSerializator();
return "";
}
/**
 * Opens (or creates) the store in the file Dir/FileName.
 */
public String  _initialize(BA _ba,String _dir,String _filename) throws Exception{
innerInitialize(_ba);
// Creates the parent folders first, because openOrCreateDatabase cannot create a file in a folder
// that does not exist.
new java.io.File(_dir).mkdirs();
_sql1 = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(new java.io.File(_dir, _filename), null);
// The column declared NONE keeps the serializer's bytes as a blob without conversion; key as
// PRIMARY KEY allows at most one row per key.
_sql1.execSQL("CREATE TABLE IF NOT EXISTS main(key TEXT PRIMARY KEY, value NONE)");
return "";
}
/**
 * Stores the value under the key, replacing any older value.
 */
public String  _put(String _key,Object _value) throws Exception{
// INSERT OR REPLACE swaps in a new row when the key already exists, so putting "a" twice leaves
// one row holding the second value.
_sql1.execSQL("INSERT OR REPLACE INTO main VALUES(?, ?)", new Object[]{_key, _ser.ConvertObjectToBytes(_value)});
return "";
}
/**
 * Put (the name under which the account record is written).
 */
public String  _vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv3(String _key,Object _value) throws Exception{
return _put(_key, _value);
}
/**
 * Returns the value of the key, or null when the key is missing.
 */
public Object  _get(String _key) throws Exception{
android.database.Cursor _c = _sql1.rawQuery("SELECT value FROM main WHERE key = ?", new String[]{_key});
try {
// A missing key yields an empty cursor, so moveToFirst is false and the result is null.
if (!_c.moveToFirst()) { 
return null;};
byte[] _b = _c.getBlob(0);
// A row whose value is SQL NULL also reads as missing.
if (_b == null) { 
return null;};
return _ser.ConvertBytesToObject(_b);
} finally {
// The cursor is closed on every path, including the early returns and a failing deserialization.
_c.close();
}
}
/**
 * Get: the value of the key, or null when the key is missing.
 */
public Object  _vvvvvvvvvvvvvvvvvvvvvvvvvvvvvv4(String _key) throws Exception{
return _get(_key);
}
/**
 * Returns the value of the key, or the default when the key is missing.
 */
public Object  _getdefault(String _key,Object _defaultvalue) throws Exception{
Object _res = _get(_key);
// Any null from `_get` gives the default, whether the key is missing or its value column is NULL.
if (_res == null) { 
return _defaultvalue;};
return _res;
}
/**
 * GetDefault: the value of the key, or the default when the key is missing.
 */
public Object  _vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv1(String _key,Object _defaultvalue) throws Exception{
return _getdefault(_key, _defaultvalue);
}
public boolean  _containskey(String _key) throws Exception{
// count() always returns exactly one row, holding 0 or 1 here because key is unique; any count
// above zero means the key is present.
android.database.Cursor _c = _sql1.rawQuery("SELECT count(key) FROM main WHERE key = ?", new String[]{_key});
try {
return _c.moveToFirst() && _c.getInt(0) > 0;
} finally {
_c.close();
}
}
/**
 * ContainsKey.
 */
public boolean  _vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv6(String _key) throws Exception{
return _containskey(_key);
}
/**
 * Remove: deletes the key; a missing key is not an error.
 */
public String  _vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv6(String _key) throws Exception{
_sql1.execSQL("DELETE FROM main WHERE key = ?", new Object[]{_key});
return "";
}
/**
 * DeleteAll: empties the store; it stays open.
 */
public String  _vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv2() throws Exception{
_sql1.execSQL("DELETE FROM main");
return "";
}
/**
 * Vacuum: compacts the file after deletions; the store stays open.
 */
public String  _vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv0() throws Exception{
// SQLite refuses VACUUM inside a transaction, so during one the call silently does nothing.
if (!_sql1.inTransaction()) { 
_sql1.execSQL("VACUUM");};
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
// Records the sender and reports every sub as not found, so no sub is reached through this path.
return BA.SubDelegator.SubNotFound;
}
}
