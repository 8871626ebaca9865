/*
 * Lays out a header bar with one button pinned 10*scale from the left and three buttons packed
 * leftward from a point 10*scale from the right edge. A label is stretched between the two groups
 * with 10*scale gaps on each side.
 */
package com.syverel.rsplay.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

public class LS_main {

public static void LS_general(anywheresoftware.b4a.BA ba, android.view.View parent, anywheresoftware.b4a.keywords.LayoutValues _lv, java.util.Map _props, java.util.Map<String, anywheresoftware.b4a.keywords.LayoutBuilder.ViewWrapperAndAnchor> _vals, int _width, int _height, float _scale) throws Exception {
LayoutBuilder.setScaleRate(0.3);
_vals.get("leftbutton").vw.setLeft((int)(10d*_scale));
_vals.get("rightbutton").vw.setLeft((int)(1*_width-10d*_scale-_vals.get("rightbutton").vw.getWidth()));
// Each button takes its left edge from the button placed just before it, so these lines must keep
// this right-to-left order.
_vals.get("favoritesbutton").vw.setLeft((int)(_vals.get("rightbutton").vw.getLeft()-_vals.get("favoritesbutton").vw.getWidth()));
_vals.get("searchbutton").vw.setLeft((int)(_vals.get("favoritesbutton").vw.getLeft()-_vals.get("searchbutton").vw.getWidth()));
_vals.get("headerlabel").vw.setLeft((int)((_vals.get("leftbutton").vw.getLeft()+_vals.get("leftbutton").vw.getWidth())+10d*_scale));
_vals.get("headerlabel").vw.setWidth((int)((_vals.get("searchbutton").vw.getLeft())-10d*_scale-((_vals.get("leftbutton").vw.getLeft()+_vals.get("leftbutton").vw.getWidth())+10d*_scale)));
}
}
