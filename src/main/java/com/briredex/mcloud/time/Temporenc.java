package com.briredex.mcloud.time;

import com.briredex.mcloud.json.time.JsonDateTime;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

/**
 * Timestamp helpers compatible with Temporenc (sub-ms, offset)
 *
 */
public class Temporenc {

	/**
	 * Date layout: 3-bit header, 12-bit year, 4-bit zero-based month and 5-bit zero-based day, 24
	 * bits in 3 bytes.
	 */
	public static final byte DATE_TAG = (byte) 0x80;
	/**
	 * Time layout: 7-bit header, 5-bit hour, 6-bit minute and 6-bit second, 24 bits in 3 bytes.
	 */
	public static final byte TIME_TAG = (byte) 0xA0;
	/**
	 * Date/time layout: 5-bit header, then year, month and day as in the date form, 5-bit hour,
	 * 6-bit minute, 6-bit second, 10-bit millisecond, 7-bit offset and 4 unused low bits, 64 bits
	 * in all.
	 */
	public static final byte DATE_TIME_SUBSECOND_OFFSET_TAG = (byte) 0xE0;

	/**
	 * Parse Temporenc local date
	 * @param b	      The binary buffer
	 * @return local date
	 */
	public static LocalDate dateFromBytes(final byte[] b) {
		if (b == null || b.length != 3)
			throw new RuntimeException("Invalid local date buffer");
		if ((byte) (b[0] & 0xE0) != DATE_TAG)
			throw new RuntimeException("Invalid local date header");

		// Example: bytes 8F D0 4E give year 15 << 7 + 104 = 2024, month 2 + 1 = 3, day 14 + 1 =
		// 15.
		return LocalDate.of(
				((b[0] & 0x1F) << 7) + ((b[1] & 0xFE) >> 1), // Year
				((b[1] & 0x01) << 3) + ((b[2] & 0xE0) >> 5) + 1, // Month
				(b[2] & 0x1F) + 1 // Day
               );
	}

	/**
	 * Serialize Temporenc local date to binary form
	 * @param date local date
	 * @return The binary buffer
	 */
	public static byte[] dateToBytes(final LocalDate date) {
		final byte[] b = new byte[3];

		b[0] = DATE_TAG;
		// The year must fit 12 bits (0..4095) so that its high part stays clear of the header
		// bits.
		final int year  = date.getYear();
		// Month and day are stored zero-based.
		final int month = date.getMonthValue() - 1;
		final int day   = date.getDayOfMonth() - 1;

		b[0] |= (byte) (year >>> 7 & 0xFF);
		b[1] = (byte) ((year & 0x7F) << 1);
		b[1] |= (byte) (month >>> 3 & 0x01);
		b[2] = (byte) ((month & 0x07) << 5);
		b[2] |= (byte) (day & 0x1F);

		return b;
	}

	/**
	 * Parse Temporenc zoned date/time
	 * @param b	      The binary buffer
	 * @return zoned date+time
	 */
	public static ZonedDateTime fromBytesWithMs(final byte[] b) {
		if (b == null || b.length != 8)
			throw new RuntimeException("Invalid zoned date/time buffer");
		// The 0xF8 mask checks five header bits, so only this millisecond layout is accepted.
		if ((byte) (b[0] & 0xF8) != DATE_TIME_SUBSECOND_OFFSET_TAG)
			throw new RuntimeException("Invalid header");

		// The offset is a count of quarter hours biased by 64, e.g. raw 76 gives (76 - 64) * 900 s
		// = +03:00. Fields out of range, such as hour 24..31, make ZonedDateTime.of throw.
		return ZonedDateTime.of(
				((b[0] & 0x07) << 9) + ((b[1] & 0xFF) << 1) + ((b[2] & 0xFF) >> 7), // Year
				((b[2] & 0x78) >> 3) + 1, // Month
				((b[2] & 0x07) << 2) + ((b[3] & 0xC0) >> 6) + 1, // Day
				((b[3] & 0x3E) >> 1), // Hour
				((b[3] & 0x01) << 5) + ((b[4] & 0xF8) >> 3), // Minute
				((b[4] & 0x07) << 3) + ((b[5] & 0xE0) >> 5), // Second
				(((b[5] & 0x1F) << 5) + ((b[6] & 0xF8) >> 3)) * 1000000, // SubSeconds (ns)
				ZoneOffset.ofTotalSeconds((((b[6] & 0x07) << 4) + ((b[7] & 0xF0) >> 4) - 64) * 15 * 60) // Offset
                );
	}

	/**
	 * Parse Temporenc local time
	 * @param b	      The binary buffer
	 * @return local time
	 */
	public static LocalTime timeFromBytes(final byte[] b) {
		if (b == null || b.length != 3)
			throw new RuntimeException("Invalid local time buffer");
		if ((byte) (b[0] & 0xFE) != TIME_TAG)
			throw new RuntimeException("Invalid local time header");

		return LocalTime.of(
				((b[0] & 0x01) << 4) + ((b[1] & 0xF0) >> 4),
				((b[1] & 0x0F) << 2) + ((b[2] & 0xC0) >> 6),
				(b[2] & 0x3F)
               );
	}

	/**
	 * Serialize Temporenc local time to binary form
	 * @param time local time
	 * @return The binary buffer
	 */
	public static byte[] timeToBytes(final LocalTime time) {
		// Nanoseconds are not stored; only whole seconds survive.
		final byte[] b = new byte[3];

		b[0] = TIME_TAG;
		final int hour = time.getHour();
		b[0] |= (byte) (hour >>> 4 & 0x01);
		b[1] = (byte) ((hour & 0x0F) << 4);
		final int minute = time.getMinute();
		b[1] |= (byte) (minute >>> 2 & 0x0F);
		b[2] = (byte) ((minute & 0x03) << 6);
		b[2] |= (byte) (time.getSecond() & 0x3F);

		return b;
	}

	/**
	 * Serialize Temporenc zoned date/time to binary form
	 * @param date zoned date/time
	 * @return The binary buffer
	 */
	public static byte[] toBytesWithMs(final ZonedDateTime date) {
		final byte[] b = new byte[8];

		b[0] = DATE_TIME_SUBSECOND_OFFSET_TAG;
		final int year  = date.getYear();
		final int month = date.getMonthValue() - 1;
		final int day   = date.getDayOfMonth() - 1;

		b[0] |= (byte) (year >>> 9 & 0xFF);
		b[1] = (byte) (year >>> 1 & 0xFF);
		b[2] = (byte) ((year & 0x01) << 7);
		b[2] |= (byte) ((month & 0x0F) << 3);
		b[2] |= (byte) (day >>> 2 & 0x07);
		b[3] = (byte) ((day & 0x03) << 6);
		b[3] |= (byte) ((date.getHour() & 0x1F) << 1);
		b[3] |= (byte) (date.getMinute() >>> 5 & 0x01);
		b[4] = (byte) ((date.getMinute() & 0x1F) << 3);
		b[4] |= (byte) (date.getSecond() >>> 3 & 0x07);
		b[5] = (byte) ((date.getSecond() & 0x07) << 5);
		// Only whole milliseconds are kept: nanos 123456789 are stored as 123.
		b[5] |= (byte) (((date.getNano() / 1000000) >>> 5) & 0x1F);
		b[6] = (byte) ((((date.getNano() / 1000000) & 0x1F) << 3));
		// Offset in quarter hours plus 64, split 3 bits here and 4 in the next byte. It covers
		// -16:00..+15:45, and minutes that are not a multiple of 15 are truncated toward zero.
		b[6] |= (byte) (((date.getOffset().getTotalSeconds() / 60 / 15 + 64) >>> 4) & 0x07);
		b[7] = (byte) (((date.getOffset().getTotalSeconds() / 60 / 15 + 64) & 0x0F) << 4);
		return b;
	}

	/**
	 * Serialize java.util.Calendar to Temporenc binary form
	 * @param cal The java.util.Calendar object
	 * @return The Temporenc binary buffer
	 */
	public static byte[] toBytesWithMs(final Calendar cal) {
		final byte[] b = new byte[8];

		b[0] = DATE_TIME_SUBSECOND_OFFSET_TAG;
		final int year  = cal.get(Calendar.YEAR);
		// Calendar.MONTH is already zero-based, unlike DATE, so only the day is decremented.
		final int month = cal.get(Calendar.MONTH);
		final int day   = cal.get(Calendar.DATE) - 1;

		b[0] |= (byte) (year >>> 9 & 0xFF);
		b[1] = (byte) (year >>> 1 & 0xFF);
		b[2] = (byte) ((year & 0x01) << 7);
		b[2] |= (byte) ((month & 0x0F) << 3);
		b[2] |= (byte) (day >>> 2 & 0x07);
		b[3] = (byte) ((day & 0x03) << 6);
		b[3] |= (byte) ((cal.get(Calendar.HOUR_OF_DAY) & 0x1F) << 1);
		b[3] |= (byte) (cal.get(Calendar.MINUTE) >>> 5 & 0x01);
		b[4] = (byte) ((cal.get(Calendar.MINUTE) & 0x1F) << 3);
		b[4] |= (byte) (cal.get(Calendar.SECOND) >>> 3 & 0x07);
		b[5] = (byte) ((cal.get(Calendar.SECOND) & 0x07) << 5);
		b[5] |= (byte) ((cal.get(Calendar.MILLISECOND) >>> 5) & 0x1F);
		b[6] = (byte) ((cal.get(Calendar.MILLISECOND) & 0x1F) << 3);
		// Both offsets are in milliseconds; their sum is the offset in effect at this calendar's
		// time.
		b[6] |= (byte) ((((cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 1000 / 60 / 15 + 64) >>> 4) & 0x07);
		b[7] = (byte) ((((cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 1000 / 60 / 15 + 64) & 0x0F) << 4);
		return b;
	}

	/**
	 * Parse Temporenc binary date/time to java.util.Calendar
	 * @param b The binary buffer
	 * @return The java.util.Calendar object
	 */
	public static Calendar toCalendarWithMs(final byte[] b) {
		if (b == null || b.length != 8)
			throw new RuntimeException("Invalid zoned date/time buffer");
		if ((byte) (b[0] & 0xF8) != DATE_TIME_SUBSECOND_OFFSET_TAG)
			throw new RuntimeException("Invalid header");

		final int TMP_YEAR = ((b[0] & 0x07) << 9) + ((b[1] & 0xFF) << 1) + ((b[2] & 0xFF) >> 7);
		// Left zero-based because Calendar months count from 0.
		final int TMP_MONTH = (b[2] & 0x78) >> 3;
		final int TMP_DAY = ((b[2] & 0x07) << 2) + ((b[3] & 0xC0) >> 6) + 1;
		final int TMP_HOUR = (b[3] & 0x3E) >> 1;
		final int TMP_MIN = ((b[3] & 0x01) << 5) + ((b[4] & 0xF8) >> 3);
		final int TMP_SEC = ((b[4] & 0x07) << 3) + ((b[5] & 0xE0) >> 5);
		final int TMP_MS = ((b[5] & 0x1F) << 5) + ((b[6] & 0xF8) >> 3);

		final int offset = ((((b[6] & 0x07) << 4) + ((b[7] & 0xF0) >> 4) - 64) * 15 * 60); // Offset

		// SimpleTimeZone takes milliseconds, hence offset * 1000.
		java.util.Calendar r = GregorianCalendar.getInstance(offset != 0 ?
		                                                     // Zero offset uses the shared UTC zone
		                                                     new SimpleTimeZone(offset * 1000, "") :
		                                                     JsonDateTime.UTC);
		r.set(TMP_YEAR, TMP_MONTH, TMP_DAY, TMP_HOUR, TMP_MIN, TMP_SEC);
		// The six-field set leaves MILLISECOND at the instance's current-time value, so it has to
		// be set separately.
		r.set(java.util.Calendar.MILLISECOND, TMP_MS);
		// The result is discarded; the call makes the calendar compute its time from the fields
		// just set. Calendar is lenient by default, so out-of-range fields roll over here instead
		// of throwing.
		r.getTimeInMillis();
		return r;
	}

	/**
	 * Serialize binary buffer as hex string
	 * @param buffer Input buffer
	 * @return Hex string
	 */
	public static String toHex(final byte[] buffer) {
		// An empty buffer yields an empty string.
		final int len = buffer.length;
		final StringBuilder sb = new StringBuilder(len * 2);
		for (int i = 0; i < len; i++) {
			// Masking with 0xFF avoids the sign extension that gives eight digits for negative
			// bytes; one-digit results are padded, so 0x0A becomes "0a".
			String s = Integer.toHexString(buffer[i] & 0xFF);
			if (s.length() == 1)
				sb.append('0');
			sb.append(s);
		}
		return sb.toString();
	}
}
