// Stand-in for the B4A library class b4a.example3.customlistview (xCustomListView): written from its
// callers in this app.
package b4a.example3;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.B4XViewWrapper;

/**
 * A vertical list of caller-made panels inside a scroll view, built by the layout loader into a
 * FrameLayout placeholder (custom-view contract: no-arg constructor, _initialize, _designercreateview).
 * base (the placeholder) > _sv (a scroll view filling it) > inner panel > the item panels, stacked with
 * the list's width and the height each panel had when it was added. Raises
 * <EventName>_VisibleRangeChanged(first, last) on the BA given to _initialize (posted to the main
 * looper) whenever the first or last visible index changes (scrolling, items added or removed, resize).
 */
public class customlistview {
    public BA ba;
    public Object _mcallback;
    public String _meventname = "";
    public B4XViewWrapper _mbase = new B4XViewWrapper();
    public B4XViewWrapper _sv = new B4XViewWrapper();

    private FrameLayout inner;
    private final ArrayList<Item> items = new ArrayList<Item>();
    private boolean checkPosted;
    private int lastFirst = Integer.MIN_VALUE, lastLast = Integer.MIN_VALUE;
    private int lastWidth = -1;

    private static class Item {
        final View panel;
        final Object value;
        int top;
        int height;

        Item(View panel, Object value, int height) {
            this.panel = panel;
            this.value = value;
            this.height = height;
        }
    }

    public customlistview() {
    }

    public boolean IsInitialized() {
        return ba != null;
    }

    public String _initialize(BA ba, Object callback, String eventname) {
        this.ba = ba;
        this._mcallback = callback;
        this._meventname = eventname;
        return "";
    }

    /**
     * The label and props arguments are ignored and no click handling is set up. Designer settings
     * therefore have no effect, and no ItemClick event is ever raised. xCustomListView, by
     * contrast, raises <EventName>_ItemClick(index, value) when an item is pressed.
     */
    public String _designercreateview(Object base, Object lbl, Object props) {
        final ViewGroup b = (ViewGroup) base;
        _mbase = B4XViewWrapper.wrap(b);
        B4XViewWrapper.B4XScrollView sv = new B4XViewWrapper.B4XScrollView(b.getContext());
        sv.setVerticalScrollBarEnabled(true);
        inner = new FrameLayout(b.getContext());
        sv.addView(inner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        b.addView(sv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _sv = B4XViewWrapper.wrap(sv);
        sv.setOnScrollListener(new B4XViewWrapper.B4XScrollView.OnScrollListener() {
            public void onScroll(B4XViewWrapper.B4XScrollView s, int y) {
                postCheck();
            }
        });
        lastWidth = B4XViewWrapper.widthOf(b);
        b.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int l, int t, int r, int bo, int ol, int ot, int or, int ob) {
                _base_resize(B4XViewWrapper.widthOf(b), B4XViewWrapper.heightOf(b));
            }
        });
        return "";
    }

    /** The base view (the layout's placeholder). */
    public B4XViewWrapper _asview() {
        return _mbase;
    }

    /** Follows a new base size: item panels get the new width. */
    public String _base_resize(double width, double height) {
        int w = (int) width;
        if (w != lastWidth) {
            lastWidth = w;
            relayout(0);
        }
        postCheck();
        return "";
    }

    private int listWidth() {
        return B4XViewWrapper.widthOf((View) _mbase.getObject());
    }

    private void place(Item it) {
        it.panel.setLayoutParams(B4XViewWrapper.absoluteParams(0, it.top, listWidth(), it.height));
    }

    private void relayout(int from) {
        int top = from > 0 ? items.get(from - 1).top + items.get(from - 1).height : 0;
        for (int i = from; i < items.size(); i++) {
            Item it = items.get(i);
            it.top = top;
            place(it);
            top += it.height;
        }
        ViewGroup.LayoutParams lp = inner.getLayoutParams();
        lp.width = listWidth();
        lp.height = top;
        inner.setLayoutParams(lp);
        postCheck();
    }

    /** Appends the panel (its current height is the row height) with its value. */
    public String _add(B4XViewWrapper pnl, Object value) {
        return _insertat(items.size(), pnl, value);
    }

    /**
     * The caller's panel goes straight into the inner panel, and rows are stacked with no gap.
     * xCustomListView instead places each panel inside its own item panel and leaves a divider
     * between items, so tops and the total height here lack any divider size.
     */
    public String _insertat(int index, B4XViewWrapper pnl, Object value) {
        View p = (View) pnl.getObject();
        if (p.getParent() instanceof ViewGroup) ((ViewGroup) p.getParent()).removeView(p);
        Item it = new Item(p, value, B4XViewWrapper.heightOf(p));
        items.add(index, it);
        inner.addView(p, B4XViewWrapper.absoluteParams(0, 0, listWidth(), it.height));
        relayout(index);
        return "";
    }

    public String _clear() {
        items.clear();
        if (inner != null) {
            inner.removeAllViews();
            relayout(0);
            _sv.setScrollViewOffsetY(0);
        }
        return "";
    }

    public String _removeat(int index) {
        Item it = items.remove(index);
        inner.removeView(it.panel);
        relayout(index);
        return "";
    }

    public int _getsize() {
        return items.size();
    }

    /** The very panel passed to _add. */
    public B4XViewWrapper _getpanel(int index) {
        return B4XViewWrapper.wrap(items.get(index).panel);
    }

    public Object _getvalue(int index) {
        return items.get(index).value;
    }

    /** Index of the item whose panel holds view (-1 if none). */
    public int _getitemfromview(B4XViewWrapper view) {
        View v = (View) view.getObject();
        while (v != null) {
            ViewParent p = v.getParent();
            if (p == inner) {
                for (int i = 0; i < items.size(); i++) if (items.get(i).panel == v) return i;
                return -1;
            }
            v = p instanceof View ? (View) p : null;
        }
        return -1;
    }

    private int indexAt(int offset) {
        if (items.isEmpty()) return -1;
        for (int i = 0; i < items.size(); i++) {
            Item it = items.get(i);
            if (offset < it.top + it.height) return i;
        }
        return items.size() - 1;
    }

    public int _getfirstvisibleindex() {
        return indexAt(_sv.getScrollViewOffsetY());
    }

    public int _getlastvisibleindex() {
        int viewport = B4XViewWrapper.heightOf((View) _sv.getObject());
        return indexAt(_sv.getScrollViewOffsetY() + Math.max(0, viewport - 1));
    }

    private void postCheck() {
        if (checkPosted) return;
        checkPosted = true;
        BA.post(new Runnable() {
            public void run() {
                checkPosted = false;
                int first = _getfirstvisibleindex(), last = _getlastvisibleindex();
                if (first == lastFirst && last == lastLast) return;
                lastFirst = first;
                lastLast = last;
                if (ba != null && _meventname != null && _meventname.length() > 0)
                    ba.raiseEvent(customlistview.this, _meventname.toLowerCase() + "_visiblerangechanged",
                            Integer.valueOf(first), Integer.valueOf(last));
            }
        }, 0);
    }
}
