/*
 * XORs each word with the cipher's decryptBlock of a counter register that starts at the IV and
 * steps by one, so both directions match.
 */
package crypto;

class CfbLongCipher extends LongBlockCipher {
  final CfbLongEngine engine;
  long register;

  CfbLongCipher(CfbLongEngine engine) {
    this.engine = engine;
    this.register = engine.iv;
  }

  @Override
  public long encryptBlock(long in) {
    return decryptBlock(in);
  }

  @Override
  public long decryptBlock(long in) {
    return in ^ engine.cipher.decryptBlock(register++);
  }

  @Override
  public void close() {
    register = 0;
  }
}
