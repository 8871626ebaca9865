// Stand-in for the B4A runtime (anywheresoftware.b4a.objects.B4XViewWrapper and B4XViewWrapper.XUI):
// written from its callers in this app.
package anywheresoftware.b4a.objects;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.InputStream;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.LayoutBuilder;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

/**
 * Wraps an android.view.View. Geometry is kept in the view's layout params (left/top as margins of a
 * FrameLayout.LayoutParams, width/height in px), so the getters report what was set at once, before
 * any layout pass.
 */
public class B4XViewWrapper extends AbsObjectWrapper<Object> {

    public B4XViewWrapper() {
    }

    /** Wraps the given view (null = not initialized). */
    public static B4XViewWrapper wrap(View v) {
        B4XViewWrapper w = new B4XViewWrapper();
        w.setObject(v);
        return w;
    }

    private View view() {
        return (View) getObject();
    }

    // ---------------------------------------------------------------- layouts and children

    /** Loads res/layout/<layout>.xml into this panel (see LayoutBuilder). */
    public Object LoadLayout(String layout, BA ba) {
        return LayoutBuilder.loadLayout(layout, ba, (ViewGroup) view());
    }

    public B4XViewWrapper GetView(int index) {
        return wrap(((ViewGroup) view()).getChildAt(index));
    }

    public int getNumberOfViews() {
        View v = view();
        return v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() : 0;
    }

    public void RemoveAllViews() {
        View v = view();
        if (v instanceof ViewGroup) ((ViewGroup) v).removeAllViews();
    }

    public B4XViewWrapper getParent() {
        ViewParent p = view().getParent();
        return wrap(p instanceof View ? (View) p : null);
    }

    // ---------------------------------------------------------------- text and colours

    public void setText(CharSequence text) {
        // A view that is not a TextView is silently ignored here, and getText then gives an empty
        // string, unlike B4XView in the B4A runtime, which fails with a type mismatch for such
        // views.
        View v = view();
        if (v instanceof TextView) ((TextView) v).setText(text);
    }

    public String getText() {
        View v = view();
        return v instanceof TextView ? String.valueOf(((TextView) v).getText()) : "";
    }

    public void setTextColor(int color) {
        // A view that is not a TextView is ignored here, where B4XView fails with a type mismatch.
        View v = view();
        if (v instanceof TextView) ((TextView) v).setTextColor(color);
    }

    /** Background colour; a rounded background made by SetColorAndBorder keeps its corners and border. */
    public void setColor(int color) {
        View v = view();
        Drawable d = v.getBackground();
        if (d instanceof GradientDrawable) {
            ((GradientDrawable) d.mutate()).setColor(color);
            v.invalidate();
        } else {
            v.setBackgroundColor(color);
        }
    }

    /** Rounded background: fill colour, border width and colour, corner radius (all px). */
    public void SetColorAndBorder(int color, int borderWidth, int borderColor, int cornerRadius) {
        GradientDrawable g = new GradientDrawable();
        g.setShape(GradientDrawable.RECTANGLE);
        g.setColor(color);
        if (borderWidth > 0) g.setStroke(borderWidth, borderColor);
        g.setCornerRadius(cornerRadius);
        view().setBackground(g);
    }

    /** Shows a bitmap: the image of an ImageView, else the background; null clears it. */
    public void SetBitmap(Bitmap bmp) {
        View v = view();
        if (v instanceof ImageView) {
            ((ImageView) v).setImageBitmap(bmp);
        } else {
            v.setBackground(bmp == null ? null : new BitmapDrawable(v.getResources(), bmp));
        }
    }

    // ---------------------------------------------------------------- state

    public void setVisible(boolean visible) {
        view().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean getVisible() {
        return view().getVisibility() == View.VISIBLE;
    }

    public void setEnabled(boolean enabled) {
        view().setEnabled(enabled);
    }

    public boolean getEnabled() {
        return view().isEnabled();
    }

    public void setTag(Object tag) {
        view().setTag(tag);
    }

    public Object getTag() {
        return view().getTag();
    }

    public boolean RequestFocus() {
        View v = view();
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        return v.requestFocus();
    }

    // ---------------------------------------------------------------- geometry (px, synchronous)

    public int getLeft() {
        return leftOf(view());
    }

    public int getTop() {
        return topOf(view());
    }

    public int getWidth() {
        return widthOf(view());
    }

    public int getHeight() {
        return heightOf(view());
    }

    public void setLeft(int left) {
        View v = view();
        FrameLayout.LayoutParams lp = absoluteParams(v);
        lp.leftMargin = left;
        v.setLayoutParams(lp);
    }

    public void setTop(int top) {
        View v = view();
        FrameLayout.LayoutParams lp = absoluteParams(v);
        lp.topMargin = top;
        v.setLayoutParams(lp);
    }

    public void setWidth(int width) {
        View v = view();
        FrameLayout.LayoutParams lp = absoluteParams(v);
        lp.width = Math.max(0, width);
        v.setLayoutParams(lp);
    }

    public void setHeight(int height) {
        View v = view();
        FrameLayout.LayoutParams lp = absoluteParams(v);
        lp.height = Math.max(0, height);
        v.setLayoutParams(lp);
    }

    /** FrameLayout params placing a view at (left, top) with a fixed px size. */
    public static FrameLayout.LayoutParams absoluteParams(int left, int top, int width, int height) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.leftMargin = left;
        lp.topMargin = top;
        return lp;
    }

    /** The view's params as absolute FrameLayout params (current geometry resolved to px). */
    private static FrameLayout.LayoutParams absoluteParams(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams && ((FrameLayout.LayoutParams) lp).gravity == (Gravity.TOP | Gravity.LEFT)) {
            FrameLayout.LayoutParams f = (FrameLayout.LayoutParams) lp;
            if (f.width < 0) f.width = widthOf(v);
            if (f.height < 0) f.height = heightOf(v);
            return f;
        }
        return absoluteParams(leftOf(v), topOf(v), widthOf(v), heightOf(v));
    }

    public static int leftOf(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) return ((ViewGroup.MarginLayoutParams) lp).leftMargin;
        return v.getLeft();
    }

    public static int topOf(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) return ((ViewGroup.MarginLayoutParams) lp).topMargin;
        return v.getTop();
    }

    /** Width in px: the params' fixed width, else the laid-out width, else derived from the parent or the screen. */
    public static int widthOf(View v) {
        return sizeOf(v, true);
    }

    public static int heightOf(View v) {
        return sizeOf(v, false);
    }

    private static int sizeOf(View v, boolean horizontal) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        int fixed = lp == null ? ViewGroup.LayoutParams.MATCH_PARENT : horizontal ? lp.width : lp.height;
        if (fixed >= 0) return fixed;
        int laidOut = horizontal ? v.getWidth() : v.getHeight();
        if (laidOut > 0) return laidOut;
        if (fixed == ViewGroup.LayoutParams.WRAP_CONTENT) {
            v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            return horizontal ? v.getMeasuredWidth() : v.getMeasuredHeight();
        }
        int margins = 0;
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
            margins = horizontal ? m.leftMargin + m.rightMargin : m.topMargin + m.bottomMargin;
        }
        ViewParent p = v.getParent();
        if (p instanceof View) {
            View pv = (View) p;
            int padding = horizontal ? pv.getPaddingLeft() + pv.getPaddingRight() : pv.getPaddingTop() + pv.getPaddingBottom();
            return Math.max(0, sizeOf(pv, horizontal) - padding - margins);
        }
        DisplayMetrics screen = screen(v);
        return Math.max(0, (horizontal ? screen.widthPixels : screen.heightPixels) - margins);
    }

    private static DisplayMetrics screen(View v) {
        return v.getResources().getDisplayMetrics();
    }

    // ---------------------------------------------------------------- scroll views

    /** The panel inside a scroll view (its only child). */
    public B4XViewWrapper getScrollViewInnerPanel() {
        return wrap(((ViewGroup) view()).getChildAt(0));
    }

    public int getScrollViewOffsetY() {
        View v = view();
        if (v instanceof B4XScrollView) return ((B4XScrollView) v).getOffsetY();
        return v.getScrollY();
    }

    public void setScrollViewOffsetY(int y) {
        View v = view();
        if (v instanceof B4XScrollView) ((B4XScrollView) v).setOffsetY(y);
        else v.scrollTo(0, y);
    }

    /**
     * Vertical scroll view whose offset can be set before its content has been laid out (the offset is
     * kept and applied again after each layout until the content is tall enough), that ignores touch
     * while disabled and reports scrolling to a listener.
     */
    public static class B4XScrollView extends ScrollView {
        public interface OnScrollListener {
            void onScroll(B4XScrollView sv, int y);
        }

        private int pendingY = -1;
        private OnScrollListener scrollListener;

        public B4XScrollView(Context context) {
            super(context);
            setFillViewport(false);
        }

        public void setOnScrollListener(OnScrollListener l) {
            scrollListener = l;
        }

        /** Wanted offset clamped by the content and viewport heights known now (layout params). */
        private int clamp(int y) {
            if (getChildCount() == 0) return 0;
            int max = heightOf(getChildAt(0)) - heightOf(this);
            return Math.max(0, Math.min(y, Math.max(0, max)));
        }

        public void setOffsetY(int y) {
            pendingY = clamp(y);
            scrollTo(0, pendingY);
            if (getScrollY() == pendingY) pendingY = -1;
            if (scrollListener != null) scrollListener.onScroll(this, getOffsetY());
        }

        public int getOffsetY() {
            return pendingY >= 0 ? pendingY : getScrollY();
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            if (pendingY >= 0) {
                int y = pendingY;
                scrollTo(0, y);
                if (getScrollY() == y) pendingY = -1;
            }
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (scrollListener != null) scrollListener.onScroll(this, t);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return isEnabled() && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return isEnabled() && super.onTouchEvent(ev);
        }
    }

    // ---------------------------------------------------------------- XUI

    /** Cross-platform helpers; every member is static (the page reads an `_xui` field nothing assigns). */
    public static class XUI {
        /** Answers of Msgbox2Async (android.content.DialogInterface values). */
        public static final int DialogResponse_Positive = DialogInterface.BUTTON_POSITIVE;
        public static final int DialogResponse_Cancel = DialogInterface.BUTTON_NEUTRAL;

        public XUI() {
        }

        public static int Color_ARGB(int alpha, int red, int green, int blue) {
            return ((alpha & 0xFF) << 24) | ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF);
        }

        /** New empty panel (FrameLayout, size 0); a non-empty event name raises <eventName>_Click on ba. */
        public static B4XViewWrapper CreatePanel(final BA ba, String eventName) {
            FrameLayout p = new FrameLayout(BA.contextOf(ba));
            p.setLayoutParams(absoluteParams(0, 0, 0, 0));
            if (eventName != null && eventName.length() > 0) LayoutBuilder.wireClick(ba, eventName, p);
            return wrap(p);
        }

        /**
         * Decodes dir/file (an asset when dir is File.DirAssets) scaled to fit
         * width x height (keeping the ratio when keepRatio); sizes <= 0 mean no scaling.
         */
        public static CanvasWrapper.BitmapWrapper LoadBitmapResize(String dir, String file, int width, int height,
                boolean keepRatio) throws java.io.IOException {
            Bitmap b = decode(dir, file);
            if (b == null) throw new java.io.IOException("Cannot decode bitmap: " + dir + "/" + file);
            if (width > 0 && height > 0 && (b.getWidth() != width || b.getHeight() != height)) {
                int w = width, h = height;
                if (keepRatio) {
                    double r = Math.min(width / (double) b.getWidth(), height / (double) b.getHeight());
                    w = Math.max(1, (int) Math.round(b.getWidth() * r));
                    h = Math.max(1, (int) Math.round(b.getHeight() * r));
                }
                b = Bitmap.createScaledBitmap(b, w, h, true);
            }
            CanvasWrapper.BitmapWrapper bw = new CanvasWrapper.BitmapWrapper();
            bw.setObject(b);
            return bw;
        }

        private static Bitmap decode(String dir, String file) throws java.io.IOException {
            // A stream of its own: Robolectric's decodeFile fails on Java 17 (no opens of java.io)
            InputStream in = anywheresoftware.b4a.objects.streams.File.OpenInput(dir, file).getObject();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        }

        /**
         * Non-blocking dialog on the host Activity (empty button text = no such button). When it is
         * dismissed, "msgbox_result" is raised on ba (sender null) with the answer: Positive -1,
         * Negative -2, Cancel -3 (the cancel button, back key or touch outside). Returns the dialog.
         */
        public static Object Msgbox2Async(final BA ba, CharSequence message, CharSequence title, String positive,
                String cancel, String negative, CanvasWrapper.BitmapWrapper icon) {
            Activity act = ba == null ? null : ba.findActivity();
            if (act == null || act.isFinishing()) {
                BA.post(new Runnable() {
                    public void run() {
                        if (ba != null) ba.raiseEvent(null, "msgbox_result", Integer.valueOf(DialogResponse_Cancel));
                    }
                }, 0);
                return null;
            }
            final int[] result = { DialogResponse_Cancel };
            DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result[0] = which;
                }
            };
            AlertDialog.Builder b = new AlertDialog.Builder(act);
            b.setMessage(message);
            if (title != null && title.length() > 0) b.setTitle(title);
            if (positive != null && positive.length() > 0) b.setPositiveButton(positive, click);
            if (negative != null && negative.length() > 0) b.setNegativeButton(negative, click);
            if (cancel != null && cancel.length() > 0) b.setNeutralButton(cancel, click);
            if (icon != null && icon.getObjectOrNull() != null)
                b.setIcon(new BitmapDrawable(act.getResources(), icon.getObjectOrNull()));
            b.setCancelable(true);
            b.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    ba.raiseEvent(null, "msgbox_result", Integer.valueOf(result[0]));
                }
            });
            AlertDialog d = b.create();
            d.show();
            return d;
        }
    }
}
