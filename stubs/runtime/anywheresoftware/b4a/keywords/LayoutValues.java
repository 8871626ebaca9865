// Stand-in for the B4A runtime (anywheresoftware.b4a.keywords.LayoutValues): written from its callers in this app.
package anywheresoftware.b4a.keywords;

/** Size and scale of the panel a layout is loaded into (third argument of every designer script). */
public class LayoutValues {
    public int Width;
    public int Height;
    public float Scale;

    public LayoutValues() {
    }

    public LayoutValues(int width, int height, float scale) {
        this.Width = width;
        this.Height = height;
        this.Scale = scale;
    }

    @Override
    public String toString() {
        return Width + " x " + Height + ", scale = " + Scale;
    }
}
