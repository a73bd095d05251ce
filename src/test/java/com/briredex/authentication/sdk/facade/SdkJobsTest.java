/*
 * Runs the SDK's server-backed calls end to end through the AuthenticationSDKImpl singleton,
 * against the server returned by HostExample.server(). The singleton is reset before and after
 * each test so that no enrolment or configuration leaks between tests. SDK calls return Futures
 * whose callbacks are posted to the main looper, so await idles that looper while polling. Tests
 * chain calls: enroll then otp, then a passcode or fingerprint key, then payment approvals checked
 * through server.decisions.
 */
package com.briredex.authentication.sdk.facade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import com.briredex.authentication.sdk.facade.common.AbstractCrypto;
import com.briredex.authentication.sdk.facade.core.error.ReasonCode;
import com.briredex.authentication.sdk.facade.core.exception.AuthenticationException;
import com.briredex.authentication.sdk.facade.core.exception.IncorrectTryException;
import com.briredex.authentication.sdk.facade.fingerprint.AuthFingerprintCallback;
import com.briredex.authentication.sdk.facade.fingerprint.EnrollFingerprintCallback;
import com.briredex.authentication.sdk.facade.model.AuthenticationRequest;
import com.briredex.authentication.sdk.facade.model.DeviceInfo;
import com.briredex.authentication.sdk.facade.model.EnrollData;
import com.briredex.authentication.sdk.facade.model.RangeInfo;
import com.briredex.cloudpay.async.Future;
import com.briredex.mcloud.authenticate.ama.utils.OtpUtils;
import com.briredex.mcloud.authenticate.ama.utils.QrCodeOw3;
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.types.data.authenticate.AuthenticationNotification;
import app.auth.AppIdEncoder;
import example.HostExample;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import javax.crypto.Cipher;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.AuthServer;

/**
 * The SDK calls beyond the plugin's, through AuthenticationSDKImpl as the plugin's start set it up
 * (AuthenticationSDKImplInit's WebProxy), against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {

    private HostExample host;
    private AuthServer server;
    private AuthenticationSDK sdk;
    /**
     * Every SDK call in this class is given this same device description.
     */
    private final DeviceInfo device = DeviceInfo.builder().aid("0123456789abcdef").packageId("bg.example.mobile").model("Pixel").build();

    @Before
    public void start() throws Exception {
        AuthenticationSDKImpl.reset();
        server = HostExample.server();
        host = new HostExample();
        // getInstance refuses to run before the SDK is initialised, so it is called only after the
        // server and host are built.
        sdk = AuthenticationSDKImpl.getInstance();
    }

    @After
    public void stop() {
        AuthenticationSDKImpl.reset();
    }

    /** Waits for a future, running the main looper its callbacks are posted to; failures are rethrown. */
    static <T> T await(Future<T> future) throws InterruptedException {
        // Polls at most 600 times with 50 ms sleeps, about 30 seconds, before giving up.
        for (int i = 0; i < 600 && !future.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle so that a callback posted just as the future finished still runs before
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the SDK call did not complete", future.isDone());
        // sync returns the value or rethrows the call's failure, so tests can catch
        // AuthenticationException from the await line.
        return future.sync();
    }

    private EnrollData enrol(String pan) throws Exception {
        // The server keeps the OTP it issued for this enrolment in lastOtp, and the next call
        // sends it back to complete enrolment.
        EnrollData data = await(sdk.enroll(pan.toCharArray(), null, null, device, "fcm-1"));
        await(sdk.otp(data, server.lastOtp.toCharArray()));
        return data;
    }

    private AuthenticationRequest payment() throws Exception {
        String push = server.push("Example Shop", 990, "EUR");
        // server.push returns text starting with "data=". The prefix is cut off because
        // processRemoteNotification reads only the value under the "data" key.
        return sdk.processRemoteNotification(Map.of("data", push.substring("data=".length())));
    }

    /** The cipher an AuthFingerprintCallback unlocks with a touch of an enrolled finger. */
    private Cipher unlockedCipher() {
        // A one-element array lets the anonymous callback set the result. The sensor success runs
        // processAuth before this method returns.
        Cipher[] cipher = new Cipher[1];
        new AuthFingerprintCallback(host.activity) {
            @Override
            public void processAuth(Cipher unlocked) {
                cipher[0] = unlocked;
            }
        }.start();
        host.sensor().authenticationSucceeds();
        return cipher[0];
    }

    @Test
    public void enrolledAppStateCardsAndPushToken() throws Exception {
        EnrollData data = enrol("4111111111111111");
        await(sdk.passcode(data, "1357".toCharArray()));
        await(sdk.checkState(device));
        // Only the masked form is listed, keeping the first six and last four digits.
        assertEquals(List.of("411111******1111"), sdk.getCards());
        await(sdk.addCard("5100001234567890".toCharArray(), "0128", "123".toCharArray(), device));
        assertEquals(List.of("411111******1111", "510000******7890"), sdk.getCards());
        await(sdk.updateFCM("fcm-2", device));
        // This push exists only to record which push id the server sent to, proving that updateFCM
        // replaced fcm-1.
        server.push("Example Shop", 990, "EUR");
        assertEquals("fcm-2", server.lastPushId);
        await(sdk.checkApplicationStatus(device));
        await(sdk.resign(device));
        // After resign the server no longer knows the app, so the status check is expected to fail
        // with ERR_NOT_FOUND.
        try {
            await(sdk.checkApplicationStatus(device));
            fail();
        } catch (AuthenticationException e) {
            assertEquals(ReasonCode.ERR_NOT_FOUND, e.getReasonCode());
        }
    }

    @Test
    public void cardRangesComeFromTheServer() throws Exception {
        RangeInfo ranges = await(sdk.collectRangesInfo(device));
        // The Visa and Mastercard numbers fall inside the server's ranges. The 6011 number does
        // not, so its lookup gives null.
        assertNotNull(ranges.findRange("4999991234567890"));
        assertNotNull(ranges.findRange("5599990000000001"));
        assertNull(ranges.findRange("6011000000000000"));
    }

    @Test
    public void jwtEnrolmentThenTransactionByIdAndPasscodeApproval() throws Exception {
        byte[] bioKey = AbstractCrypto.generateBiometricKeyPair().getPublic().getEncoded();
        await(sdk.enrollWithJwt(device, "header.payload.signature", "fcm-3", "2468".toCharArray(), bioKey));
        SharedPreferences own = host.activity.getSharedPreferences("auth.prefs", Context.MODE_PRIVATE);
        // The expected salt is SHA-256 over the aid, the stored instance id and the literal
        // "null", joined by single spaces, then encoded with AppIdEncoder.
        byte[] salt = MessageDigest.getInstance("SHA-256").digest((device.getAid() + " " + own.getString("instId", "") + " null").getBytes());
        assertEquals("the salt binds the enrolled instance", AppIdEncoder.encode(salt), own.getString("salt", ""));
        String push = server.push("Book Shop", 4200, "BGN");
        // Decodes the push payload to read the transaction id and sid the server chose, which the
        // next calls must use.
        AuthenticationNotification sent = new AuthenticationNotification(new JsonSource(Base64.getUrlDecoder().decode(push.substring("data=".length()))));
        AuthenticationRequest request = await(sdk.getTransaction(AppIdEncoder.encode(sent.getTransactionAuth().getId()), device));
        assertEquals("Book Shop", request.getTransaction().getMerchantName());
        await(sdk.authenticate(request, "2468".toCharArray(), device));
        // The server logs the last decision as the action followed by the encoded session id.
        assertEquals("APPROVE " + AppIdEncoder.encode(sent.getSid()), server.decisions.get(server.decisions.size() - 1));
    }

    @Test
    public void fingerprintJobs() throws Exception {
        EnrollData data = enrol("4111111111111111");
        byte[][] enrolled = new byte[1][];
        new EnrollFingerprintCallback(host.activity) {
            @Override
            public void processFingerprintEnroll(byte[] publicKey) {
                enrolled[0] = publicKey;
            }
        }.start();
        host.sensor().authenticationSucceeds();
        await(sdk.bio(data, enrolled[0]));
        await(sdk.passcode(data, "1357".toCharArray()));

        try {
            // Reporting a failed fingerprint attempt is expected to come back as an
            // IncorrectTryException carrying ERR_ATTEMPT.
            await(sdk.authenticateBioFailed(payment(), device));
            fail();
        } catch (IncorrectTryException e) {
            assertEquals(ReasonCode.ERR_ATTEMPT, e.getReasonCode());
        }

        // An offline QR request approved with the unlocked cipher must yield an OTP that OtpUtils
        // marks as biometric.
        String otp = await(sdk.authenticateOffline(sdk.readQR(QrCodeOw3.encodeQr(SdkLocalJobsTest.transaction())), unlockedCipher(), device));
        assertTrue(otp, OtpUtils.isBiometric(Long.parseLong(otp)));

        AuthenticationRequest request = payment();
        // Each approval takes a fresh touch, so a new unlocked cipher is obtained here.
        await(sdk.authenticate(request, unlockedCipher(), device));
        assertEquals("APPROVE " + AppIdEncoder.encode(request.getSid()), server.decisions.get(server.decisions.size() - 1));
    }

    @Test
    public void enrolmentNeedsTheServersSmpKey() throws Exception {
        // Configures an unrelated freshly generated key as the SMP key, which makes the following
        // enrolment fail with ERR_SMP.
        sdk.configureSmp(AbstractCrypto.generateBiometricKeyPair().getPublic().getEncoded());
        try {
            await(sdk.enroll("4111111111111111".toCharArray(), null, null, device, "fcm-1"));
            fail();
        } catch (AuthenticationException e) {
            assertEquals(ReasonCode.ERR_SMP, e.getReasonCode());
        }
        // Running the plugin's initialiser again puts back the configuration it sets, after which
        // the same enrolment succeeds.
        new com.talrivio.AuthenticationSDKImplInit(host.activity.getApplicationContext()).initialize();
        assertNotNull(enrol("4111111111111111").getSessionId());
    }
}
