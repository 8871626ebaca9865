/*
 * Lays out one horizontal row the way the category row is laid out, with a square image sized to
 * the row height on the left, a button at the right, a favourite button just left of it, and a
 * label filling the rest. All of these sit inside a band at most 1000*scale wide, centred, with 2%
 * margins.
 */
package com.syverel.rsplay.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

public class LS_station {

public static void LS_general(anywheresoftware.b4a.BA ba, android.view.View parent, anywheresoftware.b4a.keywords.LayoutValues _lv, java.util.Map _props, java.util.Map<String, anywheresoftware.b4a.keywords.LayoutBuilder.ViewWrapperAndAnchor> _vals, int _width, int _height, float _scale) throws Exception {
LayoutBuilder.setScaleRate(0.3);
_vals.get("stationimage").vw.setLeft((int)(Math.max(_width*0.5-500d*_scale,_width*0.02)));
_vals.get("stationimage").vw.setHeight((int)(1*_height));
// The height is read back so the image stays square after the line above sets it.
_vals.get("stationimage").vw.setWidth((int)(_vals.get("stationimage").vw.getHeight()));
_vals.get("stationbutton").vw.setLeft((int)(Math.min(_width*0.5+500d*_scale,1*_width-_width*0.02)-_vals.get("stationbutton").vw.getWidth()));
_vals.get("stationbutton").vw.setTop((int)(_height*0.5-_vals.get("stationbutton").vw.getHeight()/2));
// This is placed before the label because the label's width ends 1% of the width before this
// button's left edge.
_vals.get("favoritebutton").vw.setLeft((int)((_vals.get("stationbutton").vw.getLeft())-_width*0.01-_vals.get("favoritebutton").vw.getWidth()));
_vals.get("favoritebutton").vw.setTop((int)(_height*0.5-_vals.get("favoritebutton").vw.getHeight()/2));
_vals.get("stationlabel").vw.setLeft((int)((_vals.get("stationimage").vw.getLeft()+_vals.get("stationimage").vw.getWidth())+15d*_scale));
_vals.get("stationlabel").vw.setWidth((int)((_vals.get("favoritebutton").vw.getLeft())-_width*0.01-((_vals.get("stationimage").vw.getLeft()+_vals.get("stationimage").vw.getWidth())+15d*_scale)));
_vals.get("stationlabel").vw.setTop((int)(_height*0.5-_vals.get("stationlabel").vw.getHeight()/2));
}
}
