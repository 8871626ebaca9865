// Stand-in for the B4A runtime (anywheresoftware.b4a.keywords.LayoutBuilder): written from its callers in this app.
package anywheresoftware.b4a.keywords;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.B4XViewWrapper;

/**
 * The layout loader behind B4XViewWrapper.LoadLayout(name, ba). The app's layouts are Android XML files
 * (res/layout/<name>.xml, R.layout.<name>) whose view ids are the lower-case designer names; panels and
 * custom-view placeholders are FrameLayouts, positions are layout_margin(Left|Top) (or layout_gravity),
 * sizes dp or match_parent. Loading:
 * 1. inflates the file and moves its top-level views into the target panel, in file order, each with
 *    absolute px geometry (FrameLayout params: left/top margins, fixed width/height), nested panels too;
 * 2. runs designerscripts.LS_<name>.LS_general with every named view (ViewWrapperAndAnchor by lower-case
 *    id), the panel's px size and the density, where that script exists;
 * 3. for each named view N whose page (ba.target) has a field _N: a B4XViewWrapper field gets the view; a
 *    custom-view field type T (a class with _designercreateview) gets a new T, initialized with
 *    (ba, page, N) and built into the placeholder with _designercreateview(view, null, null);
 * 4. wires N_Click (any non-placeholder view) and, for text fields, N_EnterPressed, raised on ba with the
 *    view as sender, when the page has that sub.
 * Geometry is final when it returns (the wrappers read the layout params).
 */
public class LayoutBuilder {
    /** Called first by every designer script; no auto-scaling is done. */
    public static void setScaleRate(double rate) {
    }

    /** Entry of the map handed to the designer scripts: vw is the view of that name. */
    public static class ViewWrapperAndAnchor {
        public B4XViewWrapper vw;

        public ViewWrapperAndAnchor(B4XViewWrapper vw) {
            this.vw = vw;
        }
    }

    public static LayoutValues loadLayout(String name, BA ba, ViewGroup panel) {
        String layout = name.toLowerCase(Locale.ROOT);
        // B4A loads the named .bal file from the app's files. This stub instead drops a ".bal"
        // ending and looks for an Android XML layout resource with that lower-case name.
        if (layout.endsWith(".bal")) layout = layout.substring(0, layout.length() - 4);
        Context ctx = panel.getContext();
        int resId = layoutId(ctx, layout);
        if (resId == 0) throw new RuntimeException("Layout not found: " + name);

        int pw = B4XViewWrapper.widthOf(panel);
        int ph = B4XViewWrapper.heightOf(panel);
        float scale = ctx.getResources().getDisplayMetrics().density;

        // 1. inflate, convert to absolute geometry, move into the panel
        ViewGroup root = (ViewGroup) LayoutInflater.from(ctx).inflate(resId, panel, false);
        ArrayList<View> top = new ArrayList<View>();
        for (int i = 0; i < root.getChildCount(); i++) top.add(root.getChildAt(i));
        root.removeAllViews();
        for (View v : top) {
            FrameLayout.LayoutParams lp = absolute(v, pw, ph);
            panel.addView(v, lp);
        }
        LinkedHashMap<String, View> named = new LinkedHashMap<String, View>();
        for (View v : top) collectNamed(v, named);

        // 2. designer script
        LayoutValues lv = new LayoutValues(pw, ph, scale);
        runScript(layout, ba, panel, lv, named, pw, ph, scale);

        // 3. and 4. custom views, fields, events
        Object page = ba.target;
        for (Map.Entry<String, View> e : named.entrySet()) {
            String id = e.getKey();
            View v = e.getValue();
            Field f = page == null ? null : findField(page.getClass(), "_" + id);
            Class<?> customType = null;
            if (f != null && isCustomView(f.getType())) customType = f.getType();
            if (customType == null && v.getTag() instanceof String) {
                customType = classOrNull((String) v.getTag());
                if (customType != null && !isCustomView(customType)) customType = null;
                if (customType != null) v.setTag(null);
            }
            try {
                if (customType != null) {
                    Object cv = createCustomView(customType, ba, page, id, v);
                    if (f != null) f.set(page, cv);
                    continue;
                }
                if (f != null && f.getType().isAssignableFrom(B4XViewWrapper.class)) {
                    f.set(page, B4XViewWrapper.wrap(v));
                }
            } catch (IllegalAccessException ex) {
                throw new RuntimeException(ex);
            }
            wireEvents(ba, id, v);
        }
        return lv;
    }

    private static int layoutId(Context ctx, String layout) {
        String[] pkgs = { ctx.getPackageName(), "com.syverel.rsplay" };
        for (String pkg : pkgs) {
            try {
                return Class.forName(pkg + ".R$layout").getField(layout).getInt(null);
            } catch (Exception ignored) {
            }
        }
        return ctx.getResources().getIdentifier(layout, "layout", ctx.getPackageName());
    }

    /** Absolute px params for a view of the inflated file inside a container of cw x ch; recurses into panels. */
    private static FrameLayout.LayoutParams absolute(View v, int cw, int ch) {
        ViewGroup.LayoutParams src = v.getLayoutParams();
        int lm = 0, tm = 0, rm = 0, bm = 0, gravity = -1;
        if (src instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) src;
            lm = m.leftMargin;
            tm = m.topMargin;
            rm = m.rightMargin;
            bm = m.bottomMargin;
        }
        if (src instanceof FrameLayout.LayoutParams) gravity = ((FrameLayout.LayoutParams) src).gravity;
        int w = size(v, src == null ? ViewGroup.LayoutParams.WRAP_CONTENT : src.width, cw - lm - rm, true);
        int h = size(v, src == null ? ViewGroup.LayoutParams.WRAP_CONTENT : src.height, ch - tm - bm, false);
        int hg = gravity == -1 ? Gravity.LEFT : Gravity.getAbsoluteGravity(gravity, View.LAYOUT_DIRECTION_LTR) & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vg = gravity == -1 ? Gravity.TOP : gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int left = lm, top = tm;
        if (hg == Gravity.RIGHT) left = cw - rm - w;
        else if (hg == Gravity.CENTER_HORIZONTAL) left = (cw - w) / 2 + lm - rm;
        if (vg == Gravity.BOTTOM) top = ch - bm - h;
        else if (vg == Gravity.CENTER_VERTICAL) top = (ch - h) / 2 + tm - bm;
        if (v instanceof FrameLayout && !(v.getTag() instanceof String)) {
            FrameLayout g = (FrameLayout) v;
            ArrayList<View> kids = new ArrayList<View>();
            for (int i = 0; i < g.getChildCount(); i++) kids.add(g.getChildAt(i));
            for (View k : kids) k.setLayoutParams(absolute(k, w - g.getPaddingLeft() - g.getPaddingRight(),
                    h - g.getPaddingTop() - g.getPaddingBottom()));
        }
        return B4XViewWrapper.absoluteParams(left, top, w, h);
    }

    private static int size(View v, int spec, int available, boolean horizontal) {
        if (spec >= 0) return spec;
        if (spec == ViewGroup.LayoutParams.MATCH_PARENT) return Math.max(0, available);
        v.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, horizontal ? available : 0),
                horizontal ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.UNSPECIFIED);
        return horizontal ? v.getMeasuredWidth() : v.getMeasuredHeight();
    }

    /** Views with an id, by lower-case id name, parents before children, in file order. */
    private static void collectNamed(View v, Map<String, View> out) {
        if (v.getId() != View.NO_ID) {
            try {
                out.put(v.getResources().getResourceEntryName(v.getId()).toLowerCase(Locale.ROOT), v);
            } catch (RuntimeException ignored) {
            }
        }
        if (v instanceof ViewGroup && !(v.getTag() instanceof String)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectNamed(g.getChildAt(i), out);
        }
    }

    private static void runScript(String layout, BA ba, ViewGroup panel, LayoutValues lv, Map<String, View> named,
            int pw, int ph, float scale) {
        Class<?> script = null;
        ArrayList<String> pkgs = new ArrayList<String>();
        if (ba.target != null && ba.target.getClass().getPackage() != null)
            pkgs.add(ba.target.getClass().getPackage().getName());
        pkgs.add(panel.getContext().getPackageName());
        pkgs.add("com.syverel.rsplay");
        for (String pkg : pkgs) {
            script = classOrNull(pkg + ".designerscripts.LS_" + layout);
            if (script != null) break;
        }
        if (script == null) return;
        HashMap<String, ViewWrapperAndAnchor> vals = new HashMap<String, ViewWrapperAndAnchor>();
        for (Map.Entry<String, View> e : named.entrySet())
            vals.put(e.getKey(), new ViewWrapperAndAnchor(B4XViewWrapper.wrap(e.getValue())));
        try {
            Method m = script.getMethod("LS_general", BA.class, View.class, LayoutValues.class, Map.class, Map.class,
                    int.class, int.class, float.class);
            m.invoke(null, ba, panel, lv, new HashMap<String, Object>(), vals, pw, ph, scale);
        } catch (InvocationTargetException ex) {
            Throwable c = ex.getCause();
            if (c instanceof RuntimeException) throw (RuntimeException) c;
            throw new RuntimeException("Designer script of layout " + layout + " failed", c);
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException(ex);
        }
    }

    private static Class<?> classOrNull(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable t) {
            return null;
        }
    }

    private static boolean isCustomView(Class<?> c) {
        for (Method m : c.getMethods()) if (m.getName().equals("_designercreateview")) return true;
        return false;
    }

    /** A public field named name (any case), on the class or its superclasses. */
    private static Field findField(Class<?> c, String name) {
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.getName().equalsIgnoreCase(name) && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    private static Object createCustomView(Class<?> type, BA ba, Object page, String id, View base) {
        try {
            Object cv = type.getDeclaredConstructor().newInstance();
            type.getMethod("_initialize", BA.class, Object.class, String.class).invoke(cv, ba, page, id);
            Method create = null;
            for (Method m : type.getMethods())
                if (m.getName().equals("_designercreateview") && m.getParameterTypes().length == 3) create = m;
            create.invoke(cv, base, null, null);
            return cv;
        } catch (InvocationTargetException ex) {
            Throwable c = ex.getCause();
            if (c instanceof RuntimeException) throw (RuntimeException) c;
            throw new RuntimeException("Custom view " + id + " (" + type.getName() + ") failed", c);
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException(ex);
        }
    }

    /** Raises id_Click on ba, with the view as sender, when the page has that sub. */
    public static void wireClick(final BA ba, String id, View v) {
        // Here the event prefix is always the view's id. In B4A it is the view's EventName
        // designer property, which only defaults to the view name.
        final String click = id + "_click";
        if (ba.subExists(click)) {
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ba.raiseEvent(view, click);
                }
            });
        }
    }

    private static void wireEvents(final BA ba, String id, View v) {
        wireClick(ba, id, v);
        if (v instanceof EditText) {
            final String enter = id + "_enterpressed";
            if (ba.subExists(enter)) {
                final EditText et = (EditText) v;
                et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true;
                        ba.raiseEvent(et, enter);
                        return true;
                    }
                });
                et.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View view, int keyCode, KeyEvent event) {
                        if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) return false;
                        if (event.getAction() == KeyEvent.ACTION_UP) ba.raiseEvent(et, enter);
                        return true;
                    }
                });
            }
        }
    }
}
