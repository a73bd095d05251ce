/*
 * Encrypts and decrypts byte arrays with an AES key kept in the Android keystore, in GCM mode,
 * with a fresh 12-byte IV for each call. encrypt gets or creates the keystore key under a fixed
 * alias. It then packs the IV, the tag "aes|aes-lmk" and the ciphertext with EncryptedData.pack.
 * decrypt reads that tag back, checks that its first segment is "aes", and looks up the key named
 * by the second segment. KeyStoreCipherBase stores per-client keys wrapped by these two methods,
 * under the prefix that getPrefix returns.
 */
package app.auth.config;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Calendar;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

import crypto.EntropyInputStream;
import crypto.SecureWipe;
import com.briredex.authentication.sdk.facade.HLog;

final class AesGcmKeyStoreCipher extends KeyStoreCipherBase {

    private static final String transformation = "AES/GCM/NoPadding";

    /**
     * Also passed as the first argument of GCMParameterSpec, which is the authentication tag
     * length in bits, so every tag is 128 bits long.
     */
    private static final int keySize = 128;
    private static final int ivLength = 12;

    private static final String masterKeyAlias = "aes-lmk";
    private static final String aesAlgorithm = "aes";
    /**
     * Evaluates to "aes|". It starts every alias tag that encrypt writes and every storage key the
     * base class builds for this cipher.
     */
    private static final String keyAliasPrefix = aesAlgorithm + separator;

    AesGcmKeyStoreCipher(EntropyInputStream random, StorageApi storage) {
        super(random, storage);
    }

    private Key createMasterKey(String alias) {
        Calendar end = Calendar.getInstance();
        // The generated key stops being valid five years after the moment it is created.
        end.add(Calendar.YEAR, 5);

        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(alias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(false)
                .setKeyValidityEnd(end.getTime()).build();

        try {
            KeyGenerator keyGen = KeyGenerator
                    .getInstance(KeyProperties.KEY_ALGORITHM_AES, providerName);
            keyGen.init(spec);
            return keyGen.generateKey();
        } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
            HLog.d(KeyStoreCipherBase.storageTag, " creating master cipherText pair: ", e);
            throw new errors.KeyGenerationException(e);
        }
    }

    private Key getMasterKey(String name) {
        HLog.d(storageTag, "Get master key: ", name);
        KeyStore keyStore = getKeyStore();
        try {
            // Keys are looked up on demand: the first call for an alias creates the key, and later
            // calls reuse it.
            if (keyStore.containsAlias(name)) {
                return keyStore.getKey(name, null);
            } else {
                return createMasterKey(name);
            }
        } catch (errors.KeyGenerationException e) {
            throw e;
        } catch (Exception e) {
            HLog.d(storageTag, "Decoding key got exception: ", e);
            throw new errors.KeyDecodeException(e);
        }
    }

    @Override
    public String getPrefix() {
        return keyAliasPrefix;
    }

    @Override
    public byte[] decrypt(EncryptedData encrypted) {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(transformation);
            String fullName = bytesToString(encrypted.getKeyAlias());
            // Quoted because a bare "|" is regex alternation and would split between every
            // character. Example: "aes|aes-lmk" becomes ["aes", "aes-lmk"], and any segment after
            // the second is ignored.
            String[] expected = fullName.split(Pattern.quote(separator));
            if (expected.length < 2 ||
                    !expected[0].equals(aesAlgorithm)) {
                // Thrown inside the try, so the generic catch below turns it into a
                // CipherException.
                throw new RuntimeException("Key is encrypted with different master key: " + expected[0]);
            }

            cipher.init(Cipher.DECRYPT_MODE, getMasterKey(expected[1]),
                    new GCMParameterSpec(keySize, encrypted.getIv()));
            return cipher.doFinal(encrypted.getCiphertext());
        } catch (errors.StorageUnusableException e) {
            throw e;
        } catch (Exception e) {
            HLog.d(storageTag, "Decoding key got exception: ", e);
            throw new errors.CipherException(e);
        }
    }

    @Override
    public byte[] encrypt(byte[] data) {
        // These start as empty arrays so the finally block can wipe them even when an earlier step
        // throws.
        byte iv[] = new byte[0];
        byte aliasBytes[] = new byte[0];
        byte encoded[] = new byte[0];
        try {
            iv = random.readBytes(ivLength);
            Cipher cipher = Cipher.getInstance(transformation);
            String currentKeyName = masterKeyAlias;
            cipher.init(Cipher.ENCRYPT_MODE, getMasterKey(currentKeyName),
                    new GCMParameterSpec(keySize, iv));

            aliasBytes = toBytes(keyAliasPrefix + currentKeyName);
            encoded = cipher.doFinal(data);
            return EncryptedData.pack(iv, aliasBytes, encoded);
        } catch (errors.KeyGenerationException e) {
            throw e;
        } catch (Exception e) {
            HLog.d(storageTag, "Encoding key got exception: ", e);
            throw new errors.CipherException(e);
        } finally {
            SecureWipe.wipe(iv);
            SecureWipe.wipe(aliasBytes);
            SecureWipe.wipe(encoded);
        }
    }

    /**
     * Nothing is released here, yet KeystoreCipherManager still calls this after every encrypt and
     * decrypt.
     */
    @Override
    public void clear() {
        //not implemented
    }
}
