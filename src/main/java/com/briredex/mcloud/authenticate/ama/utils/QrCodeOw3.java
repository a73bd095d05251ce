/*
 * Turns transaction authorisation data into the bytes of a QR payload and back. A payload is the
 * ASCII "OW3" header, then a body of tag-length-value records written and read through TlvBuffer,
 * then a 2-byte big-endian QrCrc checksum over the body only. Encoding runs encodeBody and then
 * encodeHeaderCrc; decoding checks the checksum and then reads the records. The amount, date-time
 * and country-city text formats each have a matching encode and decode helper. isSupportedVersion
 * checks the header, which decodeQrCode itself does not.
 */
package com.briredex.mcloud.authenticate.ama.utils;

import com.briredex.mcloud.types.basic.Amount;
import com.briredex.mcloud.types.basic.Ips;
import com.briredex.mcloud.types.data.authenticate.AuthTransactionType;
import com.briredex.mcloud.types.data.authenticate.TransactionAuthData;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QrCodeOw3 {
  private static final Logger log = LoggerFactory.getLogger(QrCodeOw3.class);

  private static final byte[] header = "OW3".getBytes(StandardCharsets.US_ASCII);
  private static final int crcLen = 2;

  /**
   * Expects a 3-letter currency followed by digits with an optional point, and the digits after
   * the point become the exponent. "EUR12.50" gives value 1250, currency "EUR" and exp 2. A
   * non-numeric remainder makes parseLong throw.
   */
  public static Amount decodeAmount(final String strValue) {
    int p = strValue.indexOf('.');

    long lVal;
    int exp = 0;
    if (p > 0) {
      exp = strValue.length() - p - 1;
      String s = strValue.substring(3, p);
      s += strValue.substring(p+1);
      lVal = Long.parseLong(s);
    } else {
      lVal = Long.parseLong(strValue.substring(3));
    }

    return new Amount(lVal, strValue.substring(0, 3), (short) exp);
  }

  /**
   * Parses the 19-character form yyyyMMddHHmmss±HHMM written by encodeDateTime. A non-digit makes
   * getInt throw, and a shorter string fails on an array index.
   */
  public static Calendar decodeCalendar(String strValue) {
    Calendar res = GregorianCalendar.getInstance();
    // clear drops the current time, so unset fields such as milliseconds are zero.
    res.clear();

    char[] cc = strValue.toCharArray();
    res.set(Calendar.YEAR, getInt(cc, 0, 4));
    res.set(Calendar.MONTH, getInt(cc, 4, 6) - 1);
    res.set(Calendar.DAY_OF_MONTH, getInt(cc, 6, 8));
    res.set(Calendar.HOUR_OF_DAY, getInt(cc, 8, 10));
    res.set(Calendar.MINUTE, getInt(cc, 10, 12));
    res.set(Calendar.SECOND, getInt(cc, 12, 14));

    char sign = cc[14];
    // "+0530" gives 19800 s, stored as 19800000 ms. The whole offset goes to ZONE_OFFSET, with no
    // DST of the device's zone, matching encodeDateTime, which folds DST into it.
    int offs = getInt(cc, 15, 17) * 3600 + getInt(cc, 17, 19) * 60;
    offs *= 1000;
    res.set(Calendar.ZONE_OFFSET, sign == '-' ? -offs : offs);
    res.set(Calendar.DST_OFFSET, 0);

    return res;
  }

  /**
   * The first two characters are the country and any rest is the city. Returns false and leaves
   * auth unchanged for null or a single character.
   */
  public static boolean decodeCountryCity(final String strValue, TransactionAuthData auth) {
    if (strValue == null)
      return false;
    if (strValue.length() < 2)
      return false;

    auth.setCountry(strValue.substring(0, 2));
    if (strValue.length() > 2)
      auth.setCity(strValue.substring(2));

    return true;
  }

  public static TransactionAuthData decodeQrCode(byte[] qrData) {
    // A payload needs at least the header, one body byte and the CRC, which is 6 bytes.
    if (qrData.length < (header.length + crcLen + 1)) {
      return null;
    }

    // The CRC covers only the body between the header and the last two bytes, the same span that
    // encodeHeaderCrc checksums.
    int crc = QrCrc.generate(qrData, header.length, qrData.length - header.length - crcLen);

    byte cHi = (byte)((crc >> 8) & 0xFF);
    byte cLo = (byte)(crc & 0xFF);

    if ((cHi != qrData[qrData.length - 2]) || (cLo != qrData[qrData.length - 1])) {
      log.error("Invalid CRC");
      return null;
    }

    // count is the read position, starting right after the header. available() still includes the
    // two CRC bytes, hence the "> 2" loop test and the length bound below.
    TlvBuffer b = TlvBuffer.wrap(qrData, header.length);

    TransactionAuthData res = new TransactionAuthData();

    while (b.available() > 2) {
      int tag = b.readVarInt();
      int len = b.readVarInt();

      // Rejects a length that would run into the CRC.
      if (len < 0 || len > b.available() - crcLen)
        return null;

      switch (tag) {
        // Tags 0 and 11 carry one byte holding an enum ordinal. readByte is signed, so bytes of
        // 0x80 and above come out negative and fail the bound check.
        case 0: {
          if (len != 1)
            return null;

          AuthTransactionType[] types = AuthTransactionType.values();
          int idx = b.readByte();
          if (idx < 0 || idx >= types.length)
            return null;

          res.setType(types[idx]);
          break;
        }

        case 1:
          res.setId(b.readBytes(len));
          break;

        case 2:
          res.setAmount(decodeAmount(b.readString(len)));
          break;

        case 3:
          res.setSubject(b.readString(len));
          break;

        case 4:
          res.setEntityName(b.readString(len));
          break;

        case 5:
          res.setPan(b.readString(len));
          break;

        case 6:
          res.setPam(b.readString(len));
          break;

        case 7:
          String strDateTime = b.readString(len);

          res.setDateTime(decodeCalendar(strDateTime));
          break;

        case 8:
          res.setUrl(b.readString(len));
          break;

        case 9:
          String strCountryCity = b.readString(len);

          // The boolean result is ignored, so a value that is too short just leaves country and
          // city unset.
          decodeCountryCity(strCountryCity, res);
          break;

        case 10:
          res.setMcc(b.readString(len));
          break;

        case 11: {
          if (len != 1)
            return null;

          Ips[] brands = Ips.values();
          int idx = b.readByte();
          if (idx < 0 || idx >= brands.length)
            return null;

          res.setBrand(brands[idx]);
          break;
        }

        // Unknown tags are skipped by their length, so newer records do not break decoding. A
        // repeated tag overwrites the earlier value.
        default:
          b.skip(len);
          break;
      }
    }

    return res;
  }

  public static String encodeAmount(Amount amount) {
    return amount.getCurr() + formatAmount(amount.getValue(), amount.getExp());
  }

  /**
   * Type and amount must be set, because their getters are dereferenced. A null string, a null id
   * or a null date-time is left out, because appendVarTLV skips null values.
   */
  public static byte[] encodeBody(TransactionAuthData auth) {
    TlvBuffer b = TlvBuffer.alloc(512);

    b.appendVarTLV(0, (byte) auth.getType().ordinal());
    b.appendVarTLV(1, auth.getId());
    b.appendVarTLV(2, encodeAmount(auth.getAmount()));
    b.appendVarTLV(3, auth.getSubject());
    b.appendVarTLV(4, auth.getEntityName());
    b.appendVarTLV(5, auth.getPan());
    b.appendVarTLV(6, auth.getPam());
    b.appendVarTLV(7, encodeDateTime(auth.getDateTime()));
    b.appendVarTLV(8, auth.getUrl());
    b.appendVarTLV(9, encodeCountryCity(auth.getCountry(), auth.getCity()));
    b.appendVarTLV(10, auth.getMcc());

    if (auth.getBrand() != null)
      b.appendVarTLV(11, (byte) auth.getBrand().ordinal());

    return b.toBytes();
  }

  public static String encodeCountryCity(String country, String city) {
    if (country == null)
      return null;

    return country + (city == null ? "" : city);
  }

  /**
   * The offset is ZONE_OFFSET plus DST_OFFSET, in seconds. 3600000 plus 3600000 ms gives "+0200",
   * and -16200 s gives "-0430"; any leftover seconds of an offset are dropped.
   */
  public static String encodeDateTime(Calendar calendar) {
    if (calendar == null)
      return null;

    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int minute = calendar.get(Calendar.MINUTE);
    int second = calendar.get(Calendar.SECOND);
    int offs = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
    offs /= 1000;

    String sign;

    if (offs < 0) {
      sign = "-";
      offs = -offs;
    } else
      sign = "+";

    int offsHour = offs / 3600;
    offs = offs % 3600;
    int offsMin = offs / 60;

    return String.format("%04d%02d%02d%02d%02d%02d%s%02d%02d", year, month, day, hour, minute, second, sign, offsHour, offsMin);
  }

  /**
   * Lays out the header, then the body, then the body's CRC with the high byte first.
   */
  private static byte[] encodeHeaderCrc(byte[] body) {
    byte[] qrData = new byte[header.length + body.length + crcLen];

    System.arraycopy(header, 0, qrData, 0, header.length);
    System.arraycopy(body, 0, qrData, header.length, body.length);

    int crc = QrCrc.generate(body);
    int offs = header.length + body.length;
    qrData[offs] = (byte)((crc >> 8) & 0xFF);
    qrData[offs + 1] = (byte)(crc & 0xFF);

    return qrData;
  }

  public static byte[] encodeQr(TransactionAuthData auth) {
    return encodeHeaderCrc(encodeBody(auth));
  }

  /**
   * Inserts a point pow digits from the right, padding with zeros when there are fewer digits.
   * (1250,2) gives "12.50" and (5,2) gives "0.05"; a pow below 1 returns the plain digits.
   */
  public static String formatAmount(long value, short pow) {
    String strValue = Long.toString(value);

    if (pow < 1)
      return strValue;

    int len = strValue.length();

    StringBuilder sb = new StringBuilder(20);

    if (len < pow + 1) {
      sb.append("0.");

      for (int i = len; i < pow; i++) {
        sb.append('0');
      }
    } else {
      int idx = len - pow;
      sb.append(strValue.substring(0, idx));
      sb.append('.');
      strValue = strValue.substring(idx);
    }

    sb.append(strValue);

    return sb.toString();
  }

  /**
   * Returns the decimal value of cc[start..end), throwing on any non-digit.
   */
  public static int getInt(char[] cc, int start, int end) {
    int res = 0;

    for (int i = start; i < end; i++) {
      int d = cc[i] - '0';
      if ((d < 0) || (d > 9))
        throw new IllegalArgumentException("Invalid string digit: " + cc[i]);

      res = res * 10 + d;
    }

    return res;
  }

  public static boolean isEqual(byte[] b1, int offs1, byte[] b2, int offs2, int cnt) {
    for (int i = 0; i < cnt; i++) {
      if (b1[offs1 + i] != b2[offs2 + i])
        return false;
    }

    return true;
  }

  /**
   * Checks only the "OW3" prefix; qrData shorter than the header makes isEqual throw.
   */
  public static boolean isSupportedVersion(byte[] qrData) {
    return isEqual(qrData, 0, header, 0, header.length);
  }

  /**
   * Exponentiation by squaring, reading the bits of n with an unsigned shift. For power(3,5), res
   * starts at 3, the b of 9 is skipped, and the b of 81 gives 243. Results past the long range
   * wrap silently.
   */
  public static long power(long a, long n) {
    long b = a;
    long res = (n & 0x01) == 0 ? 1 : a;

    while (true) {
      n = n >>> 1;
      if (n == 0)
        break;

      b = b * b;

      if ((n & 0x01) == 1)
        res *= b;
    }

    return res;
  }

}
