/*
 * Holds the IV for CfbLongCipher streams. newCipher starts each stream at that IV, and absorb
 * accepts null or 8 bytes through cfbWithBytes.
 */
package crypto;

class CfbLongEngine extends LongBlockCipher.LongEngine {
  final LongBlockCipher outer;
  final long iv;
  final LongBlockCipher cipher;

  CfbLongEngine(LongBlockCipher outer, long iv, LongBlockCipher cipher) {
    outer.super();
    this.outer = outer;
    this.iv = iv;
    this.cipher = cipher;
  }

  @Override
  public LongBlockCipher newCipher() {
    return new CfbLongCipher(this);
  }

  @Override
  public ExtendableDigest absorb(byte[] iv) {
    return outer.cfbWithBytes(iv);
  }
}
