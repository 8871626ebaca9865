/*
 * Lays out one horizontal row: a square image on the left, a button on the right and a label
 * filling the gap between them. All three are kept inside a band centred on the row that is at
 * most 1000*scale wide and keeps 2% of the width clear at each side.
 */
package com.syverel.rsplay.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

public class LS_category {

public static void LS_general(anywheresoftware.b4a.BA ba, android.view.View parent, anywheresoftware.b4a.keywords.LayoutValues _lv, java.util.Map _props, java.util.Map<String, anywheresoftware.b4a.keywords.LayoutBuilder.ViewWrapperAndAnchor> _vals, int _width, int _height, float _scale) throws Exception {
LayoutBuilder.setScaleRate(0.3);
_vals.get("categoryimage").vw.setLeft((int)(Math.max(_width*0.5-500d*_scale,_width*0.02)));
_vals.get("categoryimage").vw.setHeight((int)(1*_height));
_vals.get("categoryimage").vw.setWidth((int)(1*_height));
_vals.get("categorybutton").vw.setLeft((int)(Math.min(_width*0.5+500d*_scale,1*_width-_width*0.02)-_vals.get("categorybutton").vw.getWidth()));
_vals.get("categorybutton").vw.setTop((int)(_height*0.5-_vals.get("categorybutton").vw.getHeight()/2));
_vals.get("categorylabel").vw.setLeft((int)((_vals.get("categoryimage").vw.getLeft()+_vals.get("categoryimage").vw.getWidth())+15d*_scale));
// The label runs from the image's right edge plus 15*scale to 1% of the width short of the button,
// so the image and button lines above must run first; with width 1000, height 60, scale 1 and a
// 100-wide button, the label spans 95 to 870, a width of 775.
_vals.get("categorylabel").vw.setWidth((int)((_vals.get("categorybutton").vw.getLeft())-_width*0.01-((_vals.get("categoryimage").vw.getLeft()+_vals.get("categoryimage").vw.getWidth())+15d*_scale)));
_vals.get("categorylabel").vw.setTop((int)(_height*0.5-_vals.get("categorylabel").vw.getHeight()/2));
}
}
