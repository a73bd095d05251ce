/*
 * Walks the entries of one CBOR map through the owning CborObject's shared item cursor and pair.
 */
package com.briredex.mcloud.cbor;

import java.util.Iterator;

public class CborMapIterator implements Iterator<CborPair> {
  final private CborObject cborObject;
  int mapLength;

  public CborMapIterator(CborObject cborObject, int mapLength) {
    this.cborObject = cborObject;
    this.mapLength = mapLength;
  }

  public int getLength() {
    return mapLength;
  }

  /**
   * Each call performs one readNext on the shared item and counts down one entry. A length of -1
   * runs until the break byte 0xFF.
   */
  @Override public boolean hasNext() {
    if (mapLength == 0) {
      return false;
    }

    if (!cborObject.item.readNext()) {
      throw new CborException("Unexpected end of data, map length: "+mapLength);
    }

    if (mapLength == -1) {
      return cborObject.item.symbol != 0xFF;
    }

    mapLength--;
    return true;
  }

  @Override public CborPair next() {
    // Always returns the same pair object; its contents change as the cursor moves.
    return cborObject.pair;
  }
}
