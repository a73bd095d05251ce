/*
 * Holds CBC settings for a LongBlockCipher. newCipher gives each stream a fresh CbcLongCipher
 * starting from iv, and absorb builds an engine from an 8-byte IV.
 */
package crypto;

class CbcLongEngine extends LongBlockCipher.LongEngine {
  final LongBlockCipher outer;
  final long iv;
  final LongBlockCipher cipher;

  CbcLongEngine(LongBlockCipher outer, long iv, LongBlockCipher cipher) {
    outer.super();
    this.outer = outer;
    this.iv = iv;
    this.cipher = cipher;
  }

  @Override
  public LongBlockCipher newCipher() {
    return new CbcLongCipher(this);
  }

  @Override
  public ExtendableDigest absorb(byte[] iv) {
    return outer.cbcWithBytes(iv);
  }
}
