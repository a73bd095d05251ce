/*
 * ECB engine for 64-bit ciphers. newCipher returns EcbLongCipher instances, and absorb accepts
 * only a null IV, returning this engine unchanged.
 */
package crypto;

class EcbLongEngine extends LongBlockCipher.LongEngine {
  final LongBlockCipher source;

  EcbLongEngine(LongBlockCipher outer, LongBlockCipher source) {
    outer.super();
    this.source = source;
  }

  @Override
  public LongBlockCipher newCipher() {
    return new EcbLongCipher(this);
  }

  @Override
  public ExtendableDigest absorb(byte[] iv) {
    if (iv == null) {
      return this;
    }
    throw new UnsupportedOperationException();
  }
}
