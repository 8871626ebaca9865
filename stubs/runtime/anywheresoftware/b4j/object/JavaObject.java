// Stand-in for the B4A runtime (anywheresoftware.b4j.object.JavaObject): written from its callers in this app.
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Calls methods, constructors and fields by name through reflection. Class names are binary names,
 * so a nested class is written with a dollar (android.provider.Settings$Global); boxed arguments
 * match primitive parameters.
 */
public class JavaObject extends AbsObjectWrapper<Object> {
    /** True when the wrapped object is a Class whose static members are called. */
    private boolean isStatic;

    @Override
    public void setObject(Object o) {
        super.setObject(o);
        isStatic = false;
    }

    /** Targets a class for static calls; returns this. */
    public JavaObject InitializeStatic(String className) throws ClassNotFoundException {
        setObject(findClass(className));
        isStatic = true;
        return this;
    }

    /** Wraps the host Activity of ba (else its context, else the application). */
    public JavaObject InitializeContext(BA ba) {
        setObject(BA.contextOf(ba));
        return this;
    }

    /** Constructs className with args. */
    public JavaObject InitializeNewInstance(String className, Object[] args) throws Exception {
        Class<?> c = findClass(className);
        if (args == null) args = new Object[0];
        for (int pass = 0; pass < 2; pass++) {
            for (Constructor<?> k : c.getConstructors()) {
                if (fits(k.getParameterTypes(), args, pass == 1)) {
                    try {
                        setObject(k.newInstance(BA.convertArgs(k.getParameterTypes(), args)));
                    } catch (InvocationTargetException e) {
                        throw unwrap(e);
                    }
                    return this;
                }
            }
        }
        throw new RuntimeException("No constructor of " + className + " fits the arguments.");
    }

    public Object RunMethod(String name, Object[] args) throws Exception {
        if (args == null) args = new Object[0];
        Object o = getObject();
        Class<?> c = isStatic ? (Class<?>) o : o.getClass();
        Method m = findMethod(c, name, args);
        if (m == null) throw new RuntimeException("Method not found: " + name + " (" + c.getName() + ", " + args.length + " arguments)");
        try {
            return m.invoke(isStatic ? null : o, BA.convertArgs(m.getParameterTypes(), args));
        } catch (InvocationTargetException e) {
            throw unwrap(e);
        }
    }

    public JavaObject RunMethodJO(String name, Object[] args) throws Exception {
        JavaObject jo = new JavaObject();
        jo.setObject(RunMethod(name, args));
        return jo;
    }

    public Object GetField(String name) throws Exception {
        Object o = getObject();
        Class<?> c = isStatic ? (Class<?>) o : o.getClass();
        Field f = c.getField(name);
        if (!Modifier.isPublic(f.getDeclaringClass().getModifiers())) f.setAccessible(true);
        return f.get(isStatic ? null : o);
    }

    /** The class of a binary name, as Class.forName finds it. */
    private static Class<?> findClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, JavaObject.class.getClassLoader());
    }

    /** A public method of c (exact types first, then any number conversion), reachable from a public class. */
    private static Method findMethod(Class<?> c, String name, Object[] args) {
        for (int pass = 0; pass < 2; pass++) {
            for (Method m : c.getMethods()) {
                if (m.getName().equals(name) && fits(m.getParameterTypes(), args, pass == 1)) return accessible(m);
            }
        }
        return null;
    }

    /** The same method as declared by a public class or interface, else made accessible. */
    private static Method accessible(Method m) {
        if (Modifier.isPublic(m.getDeclaringClass().getModifiers())) return m;
        Method p = publicDeclaration(m.getDeclaringClass(), m.getName(), m.getParameterTypes());
        if (p != null) return p;
        m.setAccessible(true);
        return m;
    }

    private static Method publicDeclaration(Class<?> c, String name, Class<?>[] types) {
        if (c == null) return null;
        if (Modifier.isPublic(c.getModifiers())) {
            try {
                return c.getMethod(name, types);
            } catch (NoSuchMethodException e) {
                return null;
            }
        }
        for (Class<?> i : c.getInterfaces()) {
            Method m = publicDeclaration(i, name, types);
            if (m != null) return m;
        }
        return publicDeclaration(c.getSuperclass(), name, types);
    }

    private static boolean fits(Class<?>[] types, Object[] args, boolean convertNumbers) {
        if (types.length != args.length) return false;
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            Object a = args[i];
            if (a == null) {
                if (t.isPrimitive()) return false;
                continue;
            }
            if (t.isPrimitive()) {
                Class<?> boxed = box(t);
                if (boxed.isInstance(a)) continue;
                if (!(convertNumbers && a instanceof Number && Number.class.isAssignableFrom(boxed))) return false;
            } else if (!t.isInstance(a)) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> t) {
        if (t == int.class) return Integer.class;
        if (t == long.class) return Long.class;
        if (t == double.class) return Double.class;
        if (t == float.class) return Float.class;
        if (t == boolean.class) return Boolean.class;
        if (t == short.class) return Short.class;
        if (t == byte.class) return Byte.class;
        if (t == char.class) return Character.class;
        return Void.class;
    }

    private static Exception unwrap(InvocationTargetException e) {
        Throwable c = e.getCause();
        if (c instanceof Exception) return (Exception) c;
        if (c instanceof Error) throw (Error) c;
        return e;
    }
}
