/*
 * Chains 64-bit blocks for one stream: chain starts at the engine's IV and each call replaces it,
 * so calls must follow stream order on a fresh instance.
 */
package crypto;

class CbcLongCipher extends LongBlockCipher {
  final CbcLongEngine engine;
  long chain;

  CbcLongCipher(CbcLongEngine engine) {
    this.engine = engine;
    this.chain = engine.iv;
  }

  @Override
  public long encryptBlock(long in) {
    var out = engine.cipher.encryptBlock(in) ^ chain;
    chain = in;
    return out;
  }

  @Override
  public long decryptBlock(long in) {
    var si = in ^ chain;
    chain = engine.cipher.decryptBlock(si);
    return chain;
  }

  @Override
  public void close() {
    chain = 0;
  }
}
