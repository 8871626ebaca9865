// Stand-in for the B4A runtime (anywheresoftware.b4a.B4AClass): written from its callers in this app.
package anywheresoftware.b4a;

public class B4AClass {
    /** Base of the app's B4A classes (b4xmainpage, audioplayer, ...); innerInitialize assigns ba. */
    public abstract static class ImplB4AClass {
        protected BA ba;

        public BA getBA() {
            return ba;
        }

        /** The BA of the host activity (the first BA up the parent chain that has one), else this class's BA. */
        public BA getActivityBA() {
            for (BA b = ba; b != null; b = b.parent) {
                if (b.activity != null) return b;
            }
            return ba;
        }

        /** False until _initialize ran (innerInitialize created the BA). */
        public boolean IsInitialized() {
            return ba != null;
        }
    }
}
