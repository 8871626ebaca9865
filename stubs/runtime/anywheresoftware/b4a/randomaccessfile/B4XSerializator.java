// Stand-in for the B4A runtime (anywheresoftware.b4a.randomaccessfile.B4XSerializator): written from its callers in this app.
package anywheresoftware.b4a.randomaccessfile;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Turns values into bytes and back: null, strings, boxed numbers, booleans, chars, byte arrays,
 * arrays, lists, maps (wrappers are stored as what they wrap) and records, i.e. objects of classes
 * with a public no-arg constructor, stored as their public instance fields. It reads what it wrote.
 */
public class B4XSerializator {
    private static final int T_NULL = 0, T_STRING = 1, T_INT = 2, T_LONG = 3, T_DOUBLE = 4, T_FLOAT = 5,
            T_SHORT = 6, T_BYTE = 7, T_BOOLEAN = 8, T_CHAR = 9, T_BYTES = 10, T_ARRAY = 11, T_LIST = 12,
            T_MAP = 13, T_RECORD = 14;

    /**
     * The bytes use this stub's own tagged layout: a type byte, then the big-endian data that
     * DataOutputStream writes, with records keyed by Java class name. The B4X library's
     * serializator writes a different format, shared with B4J and B4i, so neither can read the
     * other's bytes.
     */
    public byte[] ConvertObjectToBytes(Object o) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        write(out, o);
        out.flush();
        return bytes.toByteArray();
    }

    /** A new, independent copy of what was written. */
    public Object ConvertBytesToObject(byte[] bytes) throws Exception {
        return read(new DataInputStream(new ByteArrayInputStream(bytes)));
    }

    private void write(DataOutputStream out, Object o) throws IOException {
        if (o instanceof AbsObjectWrapper) o = ((AbsObjectWrapper<?>) o).getObjectOrNull();
        if (o == null) {
            out.writeByte(T_NULL);
        } else if (o instanceof String) {
            out.writeByte(T_STRING);
            writeString(out, (String) o);
        } else if (o instanceof Integer) {
            out.writeByte(T_INT);
            out.writeInt((Integer) o);
        } else if (o instanceof Long) {
            out.writeByte(T_LONG);
            out.writeLong((Long) o);
        } else if (o instanceof Double) {
            out.writeByte(T_DOUBLE);
            out.writeDouble((Double) o);
        } else if (o instanceof Float) {
            out.writeByte(T_FLOAT);
            out.writeFloat((Float) o);
        } else if (o instanceof Short) {
            out.writeByte(T_SHORT);
            out.writeShort((Short) o);
        } else if (o instanceof Byte) {
            out.writeByte(T_BYTE);
            out.writeByte((Byte) o);
        } else if (o instanceof Boolean) {
            out.writeByte(T_BOOLEAN);
            out.writeBoolean((Boolean) o);
        } else if (o instanceof Character) {
            out.writeByte(T_CHAR);
            out.writeChar((Character) o);
        } else if (o instanceof byte[]) {
            byte[] b = (byte[]) o;
            out.writeByte(T_BYTES);
            out.writeInt(b.length);
            out.write(b);
        } else if (o instanceof Object[]) {
            Object[] a = (Object[]) o;
            out.writeByte(T_ARRAY);
            writeString(out, a.getClass().getComponentType().getName());
            out.writeInt(a.length);
            for (Object x : a) write(out, x);
        } else if (o instanceof java.util.List) {
            java.util.List<?> l = (java.util.List<?>) o;
            out.writeByte(T_LIST);
            out.writeInt(l.size());
            for (Object x : l) write(out, x);
        } else if (o instanceof java.util.Map) {
            java.util.Map<?, ?> m = (java.util.Map<?, ?>) o;
            out.writeByte(T_MAP);
            out.writeInt(m.size());
            for (java.util.Map.Entry<?, ?> e : m.entrySet()) {
                write(out, e.getKey());
                write(out, e.getValue());
            }
        } else {
            Class<?> c = o.getClass();
            ArrayList<Field> fields = recordFields(c);
            out.writeByte(T_RECORD);
            writeString(out, c.getName());
            out.writeInt(fields.size());
            for (Field f : fields) {
                writeString(out, f.getName());
                try {
                    write(out, f.get(o));
                } catch (IllegalAccessException e) {
                    throw new IOException("Cannot serialize " + c.getName() + "." + f.getName(), e);
                }
            }
        }
    }

    private static ArrayList<Field> recordFields(Class<?> c) {
        ArrayList<Field> fields = new ArrayList<Field>();
        for (Field f : c.getFields()) {
            int mod = f.getModifiers();
            if (!Modifier.isStatic(mod) && !Modifier.isFinal(mod)) fields.add(f);
        }
        return fields;
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes("UTF-8");
        out.writeInt(b.length);
        out.write(b);
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b, "UTF-8");
    }

    private Object read(DataInputStream in) throws Exception {
        int type = in.readByte();
        switch (type) {
            case T_NULL: return null;
            case T_STRING: return readString(in);
            case T_INT: return in.readInt();
            case T_LONG: return in.readLong();
            case T_DOUBLE: return in.readDouble();
            case T_FLOAT: return in.readFloat();
            case T_SHORT: return in.readShort();
            case T_BYTE: return in.readByte();
            case T_BOOLEAN: return in.readBoolean();
            case T_CHAR: return in.readChar();
            case T_BYTES: {
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                return b;
            }
            case T_ARRAY: {
                Class<?> component = loadClass(readString(in));
                Object[] a = (Object[]) java.lang.reflect.Array.newInstance(component, in.readInt());
                for (int i = 0; i < a.length; i++) a[i] = read(in);
                return a;
            }
            case T_LIST: {
                int n = in.readInt();
                ArrayList<Object> l = new ArrayList<Object>(n);
                for (int i = 0; i < n; i++) l.add(read(in));
                return l;
            }
            case T_MAP: {
                int n = in.readInt();
                LinkedHashMap<Object, Object> m = new LinkedHashMap<Object, Object>();
                for (int i = 0; i < n; i++) {
                    Object k = read(in);
                    m.put(k, read(in));
                }
                return m;
            }
            case T_RECORD: {
                Class<?> c = loadClass(readString(in));
                Object o = c.getConstructor().newInstance();
                int n = in.readInt();
                for (int i = 0; i < n; i++) {
                    String name = readString(in);
                    Object v = read(in);
                    setField(o, c.getField(name), v);
                }
                return o;
            }
            default:
                throw new IOException("Unknown type " + type + " in serialized data");
        }
    }

    @SuppressWarnings("unchecked")
    private static void setField(Object o, Field f, Object v) throws Exception {
        Class<?> t = f.getType();
        if (AbsObjectWrapper.class.isAssignableFrom(t)) {
            AbsObjectWrapper<Object> w = (AbsObjectWrapper<Object>) t.getConstructor().newInstance();
            w.setObject(v);
            v = w;
        } else if (t.isPrimitive()) {
            v = BA.convertNumber(v, t);
        }
        f.set(o, v);
    }

    private static Class<?> loadClass(String name) throws ClassNotFoundException {
        try {
            return Class.forName(name, false, B4XSerializator.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) throw e;
            return Class.forName(name, false, cl);
        }
    }
}
