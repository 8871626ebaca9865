/*
 * Places the start screen from the same derived sizes as the player and settings layouts. It sets
 * an icon with a loader centred on it, a button near the bottom, and a label with a text field
 * centred midway between the icon and the button, all centred horizontally. Later views read
 * positions written by earlier lines, so the order matters.
 */
package com.syverel.rsplay.designerscripts;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.LayoutBuilder;

public class LS_starter {

public static void LS_general(anywheresoftware.b4a.BA ba, android.view.View parent, anywheresoftware.b4a.keywords.LayoutValues _lv, java.util.Map _props, java.util.Map<String, anywheresoftware.b4a.keywords.LayoutBuilder.ViewWrapperAndAnchor> _vals, int _width, int _height, float _scale) throws Exception {
LayoutBuilder.setScaleRate(0.3);
String _buttonsize = BA.NumberToString(Math.min(_width*0.3,120d*_scale));
double _maxplayersize = Math.min(380d*_scale,_height*1.0-Double.parseDouble(_buttonsize)-160d*_scale-60d*_scale);
String _playersize = BA.NumberToString((Math.min(_maxplayersize,(1*_width-20d*_scale))));
String _spacesize = BA.NumberToString((_height*1.0-Double.parseDouble(_buttonsize)-Double.parseDouble(_playersize)-160d*_scale)/6);
// The icon's centre is the same point the settings pane uses.
_vals.get("startericon").vw.setTop((int)((Double.parseDouble(_spacesize)*1.5+30d*_scale+Double.parseDouble(_playersize)/2)-_vals.get("startericon").vw.getHeight()/2));
_vals.get("startericon").vw.setLeft((int)(_width*0.5-_vals.get("startericon").vw.getWidth()/2));
_vals.get("starterloader").vw.setWidth((int)(Double.parseDouble(_buttonsize)));
_vals.get("starterloader").vw.setHeight((int)(Double.parseDouble(_buttonsize)));
_vals.get("starterloader").vw.setTop((int)((_vals.get("startericon").vw.getTop()+_vals.get("startericon").vw.getHeight()/2)-_vals.get("starterloader").vw.getHeight()/2));
_vals.get("starterloader").vw.setLeft((int)(_width*0.5-_vals.get("starterloader").vw.getWidth()/2));
// The button's centre, height - 2*spacesize - 30*scale - buttonsize/2, matches the player's
// progress view centre when that layout's message label is 30*scale tall.
_vals.get("starterbutton").vw.setTop((int)((_height*1.0-Double.parseDouble(_spacesize)*2-30d*_scale-Double.parseDouble(_buttonsize)/2)-_vals.get("starterbutton").vw.getHeight()/2));
_vals.get("starterbutton").vw.setLeft((int)(_width*0.5-_vals.get("starterbutton").vw.getWidth()/2));
_vals.get("starterlabel").vw.setTop((int)(((_vals.get("startericon").vw.getTop()+_vals.get("startericon").vw.getHeight()/2)+(_vals.get("starterbutton").vw.getTop()+_vals.get("starterbutton").vw.getHeight()/2))/2.0-_vals.get("starterlabel").vw.getHeight()/2));
// The text field shares the label's vertical centre, so the two overlap at the same height.
_vals.get("startertextfield").vw.setTop((int)((_vals.get("starterlabel").vw.getTop()+_vals.get("starterlabel").vw.getHeight()/2)-_vals.get("startertextfield").vw.getHeight()/2));
_vals.get("startertextfield").vw.setLeft((int)(_width*0.5-_vals.get("startertextfield").vw.getWidth()/2));
}
}
