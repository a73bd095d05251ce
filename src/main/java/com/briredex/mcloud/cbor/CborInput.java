/*
 * Decodes CBOR items from an InputStream or a byte array. Each typed reader takes an initial byte
 * (symbol) that has already been read. getLenSuffix reads that byte's low five bits to find how
 * many big-endian argument bytes follow, and the reader then fetches them with readInt8,
 * readInt16, readInt32 or readInt64. String and byte payloads come through getBytes. Bad or
 * truncated data raises CborException or RuntimeException. decode wraps the stream in an iterator
 * over top-level items.
 */
package com.briredex.mcloud.cbor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

public class CborInput {
  /**
   * Mantissa divisor for half-precision floats.
   */
  private static final double MATH_POW_2_10 = Math.pow(2, 10);
  /**
   * Scale of subnormal half-precision values.
   */
  private static final double MATH_POW_2_NEG14 = Math.pow(2, -14);
  private static final int READ_CHUNK_SIZE = 64 * 1024;

  private final InputStream inputStream;

  public CborInput(InputStream inputStream) {
    this.inputStream = inputStream;
  }

  public CborInput(byte[] bytes) {
    this.inputStream = new ByteArrayInputStream(bytes);
  }

  /**
   * Decodes IEEE half precision. For example, 0x3C00 gives sign 0, exponent 15 and mantissa 0, so
   * 2^(15-15) * (1 + 0) = 1.0.
   */
  private float _readHalfSizeFloat() {
    int halfPrecisionFloat = readInt16() & 0xffff;
    int sign = (halfPrecisionFloat >> 15) != 0 ? 1 : 0;
    int exponent = (halfPrecisionFloat >> 10) & 0x1F;
    int m = halfPrecisionFloat & 0x03ff;

    float ret;
    // Exponent 0 is subnormal, with no implicit leading 1.
    if (exponent == 0) {
      ret = (float)(MATH_POW_2_NEG14 * (m / MATH_POW_2_10));
      return sign != 0 ? -ret : ret;
    }

    // Exponent 31 encodes infinity when the mantissa is 0 and NaN otherwise.
    if (exponent == 31) {
      if (m != 0) {
        return Float.NaN;
      }
      return (sign != 0) ? Float.NEGATIVE_INFINITY : Float.POSITIVE_INFINITY;
    }

    ret = (float)(Math.pow(2, exponent - 15) * (1 + m / MATH_POW_2_10));
    return sign != 0 ? -ret : ret;
  }

  /**
   * Maps 0-23 to 0 (value held in the symbol itself), 24/25/26/27 to 1/2/4/8 argument bytes, 28-30
   * (reserved) to -2, and 31 (indefinite length) to -1. For example, 0x19 gives 2.
   */
  public static int getLenSuffix(int symbol) {
    final int v = symbol&0x1F;
    switch(v) {
      case 0x1C: case 0x1D: case 0x1E:
        return -2;
      case 0x1F:
        return -1;
      case 0x18:
        return 1;
      case 0x19:
        return 2;
      case 0x1A:
        return 4;
      case 0x1B:
        return 8;
      default:
        return 0;
    }
  }

  void assertBreak(int symbol) {
    if (symbol != 0xFF) {
      throw new CborException("Invalid break symbol: " + symbol);
    }
  }

  void assertNull(int symbol) {
    if (symbol != 0xF6) {
      throw new CborException("Invalid null symbol: " + symbol);
    }
  }

  public Iterator<CborValue> decode() {
    return new ItemItertor(new CborValue(this));
  }

  byte[] getBytes(int len) {
    try {
      // Larger lengths are copied in 64 KiB chunks, so a false large length fails at end of stream
      // instead of allocating the whole array up front.
      if (len <= READ_CHUNK_SIZE) {
        byte[] bytes = new byte[len];
        readFully(bytes, 0, len);
        return bytes;
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream(READ_CHUNK_SIZE);
      byte[] chunk = new byte[READ_CHUNK_SIZE];
      int remaining = len;
      while (remaining > 0) {
        int n = Math.min(remaining, chunk.length);
        readFully(chunk, 0, n);
        out.write(chunk, 0, n);
        remaining -= n;
      }
      return out.toByteArray();
    } catch (Exception e) {
      throw new RuntimeException("Cannot get bytes: " + len, e);
    }
  }

  boolean readBoolean(int symbol) {
    switch (symbol) {
      case 0xF4: return false;
      case 0xF5: return true;
      default: throw new CborException("Invalid boolean symbol: " + symbol);
    }
  }

  byte readByte() {
    try {
      int i = inputStream.read();
      // A result of -1 means the stream has ended.
      if (i < 0) {
        throw new RuntimeException("Unexpected end of file");
      }
      return (byte)i;
    } catch (IOException e) {
      throw new RuntimeException("Cannot get next byte", e);
    }
  }

  byte[] readBytes(int symbol) {
    // An indefinite-length symbol makes readPositiveLong throw, so only definite-length byte
    // strings are accepted.
    long len = readPositiveLong(symbol);
    if (len < 0) {
      throw new CborException("Invalid byte array length: " + len);
    }
    if (len == 0) {
      return new byte[0];
    }
    // Java arrays are int-indexed.
    if (len > Integer.MAX_VALUE) {
      throw new CborException("Byte array length too big: " + len);
    }
    return getBytes((int) len);
  }

  double readDouble(int symbol) {
    // 0xF9, 0xFA and 0xFB are half, single and double precision.
    switch(symbol) {
      case 0xF9:
        return _readHalfSizeFloat();
      case 0xFA:
        return Float.intBitsToFloat(readInt32());
      case 0xFB:
        return Double.longBitsToDouble(readInt64());
      default:
        throw new CborException("Invalid float symbol: " + symbol);
    }
  }

  float readFloat(int symbol) {
    // Only half and single precision are accepted here; 0xFB throws.
    switch(symbol) {
      case 0xF9:
        return _readHalfSizeFloat();
      case 0xFA:
        return Float.intBitsToFloat(readInt32());
      default:
        throw new CborException("Invalid float symbol: " + symbol);
    }
  }

  public final void readFully(final byte[] b, final int off, final int len) throws IOException {
    int n = 0;
    // read may return fewer bytes than asked for, so it loops until len bytes have arrived.
    while (n < len) {
      final int count = inputStream.read(b, off + n, len - n);
      if (count < 0) {
        throw new EOFException();
      }
      n += count;
    }
  }

  int readInt16() {
    // Arguments are big-endian; each byte is masked to avoid sign extension.
    return (readByte()&0xFF)<<8 | (readByte()&0xFF);
  }

  int readInt32() {
    return (readByte()&0xFF)<<24 | (readByte()&0xFF)<<16 | (readByte()&0xFF)<<8 | (readByte()&0xFF);
  }

  long readInt64() {
    // The high word is read first. The low word is sign-extended to long, and the shift pair (<<32
    // then >>>32) clears its upper 32 bits before the OR.
    return ((long)(readInt32()) << 32) |
        ((long)(readInt32()) << 32) >>> 32;
  }

  /**
   * Unlike readByte, returns the byte unsigned, from 0 to 255.
   */
  int readInt8() {
    try {
      int i = inputStream.read();
      if (i < 0) {
        throw new RuntimeException("Unexpected end of file");
      }
      return i;
    } catch (IOException e) {
      throw new RuntimeException("Cannot get next byte", e);
    }
  }

  /**
   * CBOR stores a negative integer as -1 - n. For example, 0x20 gives -1, and 0x38 followed by
   * 0x63 (99) gives -100. Eight-byte arguments throw.
   */
  int readNegativeInt(int symbol) {
    int v;
    switch(getLenSuffix(symbol)) {
      case 0:
        v = symbol&0x1F;
        break;
      case 1:
        v = readInt8();
        break;
      case 2:
        v = readInt16();
        break;
      case 4:
        v = readInt32();
        // A top-bit-set 4-byte argument would exceed int range once negated.
        if (v < 0) {
          throw new RuntimeException("Integer value overflow: " + v);
        }
        break;
      default:
        throw new RuntimeException("Unexpected integer length: " + getLenSuffix(symbol));
    }
    return -v-1;
  }

  long readNegativeLong(int symbol) {
    long v;
    switch(getLenSuffix(symbol)) {
      case 0:
        v = symbol&0x1F;
        break;
      case 1:
        v = readInt8();
        break;
      case 2:
        v = readInt16();
        break;
      case 4:
        int i32 = readInt32();
        // The int looks negative, so it is reread as unsigned. For example, 0xFFFFFFFF gives
        // -4294967295 - 1 = -4294967296.
        if (i32 < 0) {
          return -(i32 & 0xFFFFFFFFL) - 1;
        }
        // Here i32 >= 0, so -i32 - 1 cannot overflow int.
        return -i32 - 1;
      case 8:
        v = readInt64();
        // An argument above Long.MAX_VALUE has no long result.
        if (v < 0) {
          throw new RuntimeException("Long value overflow: " + v);
        }
        break;
      default:
        throw new RuntimeException("Unexpected number length: " + getLenSuffix(symbol));
    }
    return -v-1;
  }

  int readPositiveInt(int symbol) {
    switch(getLenSuffix(symbol)) {
      case 0:
        return symbol&0x1F;
      case 1:
        return readInt8();
      case 2:
        return readInt16();
      case 4:
        int v = readInt32();
        // A 4-byte argument with the top bit set does not fit an int.
        if (v < 0) {
          throw new RuntimeException("Integer value overflow: " + (v & 0xFFFFFFFFL));
        }
        return v;
      default:
        throw new RuntimeException("Unexpected number len: " + getLenSuffix(symbol));
    }
  }

  /**
   * Reads an array or map length; -1 (indefinite length) is passed back for the iterators to end
   * at a break byte.
   */
  int readPositiveLen(int symbol) {
    switch(getLenSuffix(symbol)) {
    case -1:
      return -1;
    case 0:
      return symbol&0x1F;
    case 1:
      return readInt8();
    case 2:
      return readInt16();
    case 4:
      int len = readInt32();
      if (len < 0) {
        throw new CborException("Symbol length overflow: " + len);
      }
      return len;
    default:
      throw new RuntimeException("Unexpected number length: " + getLenSuffix(symbol));
    }
  }

  long readPositiveLong(int symbol) {
    switch(getLenSuffix(symbol)) {
      case 0:
        return symbol&0x1F;
      case 1:
        return readInt8();
      case 2:
        return readInt16();
      case 4:
        // Masked so 4-byte lengths up to 4294967295 stay positive.
        return readInt32() & 0xFFFFFFFFL;
      case 8:
        long i64 = readInt64();
        if (i64 < 0) {
          throw new RuntimeException("Long value overflow: " + i64);
        }
        return i64;
      default:
        throw new RuntimeException("Unexpected number length: " + getLenSuffix(symbol));
    }
  }

  String readString(int symbol) {
    long len = readPositiveLong(symbol);
    if (len < 0) {
      throw new CborException("Invalid string length: " + len);
    }
    // A zero length returns at once without touching the stream.
    if (len == 0) {
      return "";
    }
    if (len > Integer.MAX_VALUE) {
      throw new CborException("String length too big: " + len);
    }
    byte[] bytes = getBytes((int)len);
    return new String(bytes, StandardCharsets.UTF_8);
  }

  /**
   * Returns -1 at end of stream rather than throwing, so callers can detect the end.
   */
  int readSymbol() {
    try {
      return inputStream.read();
    } catch (Exception e) {
      throw new CborException("Cannot read next symbol", e);
    }
  }

  /**
   * Iterates top-level items by reusing one CborValue. Each hasNext advances it, and next returns
   * that same object.
   */
  class ItemItertor implements Iterator<CborValue> {
    CborValue item;

    public ItemItertor(CborValue value) {
      this.item = value;
    }

    @Override
    public boolean hasNext() {
      return item.readNext();
    }

    @Override
    public CborValue next() {
      return item;
    }
  }
}
