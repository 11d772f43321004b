package app.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for catalogue and guide values. Release dates come as "yyyy-MM-dd" (or
 * "dd/MM/yyyy", or a bare year), guide times as XMLTV "yyyyMMddHHmmss Z", and Xtream "added"
 * values as Unix seconds. Unreadable input gives 0, or the raw text when formatting.
 */
public final class DateFormatter {

    private static final String[] RELEASE_PATTERNS = {"yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy", "yyyy"};
    private static final String XMLTV_PATTERN = "yyyyMMddHHmmss Z";

    private DateFormatter() {
    }

    private static Date parseRelease(String value) {
        if (value == null) return null;
        String text = value.trim();
        if (text.isEmpty() || "null".equalsIgnoreCase(text)) return null;
        for (String pattern : RELEASE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                Date date = format.parse(text);
                // The whole text must be a date, so "2021-05-03" does not match "yyyy".
                if (date != null && format.format(date).length() == text.length()) return date;
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** Release date in milliseconds, 0 when missing or unreadable. */
    public static long parseToMillis(String value) {
        Date date = parseRelease(value);
        return date == null ? 0L : date.getTime();
    }

    /** Release date in the device's long date format; unreadable text is returned as it is. */
    public static String formatDate(String value) {
        Date date = parseRelease(value);
        if (date == null) return value;
        return DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(date);
    }

    /** A guide time as a short time of day, any other date as {@link #formatDate(String)}. */
    public static String format(String value) {
        long millis = toMillis(value);
        if (millis > 0L) {
            return DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date(millis));
        }
        return formatDate(value);
    }

    /** XMLTV time in milliseconds, 0 when missing or unreadable. */
    public static long toMillis(String value) {
        if (value == null || value.trim().isEmpty()) return 0L;
        try {
            Date date = new SimpleDateFormat(XMLTV_PATTERN, Locale.US).parse(value.trim());
            return date == null ? 0L : date.getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    /** Same as {@link #toMillis(String)}. */
    public static long parse(String value) {
        return toMillis(value);
    }

    /** Unix seconds from text such as Xtream's "added", 0 when missing or not a number. */
    public static int parseTimestamp(String value) {
        if (value == null) return 0;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
