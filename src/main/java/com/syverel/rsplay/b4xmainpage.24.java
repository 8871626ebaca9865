package com.syverel.rsplay;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.collections.List;

import b4a.example3.customlistview;

/**
 * Page that fills one shared list view with categories, stations, favorites or search results, and
 * tracks which of these is showing.
 */
public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    /**
     * One category record; Initialize sets IsInitialized and gives every field a zero or empty
     * default.
     */
    public static class _categorydata {
        public boolean IsInitialized;
        public int ID;
        public String Name;
        public String ShortName;
        public String Stations;
        public String ImagePath;

        @Override
        public String toString() {
            return BA.TypeToString(this, false);
        }

        public void Initialize() {
            IsInitialized = true;
	        ID = 0;
	        Name = "";
	        ShortName = "";
	        Stations = "";
	        ImagePath = "";
        }
    }

    /**
     * One station record; Initialize sets IsInitialized and gives every field a zero or empty
     * default.
     */
    public static class _stationdata {
        public boolean IsInitialized;
        public int ID;
        public String Name;
        public String Category;
        public String ImagePath;
        public int NumberOfTracks;

        @Override
        public String toString() {
            return BA.TypeToString(this, false);
        }

        public void Initialize() {
            IsInitialized = true;
	        ID = 0;
	        Name = "";
	        Category = "";
	        ImagePath = "";
	        NumberOfTracks = 0;
        }
    }

    public Common __c = null;
    public int _view_categories = 0;
    public int _view_stations = 0;
    public int _view_favorites = 0;
    public int _view_search = 0;
    public boolean busy = false;
    /**
     * currentView and previousView hold one of the _view_ values; previousView changes only when
     * currentView actually changes.
     */
    public int currentView = 0;
    public int categoriesScrollOffset = 0;
    public int stationsScrollOffset = 0;
    public int previousView = 0;
    public List favoriteIds = null;
    public b4xorderedmap categories = null;
    public b4xorderedmap stations = null;
    public int textColor = 0;
    public B4XViewWrapper _leftbutton = null;
    public B4XViewWrapper _searchbutton = null;
    public B4XViewWrapper _favoritesbutton = null;
    public B4XViewWrapper _rightbutton = null;
    public B4XViewWrapper _headerpane = null;
    public B4XViewWrapper _mainpane = null;
    public B4XViewWrapper _headerlabel = null;
    public customlistview _customlistview = null;
    public B4XViewWrapper.XUI xui = null;

    /**
     * Rebuilds the list with one row per category. Each resume call keeps running states until it
     * reaches a return, and the zero-length sleep splits the work into two calls.
     */
    public static class ResumableSub_ShowCategories extends BA.ResumableSub {
        public ResumableSub_ShowCategories(b4xmainpage parent) {
            this.parent = parent;
        }
        b4xmainpage parent;
        double _h = 0.0;
        _categorydata _category = null;
        B4XViewWrapper _panel = null;
        BA.IterableList group27;
        int index27;
        int groupLen27;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {

            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
                        state = 1;
                        // Clears busy before anything else, even when the categories view is
                        // already showing.
                        parent.busy = false;
                        // Saves the offset of the list about to be removed, before LoadLayout
                        // replaces it.
                        parent._savescrolloffset();
                        break;

                    case 1:
                        state = 4;
                        // Showing categories again while already on categories leaves previousView
                        // as it was.
                        if (parent.currentView != parent._view_categories) {
                            state = 3;
                        }
                        break;

                    case 3:
                        state = 4;
                        parent.previousView = parent.currentView;
                        parent.currentView = parent._view_categories;
                        break;

                    case 4:
                        state = 5;
                        parent._updateconnectionstatus();
                        parent._binditemlabel(parent._leftbutton, "Connection check");
                        parent._headerlabel.setText(BA.ObjectToCharSequence("Categories"));
                        parent._resetitemview(parent._headerlabel);
                        parent._searchbutton.setVisible(true);
                        parent._binditemlabel(parent._searchbutton, "Search stations");
                        parent._favoritesbutton.setText(BA.ObjectToCharSequence(Common.Chr(0xe5d5)));
                        parent._favoritesbutton.setVisible(true);
                        parent._binditemlabel(parent._favoritesbutton, "Update stations");
                        parent._rightbutton.setText(BA.ObjectToCharSequence(Common.Chr(0xe5cd)));
                        parent._rightbutton.setVisible(true);
                        parent._binditemlabel(parent._rightbutton, "Close");
                        parent._setviewsenabled(parent._headerpane, true);
                        parent._mainpane.RemoveAllViews();
                        parent._mainpane.LoadLayout("listview", ba);
                        // Keep the list hidden while it is being filled
                        parent._customlistview._sv.setEnabled(false);
                        parent._customlistview._sv.setVisible(false);
                        // Transparent background
                        parent._customlistview._sv.getScrollViewInnerPanel().setColor(0);
                        parent._customlistview._asview().setTag(parent._view_categories);
                        // Item height: a fifth of the list width, at most 100dip
                        _h = Common.Min(parent._customlistview._asview().getWidth() * 0.2, Common.DipToCurrent(100));
                        break;

                    case 5:
                        state = 8;
                        // Rows follow the order _getvalues returns; every value must be a
                        // _categorydata or the cast below throws.
                        group27 = parent.categories._getvalues();
                        index27 = 0;
                        groupLen27 = group27.getSize();
                        state = 9;
                        break;

                    case 7:
                        state = 10;
                        _panel = new B4XViewWrapper();
                        // Rows start as empty panels; the category ID is stored as the row value.
                        _panel = B4XViewWrapper.XUI.CreatePanel(ba, "");
                        _panel.setHeight((int) _h);
                        parent._customlistview._add(_panel, _category.ID);
                        break;

                    case 8:
                        state = -1;
                        // Yields once so the added rows can be laid out; resume then continues at
                        // state 11, where the saved offset can apply.
                        Common.Sleep(ba, this, 0);
                        state = 11;
                        return;

                    case 9:
                        state = 8;
                        if (index27 < groupLen27) {
                            state = 7;
                            _category = (_categorydata) group27.Get(index27);
                        }
                        break;

                    case 10:
                        state = 9;
                        index27++;
                        break;

                    case 11:
                        state = -1;
                        // The category offset is always restored here, then the list is enabled,
                        // updated and only then shown.
                        parent._customlistview._sv.setScrollViewOffsetY(parent.categoriesScrollOffset);
                        parent._customlistview._sv.setEnabled(true);
                        parent._updatevisibleitems();
                        parent._customlistview._sv.setVisible(true);
                        break;

                    default:
                        break;
                }
            }
        }
    }
/**
 * Rebuilds the list from a list of station ids for the stations, favorites or search view, with
 * the same two-call shape as the category version.
 */
public static class ResumableSub_ShowStations extends BA.ResumableSub {

    public ResumableSub_ShowStations(b4xmainpage parent,int _view,String _title,List _stationlist) {
        this.parent = parent;
        this._view = _view;
        this._title = _title;
        this._stationlist = _stationlist;
    }

    b4xmainpage parent;
    double _h = 0.0;
    String _id = "";
    int _stationid = 0;
    _stationdata _station = null;
    B4XViewWrapper _panel = null;
    int _view;
    String _title;
    List _stationlist;
    BA.IterableList group42;
    int index42;
    int groupLen42;

    @Override
    public void resume(BA ba, Object[] result) throws Exception {

        while (true) {
            switch (state) {
                case -1:
                    return;

                case 0:
                    state = 1;
                    parent.busy = false;
                    parent._savescrolloffset();
                    break;

                case 1:
                    state = 4;
                    // _view becomes currentView; re-showing the same view keeps previousView.
                    if (parent.currentView != _view) {
                        state = 3;
                    }
                    break;

                case 3:
                    state = 4;
                    parent.previousView = parent.currentView;
                    parent.currentView = _view;
                    break;

                case 4:
                    state = 5;
                    parent._headerlabel.setText(BA.ObjectToCharSequence(_title));
                    parent._resetitemview(parent._headerlabel);
                    break;

                case 5:
                    state = 12;
                    // switchObjectToInt gives 0 for the stations view, 1 for search, and anything
                    // else falls to the connection-check button.
                    switch (BA.switchObjectToInt(parent.currentView, parent._view_stations, parent._view_search)) {
                        case 0:
                            state = 7;
                            break;
                        case 1:
                            state = 9;
                            break;
                        default:
                            state = 11;
                            break;
                    }
                    break;

                case 7:
                    state = 12;
                    parent._leftbutton.setTextColor(parent.textColor);
                    parent._leftbutton.setText(BA.ObjectToCharSequence(Common.Chr(0xe317)));
                    parent._binditemlabel(parent._leftbutton, "Back to categories");
                    break;

                case 9:
                    state = 12;
                    parent._leftbutton.setTextColor(parent.textColor);
                    parent._leftbutton.setText(BA.ObjectToCharSequence(Common.Chr(0xe317)));
                    parent._binditemlabel(parent._leftbutton, "Back to search");
                    break;

                case 11:
                    state = 12;
                    parent._updateconnectionstatus();
                    parent._binditemlabel(parent._leftbutton, "Connection check");
                    break;

                case 12:
                    state = 13;
                    parent._searchbutton.setVisible(true);
                    parent._binditemlabel(parent._searchbutton, "Search stations");
                    break;

                case 13:
                    state = 18;
                    // getSize runs only in the favorites view because of the short-circuit, so
                    // favoriteIds is read only there; an empty favorites list gets the plain
                    // favorites button.
                    if (parent.currentView == parent._view_favorites && parent.favoriteIds.getSize() > 0) {
                        state = 15;
                    } else {
                        state = 17;
                    }
                    break;

                case 15:
                    state = 18;
                    parent._favoritesbutton.setText(BA.ObjectToCharSequence(Common.Chr(0xe92b)));
                    parent._binditemlabel(parent._favoritesbutton, "Delete favorite stations");
                    break;

                case 17:
                    state = 18;
                    parent._favoritesbutton.setText(BA.ObjectToCharSequence(Common.Chr(0xe87e)));
                    parent._binditemlabel(parent._favoritesbutton, "Favorite stations");
                    break;

                case 18:
                    state = 19;
                    parent._rightbutton.setText(BA.ObjectToCharSequence(Common.Chr(0xe5cd)));
                    parent._rightbutton.setVisible(true);
                    parent._binditemlabel(parent._rightbutton, "Close");
                    parent._setviewsenabled(parent._headerpane, true);
                    parent._mainpane.RemoveAllViews();
                    parent._mainpane.LoadLayout("listview", ba);
                    // Keep the list hidden while it is being filled
                    parent._customlistview._sv.setEnabled(false);
                    parent._customlistview._sv.setVisible(false);
                    // Transparent background
                    parent._customlistview._sv.getScrollViewInnerPanel().setColor(0);
                    // The tag is the stations view value even when showing favorites or search.
                    parent._customlistview._asview().setTag(parent._view_stations);
                    // Item height: a fifth of the list width, at most 100dip
                    _h = Common.Min(parent._customlistview._asview().getWidth() * 0.2, Common.DipToCurrent(100));
                    break;

                case 19:
                    state = 30;
                    group42 = _stationlist;
                    index42 = 0;
                    groupLen42 = group42.getSize();
                    state = 35;
                    break;

                case 21:
                    state = 22;
                    break;

                case 22:
                    state = 29;
                    // Ids that are not numeric after trimming are skipped without a row.
                    if (Common.IsNumber(_id.trim())) {
                        state = 24;
                    }
                    break;

                case 24:
                    state = 25;
                    // Parsed as a double then cast, so "12.7" becomes 12; values beyond the int
                    // range clamp to Integer.MAX_VALUE or MIN_VALUE.
                    _stationid = (int) Double.parseDouble(_id.trim());
                    // Ids missing from stations give null and are skipped, so the row count can be
                    // lower than the id count.
                    _station = (_stationdata) parent.stations._get(_stationid);
                    break;

                case 25:
                    state = 28;
                    if (_station != null) {
                        state = 27;
                    }
                    break;

                case 27:
                    state = 28;
                    _panel = new B4XViewWrapper();
                    _panel = B4XViewWrapper.XUI.CreatePanel(ba, "");
                    _panel.setHeight((int) _h);
                    parent._customlistview._add(_panel, _stationid);
                    break;

                case 28:
                    state = 29;
                    break;

                case 29:
                    state = 36;
                    break;

                case 30:
                    state = 31;
                    // Yields once after all rows are added; resume continues at state 37, then 31.
                    Common.Sleep(ba, this, 0);
                    state = 37;
                    return;

                case 31:
                    state = 34;
                    // Only the stations view gets its saved offset back; favorites and search keep
                    // whatever offset the new layout starts with.
                    if (parent.currentView == parent._view_stations) {
                        state = 33;
                    }
                    break;

                case 33:
                    state = 34;
                    parent._customlistview._sv.setScrollViewOffsetY(parent.stationsScrollOffset);
                    break;

                case 34:
                    state = -1;
                    parent._customlistview._sv.setEnabled(true);
                    parent._updatevisibleitems();
                    parent._customlistview._sv.setVisible(true);
                    break;

                case 35:
                    state = 30;
                    if (index42 < groupLen42) {
                        state = 21;
                        _id = BA.ObjectToString(group42.Get(index42));
                    }
                    break;

                case 36:
                    state = 35;
                    index42++;
                    break;

                case 37:
                    state = 31;
                    break;

                default:
                    break;
            }
        }

    }
}
}
