/*
 * Drives the SDK's fingerprint and biometric-prompt callbacks through Robolectric's sensor and
 * prompt shadows. Each test enrols a key, then starts an auth callback, makes one attempt fail and
 * then makes one succeed. The enrol callback stores the public key it receives in enrolledKey. The
 * auth callback stores its Cipher in authCipher and counts failed attempts in failures.
 * assertUnlocks then proves that the cipher decrypts data sealed for the enrolled key. JUnit
 * builds a new instance for each test, so these fields start empty every time.
 */
package com.briredex.authentication.sdk.facade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import com.briredex.authentication.sdk.facade.biometric.AuthBiometricCallback;
import com.briredex.authentication.sdk.facade.biometric.BiometricPromptData;
import com.briredex.authentication.sdk.facade.biometric.EnrollBiometricCallback;
import com.briredex.authentication.sdk.facade.fingerprint.AuthFingerprintCallback;
import com.briredex.authentication.sdk.facade.fingerprint.EnrollFingerprintCallback;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.Executor;
import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;

/** The SDK's fingerprint and biometric prompts over the stand-in key store and Robolectric's sensor. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintCallbacksTest {

    private byte[] enrolledKey;
    private Cipher authCipher;
    private int failures;

    @Before
    public void keyStore() {
        // Runs before every test, ahead of any enrol callback that needs a key store to create its
        // key pair.
        stubs.AndroidKeyStore.install();
    }

    /** The unlocked cipher decrypts what was sealed for the enrolled public key, as the bio key's lmk is. */
    private static void assertUnlocks(byte[] publicKey, Cipher cipher) throws Exception {
        // The enrolled key arrives as X.509 SubjectPublicKeyInfo bytes, which is the form
        // X509EncodedKeySpec parses.
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
        Cipher seal = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        // OAEP here uses SHA-256 as its main digest but SHA-1 inside MGF1. The unlocked cipher
        // must use the same pair, or decryption will not give the secret back.
        seal.init(Cipher.ENCRYPT_MODE, key, new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
        // A 32-byte payload, the size of an AES-256 key.
        byte[] secret = "32 bytes of a wrapped aes key!!!".getBytes();
        assertArrayEquals(secret, cipher.doFinal(seal.doFinal(secret)));
    }

    @Test
    public void fingerprintEnrolsAKeyThenUnlocksIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowFingerprintManager sensor = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        // Detected hardware, one enrolled finger, a secure lock screen and the fingerprint feature
        // flag are all set, so that checkSensorState can report READY later.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(activity.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(activity.getPackageManager()).setSystemFeature("android.hardware.fingerprint", true);
        // This is checked before enrolment, so the later true result can only come from the enrol
        // callback.
        assertFalse(Fingerprint.isKeyAvailable());

        new EnrollFingerprintCallback(activity) {
            @Override
            public void processFingerprintEnroll(byte[] publicKey) {
                enrolledKey = publicKey;
            }
        }.start();
        // The shadow's success reaches the enrol callback synchronously. The asserts that follow
        // rely on that, since no looper is idled here.
        sensor.authenticationSucceeds();
        assertNotNull(enrolledKey);
        assertTrue(Fingerprint.isKeyAvailable());
        assertEquals(Fingerprint.SensorState.READY, Fingerprint.checkSensorState(activity));

        AuthFingerprintCallback auth = new AuthFingerprintCallback(activity) {
            @Override
            public void processAuth(Cipher cipher) {
                authCipher = cipher;
            }

            @Override
            public void onAuthenticationFailed() {
                failures++;
            }
        };
        auth.start();
        // A failed touch calls onAuthenticationFailed but must not hand out a cipher. The session
        // stays open, so the next success on the same session completes it.
        sensor.authenticationFails();
        assertEquals(1, failures);
        assertNull(authCipher);
        sensor.authenticationSucceeds();
        // authCipher is set only by this success, and assertUnlocks decrypts with it.
        assertUnlocks(enrolledKey, authCipher);
    }

    /** Robolectric's prompt drops the CryptoObject it was started with; a device hands it back on success, as this does. */
    @Implements(BiometricPrompt.class)
    public static class PromptKeepingItsCrypto extends ShadowBiometricPrompt {
        /**
         * Wraps the caller's callback so that success is reported with the CryptoObject passed
         * into authenticate. Failures and errors are passed through unchanged.
         */
        @Implementation
        protected void authenticate(BiometricPrompt.CryptoObject crypto, CancellationSignal cancel, Executor executor,
                BiometricPrompt.AuthenticationCallback callback) {
            super.authenticate(crypto, cancel, executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    // The rebuilt result carries the original crypto object, so processAuth
                    // receives the cipher the SDK initialised.
                    callback.onAuthenticationSucceeded(new BiometricPrompt.AuthenticationResult(crypto, result.getAuthenticationType()));
                }

                @Override
                public void onAuthenticationFailed() {
                    callback.onAuthenticationFailed();
                }

                @Override
                public void onAuthenticationError(int code, CharSequence message) {
                    callback.onAuthenticationError(code, message);
                }
            });
        }
    }

    @Test
    @Config(shadows = PromptKeepingItsCrypto.class)
    public void biometricPromptEnrolsAKeyThenUnlocksIt() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The same prompt data is reused for both enrolment and authentication.
        BiometricPromptData prompt = BiometricPromptData.builder().title("Confirm").negativeText("Cancel").build();
        new EnrollBiometricCallback(activity) {
            @Override
            public void processFingerprintEnroll(byte[] publicKey) {
                enrolledKey = publicKey;
            }
        }.start(prompt);
        // Prompt work is posted to the main looper and runs only when the looper is idled. The
        // looper is drained after each shadow action so the callbacks have run before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(enrolledKey);

        new AuthBiometricCallback(activity) {
            @Override
            public void processAuth(Cipher cipher) {
                authCipher = cipher;
            }

            @Override
            public void onAuthenticationFailed() {
                failures++;
            }
        }.start(prompt);
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms that a session exists before failing it, since failCurrentSessionOnce acts on
        // the current prompt.
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.failCurrentSessionOnce();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, failures);
        assertNull(authCipher);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertUnlocks(enrolledKey, authCipher);
    }
}
