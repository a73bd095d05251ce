/*
 * Same byte layout as EncryptedData, used by KeyStoreCipherBase for data encrypted under
 * per-client keys: a version byte, a two-byte IV length, the IV, a two-byte alias length, the
 * alias, then the ciphertext. Fields are filled only by the parsing constructor, while pack builds
 * raw bytes directly. Each length is reported separately as too short (zero or negative) or too
 * big.
 */
package app.auth.config;

import crypto.GrowableBuffer;
import crypto.GrowableBuffer.FixedBuffer;
import crypto.SecureWipe;
import errors.KeyHolderException;
import errors.PayloadFormatException;

class EncryptedPayload {
    private byte[] iv;
    private byte[] keyAlias;
    private byte[] ciphertext;

    EncryptedPayload(byte[] data) {
        GrowableBuffer b = new FixedBuffer(data);
        int version = b.readUnsignedByte();
        if (version <= 0) {
            throw new PayloadFormatException("Version is not valid: " + version);
        }

        int ivLength = b.readShort();
        if (ivLength <= 0) {
            throw new PayloadFormatException("IV length is too short: " + ivLength);
        }

        // A length equal to the remaining count is rejected too, so at least one byte always
        // follows the IV.
        if (ivLength >= b.remaining()) {
            throw new PayloadFormatException("IV length is too big: " + ivLength);
        }

        iv = b.read(ivLength);
        int alias = b.readShort();

        if (alias <= 0) {
            throw new PayloadFormatException("Key alias length is too short: " + alias);
        }

        // The same bound applies, so the ciphertext read next is never empty.
        if (alias >= b.remaining()) {
            throw new PayloadFormatException("Key alias length is too big: " + alias);
        }

        keyAlias = b.read(alias);
        ciphertext = b.readRemaining();
    }

    /**
     * Example: a 16-byte nonce, the 7-byte alias "client1" and 20 bytes of ciphertext give
     * 1+2+16+2+7+20 = 48 bytes.
     */
    static byte[] pack(byte[] iv, byte[] keyAlias, byte[] ciphertext) {
        FixedBuffer data = new FixedBuffer(1 + 2 + iv.length + 2 + keyAlias.length + ciphertext.length);
        data.writeByte(1);
        data.writeShort(iv.length);
        data.writeAll(iv);
        data.writeShort(keyAlias.length);
        data.writeAll(keyAlias);
        data.writeAll(ciphertext);
        return data.buffer;
    }

    /**
     * Nulling after wiping makes every getter throw KeyHolderException afterwards, rather than
     * hand out zeroed arrays.
     */
    void wipe() {
        if (iv != null) {
            SecureWipe.wipe(iv);
        }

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
            throw new KeyHolderException("Not initialized");
        }

        return ciphertext;
    }

    byte[] getIv() {
        if (iv == null) {
            throw new KeyHolderException("Not initialized");
        }

        return iv;
    }

    byte[] getKeyAlias() {
        if (keyAlias == null) {
            throw new KeyHolderException("Not initialized");
        }

        return keyAlias;
    }
}
