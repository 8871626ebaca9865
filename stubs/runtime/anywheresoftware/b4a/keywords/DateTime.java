// Stand-in for the B4A runtime (anywheresoftware.b4a.keywords.DateTime): written from its callers in this app.
package anywheresoftware.b4a.keywords;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Times are ms ticks; DateFormat/TimeFormat are process-wide SimpleDateFormat patterns. Members are static. */
public class DateTime {
    public static final long TicksPerSecond = 1000L;
    public static final long TicksPerMinute = 60L * TicksPerSecond;
    public static final long TicksPerHour = 60L * TicksPerMinute;
    public static final long TicksPerDay = 24L * TicksPerHour;

    private static String dateFormat = "MM/dd/yyyy";
    private static String timeFormat = "HH:mm:ss";

    public static long getNow() {
        return System.currentTimeMillis();
    }

    public static void setDateFormat(String pattern) {
        dateFormat = pattern;
    }

    public static String getDateFormat() {
        return dateFormat;
    }

    public static void setTimeFormat(String pattern) {
        timeFormat = pattern;
    }

    public static String Date(long ticks) {
        return new SimpleDateFormat(dateFormat).format(new Date(ticks));
    }

    public static String Time(long ticks) {
        return new SimpleDateFormat(timeFormat).format(new Date(ticks));
    }

    /** Parses with the date format: ticks at the start of that day (local time). */
    public static long DateParse(String date) {
        return parse(dateFormat, date);
    }

    /** Date (date format) and time (time format) to ticks. */
    public static long DateTimeParse(String date, String time) {
        return parse(dateFormat + " " + timeFormat, date + " " + time);
    }

    private static long parse(String pattern, String text) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setLenient(false);
        try {
            return f.parse(text).getTime();
        } catch (ParseException e) {
            throw new RuntimeException("Unparseable date: \"" + text + "\" (format: " + pattern + ")", e);
        }
    }

    public static int GetSecond(long ticks) {
        return calendar(ticks).get(Calendar.SECOND);
    }

    /** 1 = Sunday ... 7 = Saturday. */
    public static int GetDayOfWeek(long ticks) {
        return calendar(ticks).get(Calendar.DAY_OF_WEEK);
    }

    private static Calendar calendar(long ticks) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ticks);
        return c;
    }
}
