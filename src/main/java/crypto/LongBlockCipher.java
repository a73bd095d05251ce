/*
 * Wraps a 64-bit word cipher in ECB, CBC or counter-style cfb engines. Each engine is an
 * ExtendableDigest that hands whole messages to CryptoUtils, and newCipher gives each stream its
 * own chaining state. Every engine calls back into the cipher that made it, so closing any engine
 * closes that cipher.
 */
package crypto;

/**
 * A block cipher working on 64-bit words of data.
 */
public abstract class LongBlockCipher implements CloseableResource {
  public abstract long encryptBlock(long in);

  public abstract long decryptBlock(long in);

  /* ---------------------------------------------------------------- */
  // Predefined streaming modes

  public LongEngine forMode(int mode) {
    // Uses the same high-nibble codes as BlockCipher.forMode, but 48 is not offered here and
    // throws.
    return switch (mode & 0xf0) {
      case 0 -> ecb();
      case 16 -> cbc();
      case 32 -> cfb();
      default -> throw new IllegalArgumentException();
    };
  }

  public final LongEngine ecb() {
    return new EcbLongEngine(this, this);
  }

  public final LongEngine cbc() {
    return cbcWithIv(0);
  }

  public final LongEngine cbcWithBytes(byte[] iv) {
    long ivLong;
    // A null IV means zero; otherwise the IV must be exactly 8 bytes, read as one long.
    if (iv == null) {
      ivLong = 0;
    } else {
      if (iv.length != 8) {
        throw new IllegalLengthException();
      }
      ivLong = ByteUtils.readLong(iv, 0);
    }
    return cbcWithIv(ivLong);
  }

  public final LongEngine cbcWithIv(long iv) {
    return new CbcLongEngine(this, iv, this);
  }

  public final LongEngine cfb() {
    return cfbWithIv(0L);
  }

  public final LongEngine cfbWithBytes(byte[] iv) {
    if (iv == null) {
      return cfbWithIv(0L);
    }
    if (iv.length != 8) {
      throw new IllegalLengthException();
    }
    return cfbWithIv(ByteUtils.readLong(iv, 0));
  }

  public final LongEngine cfbWithIv(long iv) {
    return new CfbLongEngine(this, iv, this);
  }

  public abstract class LongEngine implements ExtendableDigest {

    LongEngine() {
    }

    public abstract LongBlockCipher newCipher();

    @Override
    public void close() {
      LongBlockCipher.this.close();
    }

    @Override
    public byte[] digestWith(byte[] in) {
      // digestWith decrypts and output encrypts, both through CryptoUtils.
      return CryptoUtils.decrypt(this, in);
    }

    @Override
    public byte[] output(byte[] in) {
      return CryptoUtils.encrypt(this, in);
    }
  }
}
