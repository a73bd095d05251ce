/*
 * Provides three padding schemes as fixed instances: NONE, PKCS7 and ISO7816. Block workers call
 * fill while updating, pad while finishing, where a return of 0 ends the loop, and unpaddedLength
 * to strip a decrypted last block. maskTail and bytePadCount serve 8-byte words, and blockPadCount
 * serves 16-byte blocks.
 */
package crypto;

import java.util.Arrays;

/**
 * Padding implementations used to fit packet of arbitrary length to cipher's block length.
 */
public abstract class Padding {
  public static final Padding NONE = new Padding() {
    @Override
    public int unpaddedLength(byte[] data) {
      return data.length;
    }

    int pad(byte[] inBlock, int inOfs, int remLen, byte[] adjInBlock) {
      return fill(inBlock, inOfs, remLen, adjInBlock);
    }

    int fill(byte[] inBlock, int inOfs, int remLen, byte[] shardBlock) {
      if (remLen <= 0) {
        return 0;
      }
      // A short tail is zero-filled and its true length returned, so 4 bytes give 4 and only 4
      // output bytes are kept.
      if (remLen < shardBlock.length) {
        System.arraycopy(inBlock, inOfs, shardBlock, 0, remLen);
        Arrays.fill(shardBlock, remLen, shardBlock.length, (byte) 0);
        return remLen;
      }
      System.arraycopy(inBlock, inOfs, shardBlock, 0, shardBlock.length);
      return shardBlock.length;
    }

    int blockPadCount(int inLen) {
      return 0;
    }

    int padTail(byte[] inBlock, byte[] outBuf, int bufLen) {
      var avail = outBuf.length - bufLen;
      if (avail <= 0) {
        return 0;
      }
      var min = Math.min(avail, inBlock.length);
      System.arraycopy(inBlock, 0, outBuf, bufLen, min);
      return min;
    }

    int bytePadCount(int inLen) {
      return 0;
    }

    @Override
    long maskTail(long remainder, int remLen) {
      return remainder;
    }
  };

  public static final Padding PKCS7 = new Padding() {
    public int unpaddedLength(byte[] data) {
      var inLen = data.length;
      if (inLen == 0) {
        return 0;
      }
      var end = inLen - 1;
      // The last byte n gives the pad length, and the n - 1 bytes before it must equal it, so
      // ...03 03 03 in 16 bytes gives 13. Too large an n, a mismatch or n = 0 returns the full
      // length rather than an error.
      var padLen = data[end] & 0xFF;
      var padAt = inLen - padLen;
      if (padAt < 0) {
        return inLen;
      }
      for (var i = end - 1; i >= padAt; i--) {
        if (data[i] != data[end]) {
          return inLen;
        }
      }
      return padAt;
    }

    @Override
    int pad(byte[] inBlock, int inOfs, int remLen, byte[] adjInBlock) {
      if (remLen < 0) {
        return 0;
      }
      // remLen 0 gives sixteen 0x10 bytes, so aligned input still gets a padding block; a negative
      // remLen returns 0 to stop.
      var padLen = adjInBlock.length - remLen;
      if (padLen > 0) {
        System.arraycopy(inBlock, inOfs, adjInBlock, 0, remLen);
        Arrays.fill(adjInBlock, remLen, adjInBlock.length, (byte) padLen);
      } else {
        System.arraycopy(inBlock, inOfs, adjInBlock, 0, adjInBlock.length);
      }
      return adjInBlock.length;
    }

    @Override
    long maskTail(long tail, int tailLen) {
      if (tailLen < 0) {
        return 0;
      }
      // For tailLen 5 there are three pad bytes: mask -1L << 24 keeps the top five bytes and each
      // low byte becomes 0x03.
      var words = 8 - tailLen;
      if (words > 0) {
        var mask = -1L << (words << 3);
        tail &= mask;
        for (var i = 0; i < words; i++) {
          tail |= (long) words << (i << 3);
        }
      }
      return tail;
    }
  };

  public static final Padding ISO7816 = new Padding() {
    public int unpaddedLength(byte[] data) {
      var inLen = data.length;
      if (inLen == 0) {
        return 0;
      }
      var end = inLen - 1;
      // Trailing zeros are skipped, and the byte before them must be 0x80; its index is the data
      // length, otherwise the full length is returned.
      while (end >= 0 && data[end] == 0x00) {
        end--;
      }
      if (end >= 0 && data[end] == (byte) 0x80) {
        return end;
      }
      return inLen;
    }

    @Override
    int pad(byte[] inBlock, int inOfs, int remLen, byte[] adjInBlock) {
      if (remLen < 0) {
        return 0;
      }
      if (remLen < adjInBlock.length) {
        System.arraycopy(inBlock, inOfs, adjInBlock, 0, remLen);
        adjInBlock[remLen] = (byte) 0x80;
        Arrays.fill(adjInBlock, remLen + 1, adjInBlock.length, (byte) 0);
      } else {
        System.arraycopy(inBlock, inOfs, adjInBlock, 0, adjInBlock.length);
      }
      return adjInBlock.length;
    }

    @Override
    long maskTail(long tail, int tailLen) {
      if (tailLen < 0) {
        return 0;
      }
      if (tailLen >= 8) {
        return tail;
      }
      // For tailLen 5, shift is 24: the top five bytes stay, and 1L << 23 puts 0x80 in the sixth
      // byte with the rest zero.
      var shift = (8 - tailLen) << 3;
      return (tail & (-1L << shift)) | (1L << (shift - 1));
    }
  };

  private Padding() {
  }

  public static Padding forCode(int paddingCode) {
    // Only the low nibble counts; any value other than 1 or 4 means NONE.
    return switch (paddingCode & 0xf) {
      case 1 -> Padding.PKCS7;
      case 4 -> Padding.ISO7816;
      default -> Padding.NONE;
    };
  }

  public abstract int unpaddedLength(byte[] data);

  abstract int pad(byte[] inBlock, int inOfs, int remLen, byte[] adjInBlock);

  int padTail(byte[] inBlock, byte[] outBuf, int bufLen) {
    var avail = outBuf.length - bufLen;
    if (avail == 0) {
      return 0;
    }
    // Padded output is written a whole block at a time: no room returns quietly, and partial room
    // throws.
    if (avail < inBlock.length) {
      throw new BadParameterException();
    }
    System.arraycopy(inBlock, 0, outBuf, bufLen, inBlock.length);
    return inBlock.length;
  }

  int blockPadCount(int inLen) {
    // The result is between 1 and 16: 20 bytes need 12, and 32 bytes need a whole 16.
    return 16 - (inLen & 0xf);
  }

  int fill(byte[] inBlock, int inOfs, int remLen, byte[] shardBlock) {
    // Padded schemes process only whole blocks during update, so a partial block throws.
    if (remLen < shardBlock.length) {
      throw new BadParameterException();
    }
    System.arraycopy(inBlock, inOfs, shardBlock, 0, shardBlock.length);
    return shardBlock.length;
  }

  int bytePadCount(int inLen) {
    // Same rule for 8-byte blocks: 5 gives 3 and 8 gives 8.
    return 8 - (inLen & 7);
  }

  abstract long maskTail(long tail, int tailLen);
}
