/*
 * Android Keystore helpers for the AUTH_KEY pair used in the fingerprint flow. generateCrypto
 * creates a new pair and returns its public key with a decrypt cipher for enrollment.
 * generateCryptoFromStore wraps a decrypt cipher over the stored private key for sign-in.
 * bioKeysIsRelevance tests whether that stored key is still usable. All other failures are
 * rethrown as AuthenticationException with INTERNAL_ERROR.
 */
package com.briredex.authentication.sdk.facade.fingerprint;

import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.util.Pair;

import com.briredex.authentication.sdk.facade.common.AbstractCrypto;
import com.briredex.authentication.sdk.facade.core.error.ReasonCode;
import com.briredex.authentication.sdk.facade.core.exception.AuthenticationException;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

public class Crypto extends AbstractCrypto {

    public static boolean bioKeysIsRelevance() {
        try
        {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Certificate certificate = keyStore.getCertificate("AUTH_KEY");
            // No certificate means no key under the alias, which is reported as not relevant
            // rather than as an error.
            if (certificate == null) {
                return false;
            }
            PublicKey publicKey = certificate.getPublicKey();
            // Keystore entries take no password, hence null.
            PrivateKey privateKey = (PrivateKey) keyStore.getKey("AUTH_KEY", null);
            // For a key invalidated by a change in enrolled biometrics, this decrypt init throws
            // KeyPermanentlyInvalidatedException, caught below.
            Cipher cipher = getCipher(privateKey);

            // SHA-256 for the message digest, MGF1 over SHA-1, and the default empty label.
            OAEPParameterSpec oaepParameterSpec = new OAEPParameterSpec("SHA-256", "MGF1",
                    MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
            // The 256-byte buffer is replaced by doFinal's result, but if init fails first, it is
            // the array the finally block overwrites.
            byte[] b = new byte[32];
            byte[] encoded_message = new byte[256];
            try {
                new Random().nextBytes(b);
                // A trial encryption of 32 random bytes checks the public key as well; its output
                // is thrown away.
                cipher.init(Cipher.ENCRYPT_MODE, publicKey, oaepParameterSpec);
                encoded_message = cipher.doFinal(b);
            } finally {
                // Plaintext and ciphertext are overwritten with random bytes whether the trial
                // succeeded or threw.
                new Random().nextBytes(b);
                new Random().nextBytes(encoded_message);
            }
        }
        catch (KeyPermanentlyInvalidatedException exception)//biometrics keys have been changed!
        {
            return false;
        }
        catch (Exception exception)
        {
            // Only the cause's message is kept; the cause itself is not chained.
            throw new AuthenticationException(ReasonCode.INTERNAL_ERROR,"Failed to get cryptoObject: " + exception.getMessage());
        }
        return true;
    }

    /**
     * Creates a new pair under AUTH_KEY, replacing the previous entry, and returns a decrypt
     * cipher over the new private key.
     */
    public static Pair<PublicKey, FingerprintManager.CryptoObject> generateCrypto() {
        try {
            KeyPair keyPair = generateBiometricKeyPair();
            Cipher cipher = getCipher(keyPair.getPrivate());
            return  new Pair<>(keyPair.getPublic(), new FingerprintManager.CryptoObject(cipher));
        }catch (Exception exception) {
            throw new AuthenticationException(ReasonCode.INTERNAL_ERROR,"Failed to generate cryptoObject: " + exception.getMessage());
        }
    }

    /**
     * Assumes the key already exists; a missing key makes cipher setup fail, and the failure is
     * rethrown as INTERNAL_ERROR.
     */
    static FingerprintManager.CryptoObject generateCryptoFromStore() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            PrivateKey privateKey = (PrivateKey) keyStore.getKey("AUTH_KEY", null);
            Cipher cipher = getCipher(privateKey);
            return new FingerprintManager.CryptoObject(cipher);
        }catch (Exception exception) {
            throw new AuthenticationException(ReasonCode.INTERNAL_ERROR,"Failed to get cryptoObject: " + exception.getMessage());
        }
    }
}
