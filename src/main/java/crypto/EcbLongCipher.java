/*
 * Keeps no state: each 64-bit word is encrypted or decrypted on its own by the engine's cipher, so
 * close has nothing to clear.
 */
package crypto;

class EcbLongCipher extends LongBlockCipher {
  final EcbLongEngine engine;

  EcbLongCipher(EcbLongEngine engine) {
    this.engine = engine;
  }

  @Override
  public long encryptBlock(long in) {
    return engine.source.encryptBlock(in);
  }

  @Override
  public long decryptBlock(long in) {
    return engine.source.decryptBlock(in);
  }

  @Override
  public void close() {
  }
}
