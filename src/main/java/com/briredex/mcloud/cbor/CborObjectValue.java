/*
 * A value that writes itself to CBOR and returns the output.
 */
package com.briredex.mcloud.cbor;

public interface CborObjectValue {
  CborOutput appendTo(CborOutput cbout);
}
