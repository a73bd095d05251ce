/*
 * Builds a two-level key scheme on top of a subclass's master-key cipher. Each client alias gets a
 * random 16-byte key, which is wrapped by the subclass's encrypt(byte[]) and stored under
 * getPrefix() + alias. decryptWithAlias loads that entry and unwraps it with the subclass's
 * decrypt(EncryptedData). encrypt(alias, value) gets or creates the client key, encrypts with a
 * random 16-byte nonce, and packs nonce, alias and ciphertext as an EncryptedPayload.
 * decrypt(byte[]) reads the alias back from that payload to find the same key, and temporary key
 * material is wiped in finally blocks.
 */
package app.auth.config;

import java.nio.charset.Charset;
import java.security.KeyStore;

import crypto.BlockCipher;
import crypto.EntropyInputStream;
import crypto.CryptoUtils;
import crypto.KeyedCipher;
import crypto.SecureWipe;
import errors.KeyMissingException;
import com.briredex.authentication.sdk.facade.HLog;

public abstract class KeyStoreCipherBase implements CipherApi {
    protected static final String storageTag = "STORAGE";
    private static final Charset utf8 = Charset.forName("UTF-8");
    /**
     * Separates the cipher prefix from the client alias, as in the storage key "aes|client1" for
     * the AES subclass. Subclasses split on it to recover the parts.
     */
    protected static final String separator = "|";
    final static String providerName = "AndroidKeyStore";

    private final StorageApi storage;
    protected final EntropyInputStream random;

    KeyStoreCipherBase(EntropyInputStream random, StorageApi storage) {
        this.storage = storage;
        this.random = random;
    }

    private void saveKey(String alias, byte[] data) {
        storage.putBytes(prefixAlias(alias), data);
    }

    private String prefixAlias(String alias) {
        return getPrefix() + alias;
    }

    private EncryptedData loadKey(String alias) {
        byte keyData[] = new byte[0];
        try {
            keyData = storage.getBytes(prefixAlias(alias));
            // A missing entry is an error here. getOrGenerate checks containsKey first, so on that
            // path a missing key is created instead.
            if (keyData == null) {
                HLog.d(storageTag, "Key for alias: ", alias, " is not found, aborting");
                throw new KeyMissingException();
            }

            return new EncryptedData(keyData);
        } finally {
            // Runs after parsing, so the raw stored bytes are wiped on both success and failure.
            SecureWipe.wipe(keyData);
        }
    }

    @Override
    public byte[] decryptWithAlias(String alias) {
        // A placeholder, so the finally block can call wipe even when loadKey throws.
        EncryptedData data = new EncryptedData();
        try {
            data = loadKey(alias);
            return decrypt(data);
        } finally {
            data.wipe();
        }
    }

    @Override
    public byte[] encrypt(String alias, byte[] value) {
        byte iv[] = new byte[0];
        byte masterKey[] = new byte[0];
        byte aliasBytes[] = new byte[0];
        byte encoded[] = new byte[0];
        try {
            iv = random.readBytes(16);
            masterKey = getOrGenerate(alias);
            BlockCipher cipher = new KeyedCipher(masterKey);

            aliasBytes = toBytes(alias);
            encoded = CryptoUtils.encrypt(cipher.gcmWithNonce(iv, aliasBytes), value);
            return EncryptedPayload.pack(iv, aliasBytes, encoded);
        } catch (Exception e) {
            HLog.d(storageTag, " encoding: ", e);
            throw e;
        } finally {
            SecureWipe.wipe(masterKey);
            SecureWipe.wipe(iv);
            SecureWipe.wipe(aliasBytes);
            SecureWipe.wipe(encoded);
        }
    }

    public byte[] generateAndStore(String alias) {
        // The raw key is returned to the caller, which must wipe it (encrypt does so in its
        // finally block). Only the wrapped form is persisted.
        byte[] value = random.readBytes(16);
        byte encrypted[] = new byte[0];
        try {
            encrypted = encrypt(value);
            saveKey(alias, encrypted);
        } finally {
            SecureWipe.wipe(encrypted);
        }
        return value;
    }

    @Override
    public byte[] decrypt(byte[] encrypted) {
        EncryptedPayload data = new EncryptedPayload(encrypted);
        // The alias stored inside the payload, not any caller input, selects which client key is
        // unwrapped.
        byte[] keyAlias=data.getKeyAlias();
        byte masterKey[] = new byte[0];
        String keyId = bytesToString(keyAlias);

        try {
            masterKey = decryptWithAlias(keyId);
            BlockCipher cipher = new KeyedCipher(masterKey);

            return CryptoUtils.decrypt(
                    cipher.gcmWithNonce(data.getIv(), data.getKeyAlias()), data.getCiphertext());
        } catch (Exception e) {
            HLog.d(storageTag, " decoding: ", e);
            throw e;
        } finally {
            SecureWipe.wipe(masterKey);
            SecureWipe.wipe(keyAlias);
            data.wipe();
        }
    }

    protected String bytesToString(byte[] keyAlias) {
        return new String(keyAlias, utf8);
    }

    protected KeyStore getKeyStore() {
        return KeyStoreHolder.keyStore;
    }

    /**
     * Example: for alias "client1" under the AES subclass, an existing "aes|client1" entry is
     * unwrapped. Otherwise a new key is generated, wrapped and saved under that name.
     */
    public byte[] getOrGenerate(String alias) {
        if (storage.containsKey(prefixAlias(alias))) {
            return decryptWithAlias(alias);
        }

        return generateAndStore(alias);
    }

    protected byte[] toBytes(String s) {
        return s.getBytes(utf8);
    }
}
