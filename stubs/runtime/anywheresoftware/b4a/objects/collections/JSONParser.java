// Stand-in for the B4A runtime (anywheresoftware.b4a.objects.collections.JSONParser): written from its callers in this app.
package anywheresoftware.b4a.objects.collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/** Parses JSON text: objects become java.util.Map (in order), arrays java.util.List, JSON null becomes null. */
public class JSONParser {
    private String text;

    public void Initialize(String text) {
        this.text = text;
    }

    /** The top-level JSON object; bad JSON throws. */
    public Map NextObject() throws JSONException {
        Map m = new Map();
        m.setObject(toMap(new JSONObject(text)));
        return m;
    }

    private static java.util.Map<String, Object> toMap(JSONObject o) throws JSONException {
        LinkedHashMap<String, Object> m = new LinkedHashMap<String, Object>();
        for (Iterator<String> it = o.keys(); it.hasNext();) {
            String k = it.next();
            m.put(k, convert(o.get(k)));
        }
        return m;
    }

    private static Object convert(Object v) throws JSONException {
        if (v instanceof JSONObject) return toMap((JSONObject) v);
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            ArrayList<Object> l = new ArrayList<Object>(a.length());
            for (int i = 0; i < a.length(); i++) l.add(convert(a.get(i)));
            return l;
        }
        if (v == JSONObject.NULL) return null;
        return v;
    }
}
