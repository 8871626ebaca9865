/*
 * Places the settings screen using the same button, artwork and spacing sizes as the player
 * layout. A group pane is centred where the player artwork's centre falls, a cache label sits at
 * the bottom and an auth button sits above it. A version label goes midway between the pane and
 * the button.
 */
package com.syverel.rsplay.designerscripts;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.LayoutBuilder;

public class LS_settings {

public static void LS_general(anywheresoftware.b4a.BA ba, android.view.View parent, anywheresoftware.b4a.keywords.LayoutValues _lv, java.util.Map _props, java.util.Map<String, anywheresoftware.b4a.keywords.LayoutBuilder.ViewWrapperAndAnchor> _vals, int _width, int _height, float _scale) throws Exception {
LayoutBuilder.setScaleRate(0.3);
String _buttonsize = BA.NumberToString(Math.min(_width*0.3,120d*_scale));
double _maxplayersize = Math.min(380d*_scale,_height*1.0-Double.parseDouble(_buttonsize)-160d*_scale-60d*_scale);
String _playersize = BA.NumberToString((Math.min(_maxplayersize,(1*_width-20d*_scale))));
String _spacesize = BA.NumberToString((_height*1.0-Double.parseDouble(_buttonsize)-Double.parseDouble(_playersize)-160d*_scale)/6);
// The centre point 1.5*spacesize + 30*scale + playersize/2 equals the player artwork's centre when
// that layout's station label is 30*scale tall.
_vals.get("settingsgrouppane").vw.setTop((int)((Double.parseDouble(_spacesize)*1.5+30d*_scale+Double.parseDouble(_playersize)/2)-_vals.get("settingsgrouppane").vw.getHeight()/2));
_vals.get("settingsgrouppane").vw.setLeft((int)(1*_width*0.5-_vals.get("settingsgrouppane").vw.getWidth()/2));
_vals.get("cachelabel").vw.setTop((int)(_height*1-Double.parseDouble(_spacesize)-_vals.get("cachelabel").vw.getHeight()));
// The button is centred spacesize + buttonsize/2 above the cache label, the same spot the player's
// progress view takes above its message label.
_vals.get("authbutton").vw.setTop((int)((_vals.get("cachelabel").vw.getTop()-Double.parseDouble(_spacesize)-Double.parseDouble(_buttonsize)/2)-_vals.get("authbutton").vw.getHeight()/2));
_vals.get("authbutton").vw.setLeft((int)(1*_width*0.5-_vals.get("authbutton").vw.getWidth()/2));
_vals.get("versionlabel").vw.setTop((int)((_vals.get("authbutton").vw.getTop()+(_vals.get("settingsgrouppane").vw.getTop()+_vals.get("settingsgrouppane").vw.getHeight()))/2.0-_vals.get("versionlabel").vw.getHeight()/2));
}
}
