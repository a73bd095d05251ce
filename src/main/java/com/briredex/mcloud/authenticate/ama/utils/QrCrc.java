package com.briredex.mcloud.authenticate.ama.utils;

/**
 * CRC-16 with polynomial 0x1021, initial value 0xFFFF and no final XOR, processed most significant
 * bit first through a 256-entry table that the static block builds once.
 */
public class QrCrc {
  private static short[] crcTable = new short[256];

  static {
    for (int i = 0; i < 256; i++) {
      int r = (i << 8);

      for (int j = 0; j < 8; j++) {
        int b = r & 0x8000;
        r = (r << 1);

        if (b != 0)
          r ^= 0x1021;
      }

      crcTable[i] = (short) r;
    }
  }

  public static int generate(byte[] data) {
    return generate(data, data.length);
  }

  public static int generate(byte[] data, int cnt) {
    return generate(data, 0, cnt);
  }

  public static int generate(byte[] data, int offs, int cnt) {
    int crc = 0xFFFF;

    for (int i = offs; i < offs + cnt; i++) {
      int b = data[i];
      // Masking with 0xFFFF undoes the sign extension of the short table entry.
      crc = crcTable[((crc >> 8) ^ (b & 0xFF)) & 0xFF] & 0xFFFF ^ (crc << 8 & 0xFF00);
    }

    return crc & 0xFFFF;
  }
  
}
