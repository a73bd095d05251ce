package com.briredex.authentication.sdk.facade;

import android.app.KeyguardManager;
import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;

import javax.crypto.Cipher;



/**
 * Static checks for fingerprint hardware, the lock screen, enrolled prints and the AUTH_KEY
 * keystore entry.
 */
public class Fingerprint {
    /**
     * Check whether a fingerprint sensor is available
     *
     * @param context the application context
     * @return true the device has a fingerprint hardware
     */
    public static boolean checkFingerprintCompatibility(Context context) {
        return FingerprintManagerCompat.from(context).isHardwareDetected();
    }

	/**
	 * Checks run in order: hardware, then secure lock screen, then enrolled prints. The first
	 * check that fails decides the state, so NO_FINGERPRINTS implies a secure lock screen.
	 */
	public static SensorState checkSensorState(final Context context) {
		if (checkFingerprintCompatibility(context)) {
			KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			if (!keyguardManager.isKeyguardSecure()) {
				return SensorState.NOT_BLOCKED;
			} else {
				FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
				if (!fingerprintManager.hasEnrolledFingerprints()) {
					return SensorState.NO_FINGERPRINTS;
				} else {
					return SensorState.READY;
				}
			}
		} else {
			return SensorState.NOT_SUPPORTED;
		}
	}

	/**
	 * Check whether the keystore has the AUTH_KEY alias with a valid AUTH_KEY key
	 *
	 * @return <code>true</code> if the keys are available
	 */
	public static boolean isKeyAvailable() {
		try {
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			// An AndroidKeyStore instance must be loaded, with a null parameter, before any
			// lookup.
			keyStore.load(null);

			// A null password is passed because AndroidKeyStore entries are looked up without one.
			java.security.Key key = keyStore.getKey("AUTH_KEY", null);
			if (key != null) {
				// Initialising a cipher proves the key is usable, not just present. An unusable
				// key throws into the catch blocks below.
				Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
				cipher.init(Cipher.DECRYPT_MODE, key);
				return true;
			}
		} catch (UnrecoverableKeyException ex) {
			HLog.d(AuthenticationSDKImpl.TAG, "AUTH_KEY", " is unrecoverable");
		} catch (GeneralSecurityException ex) {
			HLog.d(AuthenticationSDKImpl.TAG, "exists(", "AUTH_KEY", "): ", ex);
		} catch (IOException ex) {
			HLog.d(AuthenticationSDKImpl.TAG, "Failed to load keyStore", ex);
		}
		// A missing key and every caught error both give false.
		return false;
	}

	public static boolean isSensorStateAt(SensorState state, final Context context) {
        return checkSensorState(context) == state;
    }

    public enum SensorState {
        NOT_SUPPORTED, // Fingerprint sensor is unavailable
        NOT_BLOCKED, // The device is not blocked by PIN code
        NO_FINGERPRINTS, // The user has not prints added yet
        READY // Device at ready, fingerprint sensor under sentinel
    }
}
