package com.briredex.authentication.sdk.facade.fingerprint;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Base fingerprint callback that uses its Activity to reach the fingerprint service. startAuth
 * starts a sensor read with a new CancellationSignal and this object as the callback, and cancel
 * stops the latest read.
 */
public class FingerprintCallback extends FingerprintManager.AuthenticationCallback {
    /**
     * Null until startAuth runs, so cancel before then does nothing.
     */
    private CancellationSignal cancellationSignal = null;
    private final Activity activity;

    public FingerprintCallback(Activity activity) {
        this.activity = activity;
    }

    public void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    protected void startAuth(FingerprintManager.CryptoObject cryptoObject) {
        // Each call replaces the signal, so cancel reaches only the most recent read.
        cancellationSignal = new CancellationSignal();
        FingerprintManager fingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);

        // The crypto object is passed through as given, with flags 0 and no handler.
        fingerprintManager.authenticate(cryptoObject != null ? cryptoObject : null,
                cancellationSignal,
                0,
                this, null);
    }
}
