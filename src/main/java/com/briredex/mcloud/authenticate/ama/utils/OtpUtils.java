/*
 * Builds and checks short counter-based one-time codes. Each code is an HMAC-SHA256 over a
 * challenge followed by a 4-byte big-endian counter. The counter's low byte is placed in the code
 * above two hash bytes, and in the flagged form a one-bit key flag sits between them. The verify
 * methods rebuild the full counter from the stored last counter plus that low byte, regenerate the
 * code and compare the decimal strings, so a code is accepted only for a counter above the stored
 * one. int2byte and byte2int convert between the counter and its byte form.
 */
package com.briredex.mcloud.authenticate.ama.utils;

import com.briredex.mcloud.types.basic.RetCode;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OtpUtils {
    private static final Logger log = LoggerFactory.getLogger(OtpUtils.class);

    /**
     * Outcome of the single-key verifyOTP2. counter is the rebuilt counter and is filled in
     * whenever a code could be generated, even when rc is a decline.
     */
    public static class VerifyResult {
        public RetCode rc;
        public int counter;
    }
    /**
     * Like VerifyResult, with bioKey telling whether bit 16 of the code was set.
     */
    public static class VerifyResultDual {
        public RetCode rc;
        public boolean bioKey;
        public int counter;
    }
  /**
   * Reads four bytes at offs as a big-endian int, the inverse of int2byte, so offs+3 must lie
   * inside the array.
   */
  public static int byte2int(byte[] num, int offs) {
    int b4 = (num[offs] & 0xff) << 24;
    int b3 = ((num[offs + 1] & 0xff) << 16);
    int b2 = ((num[offs + 2] & 0xff) << 8);
    int b1 = (num[offs + 3] & 0xff);

    return (b4 | b3 | b2 | b1);
  }

    /**
     * Raw HMAC-SHA256 of data under keyStr; any checked crypto exception is rethrown unchecked.
     */
    public static byte [] generateHMAC256(byte[] keyStr, byte[] data) {
        try {
            SecretKeySpec signingKey = new SecretKeySpec(keyStr, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            return  mac.doFinal(data);
        } catch (Exception e) {
                throw new RuntimeException("Cannot generate HMAC", e);
        }
    }

  /**
   * Counters below 1 give null instead of a code. The counter goes into the HMAC as 4 big-endian
   * bytes after text.
   */
  public static String generateOTP(byte[] keyStr, int counter, byte[] text) {
    byte[] ba = new byte[4];
    if (counter<1) return null;
    OtpUtils.int2byte(counter, ba, 0);
    return generateOTP(keyStr, ba, text);
  }
  /**
   * Same as the method above, but uses the flagged layout and sets the flag bit when isBio is
   * true.
   */
  public static String generateOTP(byte[] keyStr, int counter, byte[] text, boolean isBio) {
    byte[] ba = new byte[4];
    if (counter<1) return null;
    OtpUtils.int2byte(counter, ba, 0);
    return generateOTP(keyStr, ba, text, (byte)(isBio ? 1 : 0), 1);
  }
  /**
   * The code is (last counter byte << 16) | hash[0] << 8 | hash[1], written in decimal. For low
   * byte 0x05 and hash bytes 0xAB 0xCD this gives 0x05ABCD, which is "371661".
   */
  private static String generateOTP(byte[] key, byte[] msg, byte[] text) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(key, "HmacSHA256"));
      // text must be fed before the counter so that generator and verifier hash the same byte
      // order.
      mac.update(text);
      byte[] hash = mac.doFinal(msg);
      int high = ((int)msg[msg.length-1] & 0xff) << 16;
      high  |= ((int)hash[0] & 0xff) << 8;
      high  |= ((int)hash[1] & 0xff);
      return Long.toString(high);
    } catch (Exception e) {
      throw new RuntimeException("Cannot generate/verify QR OTP", e);
    }
  }
  /**
   * Flagged layout: the counter byte shifts up by 16+bits, leaving room for flags at bit 16. With
   * bits 1, counter byte 0x05, flag 1 and hash 0xAB 0xCD this gives 0x0A0000 | 0x010000 | 0xABCD =
   * 0x0BABCD, which is "764877". A null key yields null, which the verifiers report as ERR_RUN.
   */
  private static String generateOTP(byte[] key, byte[] msg, byte[] text, byte flags, int bits) {
    if (key==null) return null;
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(key, "HmacSHA256"));
      mac.update(text);
      byte[] hash = mac.doFinal(msg);
      int high = ((int)msg[msg.length-1] & 0xff) << (16+bits);
      high  |= (((int)flags & 0xff) << 16);
      high  |= (((int)hash[0] & 0xff) << 8);
      high  |= ((int)hash[1] & 0xff);
      return Long.toString(high);
    } catch (Exception e) {
      throw new RuntimeException("Cannot generate/verify QR OTP", e);
    }
  }
  /**
   * Accepts hex with spaces and line breaks. An odd length is padded with a trailing 0, so "ABC"
   * gives 0xAB, 0xC0. Any other non-hex character makes Integer.parseInt throw.
   */
  public static byte[] hex2byte(String hexString) {
    if (hexString == null) return null;
    if (hexString.indexOf(' ') >= 0) hexString = hexString.replaceAll(" ", "");
    if (hexString.indexOf('\n') >= 0) hexString = hexString.replaceAll("\n", "");
    if (hexString.indexOf('\r') >= 0) hexString = hexString.replaceAll("\r", "");
    if (hexString.length()%2 != 0) hexString += "0";
    int len = hexString.length() / 2;
    byte[] result = new byte[len];
    for (int i = 0; i < len; i++)
      result[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
    return result;
  }
  /**
   * Writes n big-endian into num[offs..offs+3].
   */
  public static void int2byte(int n, byte[] num, int offs) {
    num[offs] = (byte)((n>>24) & 0xff);
    num[offs+1] = (byte)((n>>16) & 0xff);
    num[offs+2] = (byte)((n>>8) & 0xff);
    num[offs+3] = (byte)(n & 0xff);
  }
  /**
   * Reads bit 16, where the flagged layout places the key flag.
   */
  public static boolean isBiometric(long otp) {
        return (byte)((otp >> 16) & 0x1) == 1;
  }
  /**
   * Unflagged check: returns the accepted counter, or -1 when the regenerated code differs. sOtp
   * must be a decimal int, or parseInt throws.
   */
  public static int verifyOTP(byte[] key, int lastCounter, byte[] challenge, String sOtp) {
    byte[] ba = new byte[4];
    int2byte(lastCounter, ba, 0);
    // In the unflagged layout, bits 16..23 hold the counter's low byte.
    byte rotUse = (byte)((Integer.parseInt(sOtp) >> 16) & 0xff);
    // the OTP carries the low counter byte; move on when it has wrapped around
    if ((ba[3] & 0xff) >= (rotUse & 0xff)) {
      // Adding 256 and then replacing the low byte moves into the next block of 256, so the result
      // is always above lastCounter. For example, 0x0105 with OTP byte 0x03 becomes 0x0205 and
      // then 0x0203; OTP byte 0x05 gives 0x0205.
      int2byte(lastCounter + 256, ba, 0);
    }
    ba[3] = rotUse;
    // Compares the strings against the code regenerated from the candidate counter and the
    // challenge.
    if (generateOTP(key, ba, challenge).equals(sOtp)) return byte2int(ba,0);
    return -1;
  }

  /**
   * Flagged check with two keys: bit 16 of the code selects bioKey with bioCounter, otherwise
   * staticKey with lastCounter. result.counter holds the rebuilt counter, which the caller can
   * store when rc is OK.
   */
  public static VerifyResultDual verifyOTP(byte[] staticKey, int lastCounter, byte[] bioKey, int bioCounter, byte[] challenge, String sOtp) {
    long lOtp = Long.parseLong(sOtp);

    VerifyResultDual result = new VerifyResultDual();
    byte bio = (byte)((lOtp >> 16) & 0x1);
    result.bioKey = (bio==1);
    int counter = result.bioKey ? bioCounter : lastCounter;

    byte[] ba = new byte[4];
    OtpUtils.int2byte(counter, ba, 0);

    // In the flagged layout the counter byte sits at bits 17..24, one above the unflagged
    // position.
    byte rotUse = (byte)((lOtp >> 17) & 0x0ff);
    // the OTP carries the low counter byte; move on when it has wrapped around
    if ((ba[3] & 0xff) >= (rotUse & 0xff)) {
      counter += 256;
      OtpUtils.int2byte(counter, ba, 0);
    }
    ba[3] = (byte)rotUse;
    byte[] prefix = challenge;
    // Passes bio as the flag so that the regenerated code carries the same bit 16.
    String checkOTP = generateOTP(bio==1?bioKey:staticKey, ba, prefix, bio, 1);
    if (checkOTP==null) {
      result.rc = RetCode.ERR_RUN;
    } else {
      result.rc = checkOTP.equals(sOtp) ? RetCode.OK : RetCode.ERR_DECLINE;
      result.counter = byte2int(ba,0);
            if (result.rc != RetCode.OK)
                log.warn("OTP check failed");
    }
    return result;
  }
    /**
     * Single-key flagged check. The flag and counter byte come from the numeric lOtp, while the
     * string compared is sOtp512, so both must describe the same code for a match.
     */
    public static VerifyResult verifyOTP2(byte[] secret, int lastCounter, byte[] challenge, String sOtp512, long lOtp) {
        VerifyResult result = new VerifyResult();

        byte bio = (byte)((lOtp >> 16) & 0x1);
        int counter=lastCounter;

        byte[] ba = new byte[4];
        OtpUtils.int2byte(counter, ba, 0);

        byte rotUse = (byte)((lOtp >> 17) & 0x0ff);
        // the OTP carries the low counter byte; move on when it has wrapped around
        if ((ba[3] & 0xff) >= (rotUse & 0xff)) {
            OtpUtils.int2byte(counter + 256, ba, 0);
        }
        ba[3] = (byte)rotUse;
        byte[] prefix = challenge;
        String checkOTP = generateOTP(secret, ba, prefix, bio, 1);
        if (checkOTP==null) {
            result.rc = RetCode.ERR_RUN;
        } else {
            result.rc = checkOTP.equals(sOtp512) ? RetCode.OK : RetCode.ERR_DECLINE;
            result.counter = byte2int(ba,0);
            if (result.rc != RetCode.OK)
                log.warn("OTP check failed");
        }
        return result;
    }

    /**
     * Same check as the other verifyOTP2, but returns the flag as bioKey; secret is used whatever
     * the flag says.
     */
    public static VerifyResultDual verifyOTP2(byte[] secret, int lastCounter, byte[] challenge, long lOtp, String sOtp) {
        byte[] ba = new byte[4];
        OtpUtils.int2byte(lastCounter, ba, 0);

        byte rotUse = (byte)((lOtp >> 17) & 0x0ff);
        // the OTP carries the low counter byte; move on when it has wrapped around
        if ((ba[3] & 0xff) >= (rotUse & 0xff)) {
            OtpUtils.int2byte(lastCounter + 256, ba, 0);
        }
        ba[3] = (byte)rotUse;
        VerifyResultDual result = new VerifyResultDual();
        byte bio = (byte)((lOtp >> 16) & 0x1);
        result.bioKey = (bio==1);
        byte[] prefix = challenge;
        String checkOTP = generateOTP(secret, ba, prefix, bio, 1);
        if (checkOTP==null) {
            result.rc = RetCode.ERR_RUN;
        } else {
            result.rc = checkOTP.equals(sOtp) ? RetCode.OK : RetCode.ERR_DECLINE;
            result.counter = byte2int(ba,0);
            if (result.rc != RetCode.OK)
                log.warn("OTP check failed");
        }
        return result;
    }
}
