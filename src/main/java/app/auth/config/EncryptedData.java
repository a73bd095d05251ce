/*
 * Parses and builds the wrapped-key layout: one version byte (pack writes 1), a two-byte IV
 * length, the IV, a two-byte alias length, the alias, then the ciphertext up to the end.
 * AesGcmKeyStoreCipher writes with pack and reads the parts back through the getters. wipe zeroes
 * and drops all three parts, so any later getter throws. Example: a 12-byte IV, the 11-byte alias
 * "aes|aes-lmk" and 32 bytes of ciphertext pack into 1+2+12+2+11+32 = 60 bytes.
 */
package app.auth.config;

import crypto.GrowableBuffer;
import crypto.GrowableBuffer.FixedBuffer;
import crypto.SecureWipe;
import errors.KeyHolderException;
import errors.PayloadFormatException;

class EncryptedData {
    private byte[] iv;
    private byte[] keyAlias;
    private byte[] ciphertext;

    /**
     * An empty holder that wipe accepts, so a caller can create one before a parse that may throw.
     */
    EncryptedData() {
        iv = null;
        keyAlias = null;
        ciphertext = null;
    }

    EncryptedData(byte[] data) {
        GrowableBuffer buffer = new FixedBuffer(data);
        int version = buffer.readUnsignedByte();
        if (version <= 0) {
            throw new PayloadFormatException("Version is not valid: " + version);
        }

        int ivLength = buffer.readShort();
        // A length equal to the remaining count is also rejected, so at least one byte must follow
        // the IV.
        if (ivLength <= 0 || ivLength >= buffer.remaining()) {
            throw new PayloadFormatException("IV length is incorrect: " + ivLength);
        }

        iv = buffer.read(ivLength);
        int keyAliasLength = buffer.readShort();

        // The same bound applies here, so the ciphertext read next always has at least one byte.
        if (keyAliasLength <= 0 || keyAliasLength >= buffer.remaining()) {
            throw new PayloadFormatException("Key alias length is incorrect: " + keyAliasLength);
        }

        keyAlias = buffer.read(keyAliasLength);
        ciphertext = buffer.readRemaining();
    }

    static byte[] pack(byte[] iv, byte[] keyAlias, byte[] ciphertext) {
        FixedBuffer fixedBuffer = new FixedBuffer(1 + 2 + iv.length + 2 + keyAlias.length + ciphertext.length);
        fixedBuffer.writeByte(1);
        fixedBuffer.writeShort(iv.length);
        fixedBuffer.writeAll(iv);
        fixedBuffer.writeShort(keyAlias.length);
        fixedBuffer.writeAll(keyAlias);
        fixedBuffer.writeAll(ciphertext);
        return fixedBuffer.buffer;
    }

    void wipe() {
        if (iv != null) {
            SecureWipe.wipe(iv);
        }

        // Each field is nulled after wiping, so later getter calls fail instead of returning
        // zeroed bytes.
        iv = null;

        if (keyAlias != null) {
            SecureWipe.wipe(keyAlias);
        }

        keyAlias = null;

        if (ciphertext != null) {
            SecureWipe.wipe(ciphertext);
        }

        ciphertext = null;
    }

    byte[] getCiphertext() {
        if (ciphertext == null) {
            throw new KeyHolderException("KeyHolder is not initialized properly");
        }

        return ciphertext;
    }

    byte[] getIv() {
        if (ciphertext == null) {
            throw new KeyHolderException("KeyHolder is not initialized properly");
        }

        return iv;
    }

    byte[] getKeyAlias() {
        if (keyAlias == null) {
            throw new KeyHolderException("KeyHolder is not initialized properly");
        }

        return keyAlias;
    }
}
