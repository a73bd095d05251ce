/*
 * Protects small byte arrays with an RSA key pair kept in a key store under a fixed alias. encrypt
 * looks up or creates that pair, encrypts with its public key, and packs a per-instance iv, the
 * tagged alias and the ciphertext through EncryptedData.pack. decrypt reads the alias back, checks
 * its tag, loads the named pair and decrypts with the private key. All key-store access goes
 * through getMasterKey, which falls back to createMasterKey when the alias is absent.
 */
package app.auth.config;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

import errors.CipherException;
import errors.KeyDecodeException;
import errors.KeyGenerationException;
import errors.UnknownKeyException;
import com.briredex.authentication.sdk.facade.HLog;
import crypto.EntropyInputStream;
import crypto.SecureWipe;

final class RsaKeyWrapper extends KeyStoreCipherBase {

    /**
     * Read once from random when the instance is built, so every encrypt call on this instance
     * packs the same 12 bytes; the RSA cipher itself is initialised without it.
     */
    private final byte iv[] = random.readBytes(12);
    private final Context context;
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String KEY_ALGORITHM = "RSA";
    private static final String MASTER_KEY_ALIAS = "rsa-lmk";
    private static final String KEY_TYPE_PREFIX = KEY_ALGORITHM.toLowerCase(Locale.US);
    /**
     * The tag written before the master alias, "rsa" followed by separator; decrypt splits on
     * separator and expects "rsa" as the first part.
     */
    private static final String KEY_TYPE = KEY_TYPE_PREFIX + separator;
    private static final String PROVIDER_OPEN_SSL = "AndroidOpenSSL";
    private static final String PROVIDER_KEYSTORE = "AndroidKeyStoreBCWorkaround";

    RsaKeyWrapper(EntropyInputStream random, StorageApi storage, Context context) {
        super(random, storage);
        this.context = context;
    }

    protected String getProvider() {
        String providerName;
        // Below API level 23 (M) the ciphers come from AndroidOpenSSL, from 23 on from
        // AndroidKeyStoreBCWorkaround.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            providerName = PROVIDER_OPEN_SSL;
            HLog.d(storageTag, "Use provider: ", providerName);
        } else {
            providerName = PROVIDER_KEYSTORE;
            HLog.d(storageTag, "Use provider: ", providerName);
        }
        return providerName;
    }

    private KeyPair createMasterKey(String alias) throws KeyGenerationException {
        // Validity runs from now until five years from now; the serial number works out to
        // BigInteger.TEN plus ONE, i.e. 11.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, 5);
        Date date = calendar.getTime();

        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setKeySize(2048)
                .setSubject(new X500Principal("CN=" + alias))
                .setSerialNumber(BigInteger.TEN.add(BigInteger.ONE))
                .setEndDate(date)
                .setStartDate(Calendar.getInstance(Locale.getDefault()).getTime())
                .build();

        try {
            // Looked up by the inherited providerName field rather than getProvider(), so the
            // provider for generation and the provider for the Cipher calls in encrypt and decrypt
            // are chosen separately.
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(KEY_ALGORITHM, providerName);
            kpg.initialize(spec);
            return kpg.generateKeyPair();
        } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
            HLog.d(storageTag, " creating master cipherText pair: ", e);
            throw new KeyGenerationException(e);
        }
    }

    /**
     * Returns the pair stored under alias, or generates a new one when the store has no such
     * entry; a stored private key is read with a null password and its public half comes from the
     * alias's certificate.
     */
    private KeyPair getMasterKey(String alias) {
        HLog.d(storageTag, "Get master key: ", alias);
        KeyStore keyStores = getKeyStore();

        try {
            if (keyStores.containsAlias(alias)) {
                HLog.d(storageTag, "Using already existing key");

                //noinspection ConstantConditions
                PrivateKey privateKey = (PrivateKey) keyStores.getKey(alias, null);
                java.security.cert.Certificate certificate = keyStores.getCertificate(alias);
                PublicKey publicKey = certificate.getPublicKey();

                return new KeyPair(publicKey, privateKey);
            }
            HLog.d(storageTag, "Creating new key");
            return createMasterKey(alias);
        } catch (KeyGenerationException e) {
            throw e;
        } catch (Exception e) {
            HLog.d(storageTag, "Decoding key got exception: ", e);
            throw new KeyDecodeException(e);
        }
    }

    @Override
    public String getPrefix() {
        return KEY_TYPE;
    }

    @Override
    public void clear() {

    }

    @Override
    public byte[] decrypt(EncryptedData keyHolder) {
        HLog.d(storageTag, "Decoding key from keyHolder");
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION, getProvider());

            // Example: an alias written by encrypt reads as "rsa", separator, "rsa-lmk" and splits
            // into {"rsa", "rsa-lmk"}; Pattern.quote makes split match separator literally rather
            // than as a regex.
            String[] parts = bytesToString(keyHolder.getKeyAlias()).split(Pattern.quote(separator));
            if (parts.length < 2 || !parts[0].equals(KEY_TYPE_PREFIX)) {
                HLog.d(storageTag, "Key is encrypted with different master key: ", parts[0]);
                // Thrown inside the try, so unless it is a KeyGenerationException the catch below
                // rewraps it as CipherException.
                throw new UnknownKeyException();
            }
            // If this alias is not in the key store, getMasterKey generates a fresh pair under it
            // instead of failing the lookup.
            KeyPair keyPair = getMasterKey(parts[1]);

            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());

            return cipher.doFinal(keyHolder.getCiphertext());
        } catch (KeyGenerationException e) {
            throw e;
        } catch (Exception e) {
            HLog.d(storageTag, "Decoding key got exception: ", e);
            throw new CipherException(e);
        }
    }

    @Override
    public byte[] encrypt(byte[] data) {
        // Start as empty arrays so the finally block can wipe them even when an exception comes
        // before they are assigned.
        byte[] alias = new byte[0];
        byte[] ciphertext = new byte[0];

        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION, getProvider());
            KeyPair keyPair = getMasterKey(RsaKeyWrapper.MASTER_KEY_ALIAS);
            cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());

            alias = toBytes(RsaKeyWrapper.KEY_TYPE + RsaKeyWrapper.MASTER_KEY_ALIAS);
            // PKCS#1 v1.5 padding takes 11 bytes, so with a 2048-bit key as created here at most
            // 256 - 11 = 245 bytes of data fit; larger input makes doFinal throw, which reaches
            // the caller as CipherException.
            ciphertext = cipher.doFinal(data);

            return EncryptedData.pack(iv, alias, ciphertext);
        } catch (KeyGenerationException e) {
            throw e;
        } catch (Exception e) {
            HLog.d(storageTag, "Decoding key got exception: ", e);
            throw new CipherException(e);
        } finally {
            SecureWipe.wipe(alias);
            SecureWipe.wipe(ciphertext);
        }
    }
}
