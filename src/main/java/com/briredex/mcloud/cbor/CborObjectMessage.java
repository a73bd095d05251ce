/*
 * A message type that can be filled from a decoded CBOR map.
 */
package com.briredex.mcloud.cbor;

public interface CborObjectMessage extends CborObjectValue {
  void mergeFrom(CborObject cbor);
}
