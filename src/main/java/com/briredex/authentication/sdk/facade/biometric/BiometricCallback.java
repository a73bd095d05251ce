/*
 * Shows an androidx BiometricPrompt limited to strong biometrics for a given CryptoObject and
 * delivers its results on the activity's main thread. Subclasses supply the success handling.
 * Calling cancel has an effect only after startAuth, and because each startAuth replaces the
 * cancellation signal, cancel reaches only the latest prompt.
 */
package com.briredex.authentication.sdk.facade.biometric;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG;

import android.os.CancellationSignal;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;

public class BiometricCallback extends BiometricPrompt.AuthenticationCallback {

    private final FragmentActivity activity;
    /**
     * Stays null until startAuth runs, so calling cancel before then does nothing.
     */
    private CancellationSignal cancellationSignal = null;
    private Executor executor;

    BiometricCallback(FragmentActivity activity) {
        this.activity = activity;
        // Running the prompt callbacks on the main executor delivers them on the UI thread.
        executor = ContextCompat.getMainExecutor(activity);
    }

    public void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    void startAuth(BiometricPrompt.CryptoObject cryptoObject, BiometricPromptData promptData) {
        final BiometricPrompt biometricPrompt = new BiometricPrompt(activity, executor, this);
        // Because device credentials are not allowed, the builder requires negative button text
        // and throws if it is empty.
        final BiometricPrompt.PromptInfo promptInfo =
                new BiometricPrompt.PromptInfo.Builder()
                        .setTitle(promptData.getTitle())
                        .setSubtitle(promptData.getSubTitle())
                        .setDescription(promptData.getDescription())
                        .setAllowedAuthenticators(BIOMETRIC_STRONG)
                        .setNegativeButtonText(promptData.getNegativeText())
                        .build();
        cancellationSignal = new CancellationSignal();
        // Links cancel() on this callback to the prompt's own cancelAuthentication.
        cancellationSignal.setOnCancelListener(biometricPrompt::cancelAuthentication);
        biometricPrompt.authenticate(promptInfo, cryptoObject);
    }
}
