/*
 * Operations shared by the key-wrapping ciphers: wrapping and unwrapping raw bytes, and encrypting
 * or decrypting data under per-client keys named by alias.
 */
package app.auth.config;

interface CipherApi {
    String getPrefix();

    byte[] decryptWithAlias(String clientId);

    byte[] encrypt(String clientId, byte[] value);

    byte[] decrypt(EncryptedData data);

    byte[] encrypt(byte[] value);

    void clear();

    byte[] decrypt(byte[] encrypted);
}
