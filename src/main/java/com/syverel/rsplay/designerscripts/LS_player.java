/*
 * Positions the player screen from the layout size and scale. A top-down stack holds the station
 * label, square artwork with a loader centred on it, a pair of buttons, and the artist and track
 * labels. A bottom-up stack holds the message label, a square progress view with transport buttons
 * on either side, and an update button. Three derived sizes (button, artwork and spacing) drive
 * every gap. Each view is placed from values read back from views set on earlier lines, so the
 * order of the statements matters.
 */
package com.syverel.rsplay.designerscripts;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.LayoutBuilder;

public class LS_player {

public static void LS_general(anywheresoftware.b4a.BA ba, android.view.View parent, anywheresoftware.b4a.keywords.LayoutValues _lv, java.util.Map _props, java.util.Map<String, anywheresoftware.b4a.keywords.LayoutBuilder.ViewWrapperAndAnchor> _vals, int _width, int _height, float _scale) throws Exception {
LayoutBuilder.setScaleRate(0.3);
// buttonsize is 30% of the width capped at 120*scale; it and the other derived sizes are kept as
// strings and parsed again at each use.
String _buttonsize = BA.NumberToString(Math.min(_width*0.3,120d*_scale));
// The artwork is capped at 380*scale and at the height left after the button and 220*scale of
// fixed space; when this height limit is the one chosen, spacesize below works out to 60*scale/6 =
// 10*scale.
double _maxplayersize = Math.min(380d*_scale,_height*1.0-Double.parseDouble(_buttonsize)-160d*_scale-60d*_scale);
String _playersize = BA.NumberToString((Math.min(_maxplayersize,(1*_width-20d*_scale))));
// Six spacing units share whatever remains after the artwork, the button and 160*scale; for
// example, width 400, height 800 and scale 1 give buttonsize 120, playersize 380 and spacesize
// 140/6 ≈ 23.3.
String _spacesize = BA.NumberToString((_height*1.0-Double.parseDouble(_playersize)-Double.parseDouble(_buttonsize)-160d*_scale)/6);
_vals.get("stationnamelabel").vw.setTop((int)((Double.parseDouble(_spacesize))/2));
_vals.get("playerimage").vw.setWidth((int)(Double.parseDouble(_playersize)));
_vals.get("playerimage").vw.setHeight((int)(Double.parseDouble(_playersize)));
_vals.get("playerimage").vw.setTop((int)((_vals.get("stationnamelabel").vw.getTop()+_vals.get("stationnamelabel").vw.getHeight())+Double.parseDouble(_spacesize)));
_vals.get("playerimage").vw.setLeft((int)(1*_width*0.5-_vals.get("playerimage").vw.getWidth()/2));
_vals.get("playerloader").vw.setWidth((int)(Double.parseDouble(_buttonsize)));
_vals.get("playerloader").vw.setHeight((int)(Double.parseDouble(_buttonsize)));
_vals.get("playerloader").vw.setLeft((int)((_vals.get("playerimage").vw.getLeft()+_vals.get("playerimage").vw.getWidth()/2)-_vals.get("playerloader").vw.getWidth()/2));
_vals.get("playerloader").vw.setTop((int)((_vals.get("playerimage").vw.getTop()+_vals.get("playerimage").vw.getHeight()/2)-_vals.get("playerloader").vw.getHeight()/2));
_vals.get("playersuppressbutton").vw.setTop((int)((_vals.get("playerimage").vw.getTop()+_vals.get("playerimage").vw.getHeight())+Double.parseDouble(_spacesize)/2));
// The two buttons sit on either side of the centre line, each 5*scale from it, so they end up
// 10*scale apart.
_vals.get("playersuppressbutton").vw.setLeft((int)(1*_width*0.5-5d*_scale-_vals.get("playersuppressbutton").vw.getWidth()));
_vals.get("playerfavoritebutton").vw.setTop((int)((_vals.get("playerimage").vw.getTop()+_vals.get("playerimage").vw.getHeight())+Double.parseDouble(_spacesize)/2));
_vals.get("playerfavoritebutton").vw.setLeft((int)(1*_width*0.5+5d*_scale));
_vals.get("artistnamelabel").vw.setTop((int)((_vals.get("playersuppressbutton").vw.getTop()+_vals.get("playersuppressbutton").vw.getHeight())+Double.parseDouble(_spacesize)));
_vals.get("tracknamelabel").vw.setTop((int)(_vals.get("artistnamelabel").vw.getTop()+_vals.get("artistnamelabel").vw.getHeight()));
_vals.get("messagelabel").vw.setTop((int)(1*_height-Double.parseDouble(_spacesize)-_vals.get("messagelabel").vw.getHeight()));
_vals.get("playerprogress").vw.setWidth((int)(Double.parseDouble(_buttonsize)));
_vals.get("playerprogress").vw.setHeight((int)(_vals.get("playerprogress").vw.getWidth()));
// Subtracting both half heights puts the progress view's bottom edge one spacing unit above the
// message label's top.
_vals.get("playerprogress").vw.setTop((int)(_vals.get("messagelabel").vw.getTop()-Double.parseDouble(_spacesize)-_vals.get("playerprogress").vw.getHeight()/2.0-_vals.get("playerprogress").vw.getHeight()/2));
_vals.get("playerprogress").vw.setLeft((int)(1*_width*0.5-_vals.get("playerprogress").vw.getWidth()/2));
_vals.get("playbutton").vw.setTop((int)((_vals.get("playerprogress").vw.getTop()+_vals.get("playerprogress").vw.getHeight()/2)-_vals.get("playbutton").vw.getHeight()/2));
_vals.get("playbutton").vw.setLeft((int)(1*_width*0.5-_vals.get("playbutton").vw.getWidth()/2));
// The music and next buttons are centred vertically on the progress view, each with a 15*scale gap
// from it.
_vals.get("musicbutton").vw.setLeft((int)((_vals.get("playerprogress").vw.getLeft())-15d*_scale-_vals.get("musicbutton").vw.getWidth()));
_vals.get("musicbutton").vw.setTop((int)((_vals.get("playerprogress").vw.getTop()+_vals.get("playerprogress").vw.getHeight()/2)-_vals.get("musicbutton").vw.getHeight()/2));
_vals.get("nextbutton").vw.setLeft((int)((_vals.get("playerprogress").vw.getLeft()+_vals.get("playerprogress").vw.getWidth())+15d*_scale));
_vals.get("nextbutton").vw.setTop((int)((_vals.get("playerprogress").vw.getTop()+_vals.get("playerprogress").vw.getHeight()/2)-_vals.get("nextbutton").vw.getHeight()/2));
_vals.get("updatebutton").vw.setTop((int)((_vals.get("messagelabel").vw.getTop()+_vals.get("messagelabel").vw.getHeight()/2)-_vals.get("updatebutton").vw.getHeight()/2));
_vals.get("updatebutton").vw.setLeft((int)(1*_width*0.5-_vals.get("updatebutton").vw.getWidth()/2));
}
}
