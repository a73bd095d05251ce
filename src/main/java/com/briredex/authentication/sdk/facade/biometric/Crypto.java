/*
 * Manages the biometric-bound key pair in Android Keystore and wraps a cipher over its private key
 * as a BiometricPrompt CryptoObject. generateCrypto creates a fresh pair with the inherited
 * generateBiometricKeyPair for enrollment, generateCryptoFromStore reloads the "AUTH_KEY" private
 * key for authentication, and bioKeysIsRelevance reports whether that stored key can still be
 * used. Failures other than key invalidation are raised as AuthenticationException with
 * INTERNAL_ERROR.
 */
package com.briredex.authentication.sdk.facade.biometric;

import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.util.Pair;

import androidx.biometric.BiometricPrompt;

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

    static BiometricPrompt.CryptoObject generateCryptoFromStore() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore must be loaded before entries can be read, and it takes no input
            // stream.
            keyStore.load(null);
            // Keys in Android Keystore have no password, so null is passed.
            PrivateKey privateKey = (PrivateKey) keyStore.getKey("AUTH_KEY", null);
            Cipher cipher = getCipher(privateKey);
            return new BiometricPrompt.CryptoObject(cipher);
        } catch (final Exception e) {
            throw new AuthenticationException(ReasonCode.INTERNAL_ERROR, "Failed to get cryptoObject: " + e.getMessage());
        }
    }

    public static Pair<PublicKey, BiometricPrompt.CryptoObject> generateCrypto() {
        try {
            final KeyPair keyPair = generateBiometricKeyPair();
            final Cipher cipher = getCipher(keyPair.getPrivate());
            return new Pair<>(keyPair.getPublic(), new BiometricPrompt.CryptoObject(cipher));
        } catch (final Exception e) {
            throw new AuthenticationException(ReasonCode.INTERNAL_ERROR, "Failed to generate cryptoObject: " + e.getMessage());
        }
    }

    public static boolean bioKeysIsRelevance() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Certificate certificate = keyStore.getCertificate("AUTH_KEY");
            // With no certificate under the alias, no key is enrolled, and the method returns
            // false without throwing.
            if(certificate == null){
                return false;
            }
            PublicKey publicKey = certificate.getPublicKey();
            final Cipher cipher = getCipher((PrivateKey) keyStore.getKey("AUTH_KEY", null));
            // Sets up RSA-OAEP with SHA-256 as the main digest and MGF1 using SHA-1, for a trial
            // encryption with the public key whose output is discarded.
            OAEPParameterSpec oaepParameterSpec = new OAEPParameterSpec(
                    "SHA-256",
                    "MGF1",
                    MGF1ParameterSpec.SHA1,
                    PSource.PSpecified.DEFAULT
            );
            byte[] symkey = new byte[32];
            byte[] citextKey = new byte[256];
            try {
                new Random().nextBytes(symkey);
                cipher.init(Cipher.ENCRYPT_MODE, publicKey, oaepParameterSpec);
                citextKey = cipher.doFinal(symkey);
            }finally {
                // Both buffers are overwritten with random bytes whether or not the encryption
                // succeeded.
                new Random().nextBytes(symkey);
                new Random().nextBytes(citextKey);
            }
            return true;
        } catch (final KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (final Exception e) {
            throw new AuthenticationException(ReasonCode.INTERNAL_ERROR, "Failed to get cryptoObject: " + e.getMessage());
        }
    }
}
