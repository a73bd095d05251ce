/*
 * Growable byte buffer with separate read and write positions: the bytes in data from readPos up
 * to writePos are the unread content, and appends go at writePos. The fields are public, so
 * callers such as the HTTP reader write into data directly and then advance writePos themselves.
 * ensureCapacity makes room by growing or compacting the array, and either way moves the unread
 * bytes to offset 0.
 */
package http;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import org.bouncycastle.util.Arrays;

public final class ByteBuffer2 {

  public byte[] data;
  public int readPos;
  public int writePos;

  private static int clamp(int val, int min, int max) {
    return Math.max(min, Math.min(max, val));
  }

  public ByteBuffer2() {
    data = new byte[256];
    readPos = writePos = 0;
  }

  public String decode(Charset charset) {
    if (data == null) return readPos + ":" + writePos;
    // Positions are clamped into the array, so an out-of-range readPos or writePos gives a shorter
    // string instead of an exception; end is never below start.
    int start = clamp(readPos, 0, data.length);
    int end = clamp(writePos, start, data.length);
    if (charset == null) charset = StandardCharsets.UTF_8;
    return new String(data, start, end - start, charset);
  }

  public void clear() {
    writePos = readPos = 0;
  }

  public void appendInt(int val) {
    appendString(String.valueOf(val));
  }

  public void appendString(String str) {
    ensureCapacity(str.length());
    int l = str.length();
    // Each char is cast to a byte, so only its low 8 bits are stored and multi-byte text is not
    // UTF-8 encoded here.
    for (int i = 0; i < l; i++) data[writePos++] = (byte) str.charAt(i);
  }

  public void appendBytes(byte[] bytes) {
    if (bytes == null || bytes.length == 0) return;
    int l = bytes.length;
    ensureCapacity(l);
    System.arraycopy(bytes, 0, this.data, writePos, l);
    writePos += l;
  }

  // returns the next line without its line ending, or null if no complete line is buffered
  public String readLine() {
    for (int i = readPos; i < writePos; i++) {
      char c = (char) data[i];
      if (c == '\n') {
        int len = i - readPos;
        // A lone '\n' also ends a line, and a '\r' just before it is dropped from the result.
        // Example: the bytes "ab\r\n" give "ab", and readPos moves past the '\n'.
        if (i > readPos && data[i - 1] == '\r') len--;
        String line = new String(data, readPos, len, StandardCharsets.US_ASCII);
        readPos = i + 1;
        return line;
      }
    }
    return null;
  }

  // moves the readable bytes so that they start at newReadPos
  public void relocate(int newReadPos) {
    final int dataLen = writePos - readPos;
    final int dataOff = readPos;
    if (newReadPos == dataOff || data == null) return;
    // System.arraycopy copes with overlapping ranges, so the bytes may move up or down within the
    // same array.
    if (dataLen > 0) System.arraycopy(this.data, dataOff, this.data, newReadPos, dataLen);
    readPos = newReadPos;
    writePos = readPos + dataLen;
  }

  public void swapData(byte[] newData) {
    // Copies the unread bytes to the front of newData, which must hold at least readableBytes()
    // bytes.
    System.arraycopy(this.data, readPos, newData, 0, writePos - readPos);
    writePos -= readPos;
    readPos = 0;
    this.data = newData;
  }

  public void compact() {
    swapData(data);
  }

  public void ensureCapacity(int len) {
    // Example: 256-byte array, readPos 200, writePos 250, len 100 gives required 150. 200+150
    // exceeds 256 but 150 fits, so compact moves the 50 unread bytes to offset 0. With len 300,
    // required is 350 and the array doubles to 512.
    final int required = readableBytes() + len;
    int length = data.length;
    if (readPos + required <= length) return;
    if (required > length) {
      do {
        length <<= 1;
      } while (length < required);
      swapData(new byte[length]);
    } else compact();
  }

  public int spaceLeft() {
    return data.length - writePos;
  }

  public int readableBytes() {
    return writePos - readPos;
  }

  public byte[] toByteArray() {
    if (data == null) return null;
    int start = clamp(readPos, 0, data.length);
    int end = clamp(writePos, start, data.length);
    return Arrays.copyOfRange(data, start, end);
  }

  @Override
  public String toString() {
    return decode(null);
  }
}
