// Stand-in for the B4A runtime (anywheresoftware.b4a.keywords.Regex): written from its callers in this app.
package anywheresoftware.b4a.keywords;

import java.util.regex.Pattern;

public class Regex {
    /** Splits text around matches of pattern; an empty text gives no items. */
    public static String[] Split(String pattern, String text) {
        if (text == null || text.length() == 0) return new String[0];
        return Pattern.compile(pattern).split(text);
    }
}
