/*
 * Static access to one shared pages manager, created on first request, and a title setter that
 * goes through it.
 */
package com.syverel.rsplay;

import anywheresoftware.b4a.BA;

/**
 * The B4XPages code module: reaches the one pages manager and sets the page title.
 */
public class b4xpages {
    public static Object getObject() {
        throw new RuntimeException("Code module does not support this method.");
    }

    public anywheresoftware.b4a.keywords.Common __c = null;
    /** The pages manager. main initializes it before it creates the page. */
    public static b4xpagesmanager _mpm = null;

    /** The pages manager (never null; not initialized until main made it). */
    public static b4xpagesmanager  getPagesManager(BA _ba) throws Exception{
        // Created lazily without _initialize, so its ba stays null until main initializes it;
        // _setpagetitle copes with that by falling back to main.mostCurrent.
        if (_mpm == null) {
            _mpm = new b4xpagesmanager();
        }
        return _mpm;
    }

    /** GetManager (same as getPagesManager). */
    public static b4xpagesmanager  _vv5(BA _ba) throws Exception{
        return getPagesManager(_ba);
    }

    /** Sets the title of the page; the main page's title shows in the activity's action bar. */
    public static String  SetPageTitle(BA _ba,Object _page,String _title) throws Exception{
        getPagesManager(_ba)._setpagetitle(_page, _title);
        return "";
    }
}
