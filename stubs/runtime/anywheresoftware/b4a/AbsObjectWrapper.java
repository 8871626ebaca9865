// Stand-in for the B4A runtime (anywheresoftware.b4a.AbsObjectWrapper): written from its callers in this app.
package anywheresoftware.b4a;

/** Base of the object wrappers (List, Map, JavaObject, ResumableSubWrapper, view wrappers, ...). */
public class AbsObjectWrapper<T> {
    private T object;

    public AbsObjectWrapper() {
    }

    /** The wrapped object; throws if nothing is wrapped yet. */
    public T getObject() {
        if (object == null) throw new RuntimeException("Object should first be initialized (" + getClass().getSimpleName() + ").");
        return object;
    }

    public T getObjectOrNull() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }

    public boolean IsInitialized() {
        return object != null;
    }

    /** Puts o into the fresh wrapper and returns it. */
    @SuppressWarnings("unchecked")
    public static <W> W ConvertToWrapper(W wrapper, Object o) {
        ((AbsObjectWrapper<Object>) wrapper).setObject(o);
        return wrapper;
    }

    @Override
    public String toString() {
        // An initialized wrapper prints only its object here, whereas B4A puts the type in
        // parentheses first.
        return object == null ? "(" + getClass().getSimpleName() + ") Not initialized" : String.valueOf(object);
    }
}
