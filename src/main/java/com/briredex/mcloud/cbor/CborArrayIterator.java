/*
 * Walks the elements of one CBOR array over a single shared CborValue cursor.
 */
package com.briredex.mcloud.cbor;

import java.util.Iterator;

public class CborArrayIterator implements Iterator<CborValue> {
  final private CborValue cborValue;
  int arrayLength;

  public CborArrayIterator(CborValue cborValue, int arrayLength) {
    this.cborValue = cborValue;
    this.arrayLength = arrayLength;
  }

  public int getLength() {
    return arrayLength;
  }

  /**
   * Each call reads one item, so call it exactly once before each next. A length of -1 means
   * indefinite length, which ends at the break byte 0xFF.
   */
  @Override public boolean hasNext() {
    if (arrayLength == 0) {
      return false;
    }
    if (!cborValue.readNext()) {
      throw new CborException("Unexpected end of data, array length: "+arrayLength);
    }
    if (arrayLength == -1) {
      return cborValue.symbol != 0xFF;
    }
    arrayLength--;
    return true;
  }

  @Override public CborValue next() {
    // Returns the same cursor every time, positioned on the item read by hasNext.
    return cborValue;
  }
}
