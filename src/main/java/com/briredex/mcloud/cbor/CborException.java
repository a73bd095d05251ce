/*
 * Unchecked error raised for malformed or truncated CBOR input; the constructors only pass their
 * arguments to RuntimeException.
 */
package com.briredex.mcloud.cbor;

public class CborException extends RuntimeException {
  public CborException() {
  }
  public CborException(String s) {
    super(s);
  }
  public CborException(String s, Throwable throwable) {
    super(s, throwable);
  }
  public CborException(String s, Throwable throwable, boolean b, boolean b1) {
    super(s, throwable, b, b1);
  }
  public CborException(Throwable throwable) {
    super(throwable);
  }
}
