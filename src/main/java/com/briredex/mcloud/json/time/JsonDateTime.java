package com.briredex.mcloud.json.time;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Utility class for read/write JSON Date/Time values in ISO format
 *
 */
public class JsonDateTime {

    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /** Format integer to string with leading zeroes */
    public static StringBuilder fixedInt(StringBuilder out, int value, int len) {
        // Pads with leading zeros up to len, e.g. (7, 3) gives "007". A longer number is cut to
        // its first len characters, e.g. (12345, 4) gives "1234".
        String s = Integer.toString(value);
        int n = s.length();
        if (n >= len) {
            return out.append(s, 0, len);
        } else {
            for (; n < len; n++) {
                out.append('0');
            }
            return out.append(s);
        }
    }

    /** Format Calendar to String in ISO format */
    public static String format(Calendar cal) {
        return format(cal, true);
    }

    public static String format(Calendar cal, boolean printMs) {
        int y = cal.get(Calendar.YEAR);
        int M = cal.get(Calendar.MONTH) + 1; // because JS/JAVA MONTH numbers are 0-11
        int d = cal.get(Calendar.DATE);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int m = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);
        // TimeZone offset including DST, in seconds
        int tz = (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 1000;

        StringBuilder out = new StringBuilder();
        fixedInt(out, y, 4).append('-');
        fixedInt(out, M, 2).append('-');
        fixedInt(out, d, 2).append('T');
        fixedInt(out, h, 2).append(':');
        fixedInt(out, m, 2).append(':');
        fixedInt(out, s, 2);
        if (printMs) {
            int ms = cal.get(Calendar.MILLISECOND);
            // A zero millisecond field is left out, so whole seconds print with no fraction.
            if (ms > 0) {
                out.append('.');
                fixedInt(out, ms, 3);
            }
        }
        if (tz != 0) {
            if (tz < 0) {
                tz = -tz;
                out.append('-');
            } else {
                out.append('+');
            }
            // Splits the absolute offset in seconds, e.g. -19800 gives sign '-', 19800 / 3600 = 5
            // hours and (19800 % 3600) / 60 = 30 minutes, printed as "-05:30".
            int htz = tz / 3600;
            int mtz = (tz % 3600) / 60;
            fixedInt(out, htz, 2).append(':');
            fixedInt(out, mtz, 2);
        } else {
            // A zero total offset is written as 'Z', not "+00:00".
            out.append('Z');
        }
        return out.toString();
    }

    /** Format Calendar to String in ISO UTC format */
    public static String formatUTC(Calendar cal, boolean printMs) {
        // Normalize
        Calendar utc = GregorianCalendar.getInstance(UTC);
        utc.setTimeInMillis(cal.getTimeInMillis());
        cal = utc;

        int y = cal.get(Calendar.YEAR);
        int M = cal.get(Calendar.MONTH) + 1; // because JS/JAVA MONTH numbers are 0-11
        int d = cal.get(Calendar.DATE);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int m = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);

        StringBuilder out = new StringBuilder();
        fixedInt(out, y, 4).append('-');
        fixedInt(out, M, 2).append('-');
        fixedInt(out, d, 2).append('T');
        fixedInt(out, h, 2).append(':');
        fixedInt(out, m, 2).append(':');
        fixedInt(out, s, 2);
        // Unlike format, this always prints three millisecond digits, even ".000".
        if (printMs) {
            int ms = cal.get(Calendar.MILLISECOND);
            out.append('.');
            fixedInt(out, ms, 3);
        }
        out.append('Z');
        return out.toString();
    }

    /** Format Calendar to Unix timestamp (seconds count) */
    public static String formatUnix(Calendar cal) {
        // Integer division truncates toward zero, so 1999 ms gives "1".
        return Long.toString(cal.getTimeInMillis() / 1000);
    }

    /** Format Calendar to Unix timestamp (milliseconds count) */
    public static String formatUnixMs(Calendar cal) {
        return Long.toString(cal.getTimeInMillis());
    }

    /**
     * Parses the digits in s[i1, i2) as a non-negative decimal, e.g. "0930" gives 930. An empty
     * range gives 0, and any non-digit, including a sign, throws IllegalArgumentException.
     */
    public static int getInt(char[] s, int i1, int i2) {
        int d, res = 0;
        for (; i1 < i2; i1++) {
            d = s[i1] - '0';
            if (d < 0 || d > 9) {
                throw new IllegalArgumentException("Invalid string digit: " + s[i1]);
            }
            res = res * 10 + d;
        }
        return res;
    }

    /** Get current date/time in ISO format */
    public static String now() {
        return format(GregorianCalendar.getInstance());
    }

    /** Get Calendar with current date/time with 0 milliseconds */
    public static Calendar nowSeconds() {
        Calendar dt = Calendar.getInstance();
        dt.set(Calendar.MILLISECOND, 0);
        return dt;
    }

    /** Get Calendar with current SYSTEM date/time in a fixed-offset time zone */
    public static Calendar nowSimple() {
        TimeZone tz = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // Freezes the current offset, DST included, into a fixed zone, so later field changes on
        // this calendar never shift with DST rules.
        SimpleTimeZone stz = new SimpleTimeZone(tz.getOffset(now), "");
        Calendar dt = new GregorianCalendar(stz);
        dt.setTimeInMillis(now);
        return dt;
    }

    /** Create Calendar according to string value in ISO format */
    public static Calendar toCalendar(String val) {
        // Fields are read at fixed positions of yyyy-MM-ddTHH:mm:ss and the separators are not
        // checked. Input shorter than 19 characters fails with an index exception.
        final char s[] = val.toCharArray();

        int y = getInt(s, 0, 4), M = getInt(s, 5, 7) - 1, d = getInt(s, 8, 10);
        int h = getInt(s, 11, 13), m = getInt(s, 14, 16), n = 19, t, ms = 0;
        t = getInt(s, 17, n);

        int tz = 0;
        // optional fraction of a second, read to milliseconds: ".5" gives 500, ".123456" gives 123.
        if (s.length > 19 && s[n] != 'Z') {
            if (s[n] == '.') {
                do {
                    n++;
                } while (n < s.length && Character.isDigit(s[n]));
                ms = getInt(s, 20, Math.min(n, 23));
                for (int i = n; i < 23; i++) {
                    ms *= 10;
                }
            }
            // Time zone offset: Z | (+|-)HH[:]MM
            int p = n + 1;
            if (n < s.length && s[n] != 'Z') {
                // The offset goes to milliseconds, e.g. "+05:30" gives (5 * 3600 + 30 * 60) * 1000
                // = 19800000. The colon is optional.
                n = p + 2;
                tz = getInt(s, p, n);
                if (s[n] == ':') {
                    n++;
                }
                tz *= 3600;
                tz += getInt(s, n, n + 2) * 60;
                tz *= 1000;
                if (s[p - 1] == '-') {
                    tz = -tz;
                }
            }
        }

        // Create calendar instance
        TimeZone zone = tz != 0 ? new SimpleTimeZone(tz, "") : UTC;
        // A zero offset uses the shared UTC zone rather than a new fixed-offset zone.
        Calendar cal = GregorianCalendar.getInstance(zone);

        cal.set(Calendar.YEAR, y);
        cal.set(Calendar.MONTH, M);
        cal.set(Calendar.DATE, d);
        cal.set(Calendar.HOUR_OF_DAY, h);
        cal.set(Calendar.MINUTE, m);
        cal.set(Calendar.SECOND, t);
        cal.set(Calendar.MILLISECOND, ms);
        cal.getTimeInMillis(); // Just to normalize calendar
        return cal;
    }

    /** Create Calendar from Unix timestamp (seconds count) */
    public static Calendar unixCalendar(String sec) {
        Calendar cal = GregorianCalendar.getInstance();
        cal.clear();
        // Seconds are scaled to milliseconds. A non-numeric string throws NumberFormatException.
        cal.setTimeInMillis(Long.parseLong(sec) * 1000);
        return cal;
    }

    /** Create Calendar from Unix timestamp (milliseconds count) */
    public static Calendar unixMsCalendar(String sec) {
        Calendar cal = GregorianCalendar.getInstance();
        cal.clear();
        cal.setTimeInMillis(Long.parseLong(sec));
        return cal;
    }

}
