/*
 * Wraps a CBOR map positioned on a stream. It checks that the first item is a map, reads its entry
 * count (or -1 for indefinite length), and binds one CborPair to the shared cursor.
 */
package com.briredex.mcloud.cbor;

import java.util.Iterator;

public class CborObject implements Iterable<CborPair> {
  int objectLen;
  CborValue item;
  CborPair pair;

  public CborObject(CborValue item) {
    initObject(item);
  }

  public CborObject(byte[] bytes) {
    item = new CborValue(new CborInput(bytes));
    // An empty input has no initial item to read.
    if (!item.readNext()) {
      throw new CborException("Cannot read initial item");
    }
    initObject(item);
  }

  public CborObject(CborInput input) {
    item = new CborValue(input);
    if (!item.readNext()) {
      throw new CborException("Cannot read initial item");
    }
    initObject(item);
  }

  private void initObject(CborValue item) {
    this.item = item;
    if (item.majorType != MajorType.MAP) {
      throw new CborException("Not an Map symbol: " + item.symbol);
    }
    this.objectLen = item.input.readPositiveLen(item.symbol);
    this.pair = new CborPair(item);
  }

  @Override
  public Iterator<CborPair> iterator() {
    // A new iterator restarts the count but not the stream, so iterating twice continues from
    // wherever the data now stands.
    return new CborMapIterator(this, objectLen);
  }

  public CborMapIterator mapIterator() {
    return new CborMapIterator(this, objectLen);
  }
}
