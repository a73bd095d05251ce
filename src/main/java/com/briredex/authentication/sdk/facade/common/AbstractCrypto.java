/*
 * Creates an RSA key pair under the Android Keystore alias "AUTH_KEY" whose use requires user
 * authentication, and builds an RSA/ECB/OAEP-SHA-256 cipher set up to decrypt with a given private
 * key. A key pair must exist under that alias before a subclass can load it back. Subclasses share
 * getCipher for fresh and stored keys alike.
 */
package com.briredex.authentication.sdk.facade.common;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class AbstractCrypto {
    public static KeyPair generateBiometricKeyPair() throws Exception {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
        // OAEP padding and SHA-256 are both allowed here, so the transformation in getCipher can
        // use this key; a padding or digest not listed would make cipher setup fail.
        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder("AUTH_KEY", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                .setUserAuthenticationRequired(true)
                .build();
        keyPairGenerator.initialize(spec);
        return keyPairGenerator.generateKeyPair();
    }

    protected static Cipher getCipher(PrivateKey privateKey) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_RSA + "/"
                + KeyProperties.BLOCK_MODE_ECB + "/"
                + "OAEPWithSHA-256AndMGF1Padding");
        // The cipher comes back ready to decrypt, and callers may re-init it; bioKeysIsRelevance
        // re-inits it to encrypt with the public key.
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher;
    }
}
