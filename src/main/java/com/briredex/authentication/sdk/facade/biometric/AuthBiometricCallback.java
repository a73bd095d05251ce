/*
 * Shows a biometric prompt bound to a cipher over the stored "AUTH_KEY" private key and passes the
 * unlocked cipher to processAuth. When the stored key is no longer usable, start calls
 * biometricDataWasChanged instead and shows no prompt. processAuth, biometricDataWasChanged and
 * onAuthFailure are empty here, so overriding them supplies the behavior.
 */
package com.briredex.authentication.sdk.facade.biometric;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import com.briredex.authentication.sdk.facade.core.error.ReasonCode;

import javax.crypto.Cipher;

public class AuthBiometricCallback extends BiometricCallback {

    public AuthBiometricCallback(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onAuthenticationSucceeded(final BiometricPrompt.AuthenticationResult result) {
        // The result always carries a CryptoObject, because start only opens the prompt with one.
        final BiometricPrompt.CryptoObject cryptoObject = result.getCryptoObject();
        processAuth(cryptoObject.getCipher());
    }

    public void start(BiometricPromptData promptData) {
        // Errors other than key invalidation are thrown by the check itself and propagate out of
        // start.
        if (Crypto.bioKeysIsRelevance()) {
            startAuth(Crypto.generateCryptoFromStore(), promptData);
        } else {
            biometricDataWasChanged();
        }
    }

    public void processAuth(final Cipher cipher) {
    }

    // Called when the stored biometric key is no longer usable
    public void biometricDataWasChanged(){}

    public void onAuthFailure(ReasonCode reason, String message) {

    }
}
