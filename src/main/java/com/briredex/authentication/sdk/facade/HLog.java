package com.briredex.authentication.sdk.facade;

import codec.hex.Hex;
import crypto.HexCodec;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;

/**
 * <p>HLog - simple logger without determining caller class. Message parts are concatenated;
 * <code>byte[]</code> and <code>SecretKey</code> are printed in hex, <code>Throwable</code> as its
 * stack trace and arrays element by element. An <code>Integer</code> that follows one of the markers
 * %1h-%4h replaces the marker with its formatted value.
 */
public class HLog {
    /**
     * Max android log entry len. Used only for method
     */
    private static final int LOGGER_ENTRY_MAX_LEN = 4000;

    /**
     * Sink for finished entries. log() never passes it more than LOGGER_ENTRY_MAX_LEN characters
     * per call.
     */
    public interface Impl {
        /**
         * Do logging. It's gauranteed that message len is not more than {@link
         * #LOGGER_ENTRY_MAX_LEN}
         */
        void doLog(String tag, String message);
    }

    /** Logging to stdout. */
    public static final Impl SYSOUT = (tag, message) -> System.out.println(message);

    /**
     * Static and unsynchronised, so setImpl changes the sink for all threads and later calls. The
     * default prints to stdout and drops the tag.
     */
    private static Impl impl = SYSOUT;

    /**
     * Debug logging.
     *
     * @param tag the tag identifying the subsystem
     * @param arg1 the first message part. It can be byte[], SecretKey, Integer and Throwable
     */
    public static void d(String tag, Object arg1) {
        // Every d overload forwards its parts to log in order. There is no level filter, so every
        // call reaches impl.
        log(tag, arg1);
    }

    /**
     * Debug logging.
     *
     * @param tag the tag identifying the subsystem
     * @param arg1 the first message part.
     * @param arg2 the second message part.
     */
    public static void d(String tag, Object arg1, Object arg2) {
        log(tag, arg1, arg2);
    }

    /**
     * Debug logging.
     *
     * @param tag the tag identifying the subsystem
     * @param arg1 the first message part.
     * @param arg2 the second message part.
     * @param arg3 the third message part.
     */
    public static void d(String tag, Object arg1, Object arg2, Object arg3) {
        log(tag, arg1, arg2, arg3);
    }

    /**
     * Debug logging.
     *
     * @param tag the tag identifying the subsystem
     * @param arg1 the first message part.
     * @param arg2 the second message part.
     * @param arg3 the third message part.
     * @param arg4 the 4th message part.
     */
    public static void d(String tag, Object arg1, Object arg2, Object arg3, Object arg4) {
        log(tag, arg1, arg2, arg3, arg4);
    }

    /**
     * Debug logging.
     *
     * @param tag the tag identifying the subsystem
     * @param arg1 the first message part.
     * @param arg2 the second message part.
     * @param arg3 the third message part.
     * @param arg4 the 4th message part.
     * @param arg5 the 5th message part.
     */
    public static void d(String tag, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
        log(tag, arg1, arg2, arg3, arg4, arg5);
    }

    /**
     * Debug logging.
     *
     * @param tag the tag identifying the subsystem
     * @param arg1 the first message part.
     * @param arg2 the second message part.
     * @param arg3 the third message part.
     * @param arg4 the 4th message part.
     * @param arg5 the 5th message part.
     * @param arg6 the 6th message part.
     */
    public static void d(
            String tag, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
        log(tag, arg1, arg2, arg3, arg4, arg5, arg6);
    }

    /**
     * Debug logging.
     *
     * @param tag the tag identifying the subsystem
     * @param arg1 the first message part.
     * @param arg2 the second message part.
     * @param arg3 the third message part.
     * @param arg4 the 4th message part.
     * @param arg5 the 5th message part.
     * @param arg6 the 6th message part.
     * @param arg7 the 7th message part.
     */
    public static void d(
            String tag,
            Object arg1,
            Object arg2,
            Object arg3,
            Object arg4,
            Object arg5,
            Object arg6,
            Object arg7) {
        log(tag, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
    }

    /**
     * Debug logging.
     *
     * @param tag the tag identifying the subsystem
     * @param arg1 the first message part.
     * @param arg2 the second message part.
     * @param arg3 the third message part.
     * @param arg4 the 4th message part.
     * @param arg5 the 5th message part.
     * @param arg6 the 6th message part.
     * @param arg7 the 7th message part.
     * @param arg8 the 8th message part.
     * @param arg9 the 9th message part.
     */
    public static void d(String tag, Object arg1, Object arg2, Object arg3, Object arg4,
                         Object arg5, Object arg6, Object arg7, Object arg8, Object arg9) {
        log(tag, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
    }

    /**
     * Debug logging.
     *
     * @param tag the tag identifying the subsystem
     * @param arg1 the first message part.
     * @param arg2 the second message part.
     * @param arg3 the third message part.
     * @param arg4 the 4th message part.
     * @param arg5 the 5th message part.
     * @param arg6 the 6th message part.
     * @param arg7 the 7th message part.
     * @param arg8 the 8th message part.
     * @param arg9 the 9th message part.
     * @param arg10 the 10th message part.
     */
    public static void d(String tag, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5,
                         Object arg6, Object arg7, Object arg8, Object arg9, Object arg10) {
        log(tag, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10);
    }

    /**
     * Debug logging.
     *
     * @param tag the tag identifying the subsystem
     * @param arg1 the first message part.
     * @param arg2 the second message part.
     * @param arg3 the third message part.
     * @param arg4 the 4th message part.
     * @param arg5 the 5th message part.
     * @param arg6 the 6th message part.
     * @param arg7 the 7th message part.
     * @param arg8 the 8th message part.
     * @param arg9 the 9th message part.
     * @param arg10 the 10th message part.
     * @param arg11 the 11th message part.
     */
    public static void d(String tag, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5,
                         Object arg6, Object arg7, Object arg8, Object arg9,
                         Object arg10, Object arg11) {
        log(tag, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11);
    }

    /**
     * Debug logging.
     *
     * @param tag the tag identifying the subsystem
     * @param arg1 the first message part.
     * @param arg2 the second message part.
     * @param arg3 the third message part.
     * @param arg4 the 4th message part.
     * @param arg5 the 5th message part.
     * @param arg6 the 6th message part.
     * @param arg7 the 7th message part.
     * @param arg8 the 8th message part.
     * @param arg9 the 9th message part.
     * @param arg10 the 10th message part.
     * @param arg11 the 11th message part.
     * @param arg12 the 12th message part.
     */
    public static void d(String tag, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5,
                         Object arg6, Object arg7, Object arg8, Object arg9, Object arg10, Object arg11,
                         Object arg12) {
        log(tag, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11, arg12);
    }

    /**
     * Debug logging.
     *
     * @param tag the tag identifying the subsystem
     * @param arg1 the first message part.
     * @param arg2 the second message part.
     * @param arg3 the third message part.
     * @param arg4 the 4th message part.
     * @param arg5 the 5th message part.
     * @param arg6 the 6th message part.
     * @param arg7 the 7th message part.
     * @param arg8 the 8th message part.
     * @param arg9 the 9th message part.
     * @param arg10 the 10th message part.
     * @param arg11 the 11th message part.
     * @param arg12 the 12th message part.
     * @param arg13 the 13th message part.
     */
    public static void d(String tag, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5,
                         Object arg6, Object arg7, Object arg8, Object arg9, Object arg10, Object arg11,
                         Object arg12, Object arg13) {
        log(tag, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11, arg12, arg13);
    }

    /**
     * Parts are appended in order. A marker is honoured only when the text built so far ends in
     * %1h to %4h just before an Integer part. Example: the parts "id=%2h" and 5 give "id="
     * followed by HexCodec.intToHex(5, 2).
     */
    private static void log(String tag, Object... args) {
        StringBuilder builder = new StringBuilder();
        for (Object o : args) {
            if (o instanceof byte[]) {
                byte[] bytes = (byte[]) o;
                builder.append(Hex.encodeToString(bytes));
                builder.append(" (len=");
                builder.append(bytes.length);
                builder.append(")");
            } else if (o instanceof Integer) {
                // hPos is the current end, so the marker must be the last three characters built.
                int hPos = builder.length();
                // Fewer than three characters cannot hold a marker, so the integer is appended as
                // plain text.
                if (hPos < 3) {
                    builder.append(o);
                    continue;
                }

                int percentPos = builder.length() - 3;
                if (builder.charAt(percentPos) != '%' || builder.charAt(hPos - 1) != 'h') {
                    builder.append(o);
                    continue;
                }

                char modifier = builder.charAt(hPos - 2);
                // Only digits 1 to 4 count. "%5h" stays in the text and the integer follows it
                // unformatted.
                if (modifier < '1' || modifier > '4') {
                    builder.append(o);
                    continue;
                }
                // Cuts the three marker characters off before the formatted value is appended.
                builder.setLength(percentPos);
                builder.append(HexCodec.intToHex((int) o, modifier - '0'));
            } else if (o instanceof SecretKey) {
                SecretKey key = (SecretKey) o;
                // The encoded key bytes go out in hex, without the length suffix that byte[] gets.
                builder.append(Hex.encodeToString(key.getEncoded()));
            } else if (o instanceof Throwable) {
                StringWriter stringWriter = new StringWriter();
                ((Throwable) o).printStackTrace(new PrintWriter(stringWriter));
                // The full stack trace, including causes, is appended, which often pushes the
                // entry past the split limit.
                builder.append(stringWriter.toString());
            } else if (o != null && o.getClass().isArray()) {
                int length = Array.getLength(o);
                if (length > 0) {
                    builder.append(Array.get(o, 0));
                    for (int j = 1; j < length; j++) {
                        builder.append(", ").append(Array.get(o, j));
                    }
                }
            } else {
                // A null part prints as "null".
                builder.append(o);
            }
        }

        int len = builder.length();
        if (len > LOGGER_ENTRY_MAX_LEN) {
            // Split into entries of at most LOGGER_ENTRY_MAX_LEN chars, each cut marked with "..."
            final String CUT_IN = "...";
            final int startLen = LOGGER_ENTRY_MAX_LEN - CUT_IN.length();
            // Each pass logs 4000 characters and removes 3994 message characters, leaving a
            // leading "..." on the rest. For example, 9000 characters are logged as 3997+"...",
            // then "..."+3994+"...", then "..."+1009.
            for (int adviseLen = LOGGER_ENTRY_MAX_LEN; adviseLen < len; ) {
                builder.insert(startLen, CUT_IN);
                impl.doLog(tag, builder.substring(0, LOGGER_ENTRY_MAX_LEN));
                builder.delete(0, startLen);
                len = builder.length();
            }
        }
        impl.doLog(tag, builder.toString());
    }

    /**
     * Sets new implementation of logger.
     *
     * @param impl - the logger to set
     */
    public static void setImpl(Impl impl) {
        HLog.impl = impl;
    }

    /**
     * Prints elapsed ms of startTime. Used to measure period of operation execution
     *
     * @param tag the tag identifying the subsystem
     * @param startNano the value of System.nanoTime() at the start of measurment
     * @param arg description of operation
     */
    public static void t(String tag, long startNano, Object arg) {
        // Elapsed time is truncated to whole milliseconds. It is a Long, not an Integer, so no
        // marker formatting applies.
        log(tag, arg, " in ", TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNano), "ms");
    }
}
