package com.briredex.mcloud.authenticate.ama.utils;

/** Class with varint encoding schema functions. */
public class VarInt 
{
	/** Last recognized int field length. */
	public int intLen;
	
	/** Value to varint code converter. */
	public static byte[] makeInt(int v) {
		// The result always has exactly sizeInt(v) bytes, so writeInt fills it with no slack.
		int len = sizeInt(v);
		byte[] bb = new byte[len];
		writeInt(v, len, bb, 0);
		return bb;
	}
	
	/** Value to varint length. */
	public static int sizeInt(int v) {
		if (v <= 127)
			return 1;
		else if (v <= 16383)
			return 2;
		else if (v <= 2097151)
			return 3;
		else if (v <= 268435455)
			return 4;
		return 5;
	}
	
	/** Write the value v to bytes buf starting from startPos. */
  public static int writeInt(int v, int intLen, byte[] buf, int startPos) {
    int pos = startPos;
    for (int s = intLen - 1; s >= 0; s--) {
      // Seven-bit groups go out most significant first, with 0x80 set on every byte but the last.
      // Example: 300 has length 2 and gives 0x82, 0x2C.
      int b = (v >> s * 7) & 0x7F;
      if (s > 0) {
        b |= 0x80;
      }
      buf[pos++] = (byte) b;
    }
    return intLen;
  }
  
	public static int writeInt(int v, byte[] buf, int startPos) {
		int len = sizeInt(v);
		return writeInt(v, len, buf, startPos);
	}
	
  public int readInt(byte[] buf, int startPos) {
    int x = 0;
    intLen = 0;
    int b;
    do {
      // intLen counts the bytes consumed; reading stops at the first byte with the high bit clear.
      b = buf[intLen++ + startPos];
      x = (x << 7) | (b & 0x7f);
    } while ((b & 0x80) != 0);
    return x;
  }
}
