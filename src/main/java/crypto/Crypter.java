package crypto;

/**
 * Encrypts and decrypts byte arrays.
 */
public interface Crypter {
  byte[] encrypt(byte[] in);

  byte[] decrypt(byte[] in);
}
