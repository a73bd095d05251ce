/*
 * Exercises SDK calls that work from local state alone: QR decoding, push parsing, stored card
 * lookup, offline passcode OTPs and the initialise/reset lifecycle. Before each test the key store
 * is installed and the singleton is reset. It is then initialised with a transport that fails
 * every request, so any call reaching the network would fail. Local state is planted directly in
 * the "auth.prefs" preferences or the key repository and read back through the SDK. SdkJobsTest
 * also uses transaction() to build QR payloads.
 */
package com.briredex.authentication.sdk.facade;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import org.robolectric.RuntimeEnvironment;
import app.auth.KeyCombiner;
import app.auth.keystore.KeyDatabaseHelper;
import app.auth.keystore.KeyRepository;
import com.briredex.authentication.sdk.facade.core.error.ReasonCode;
import com.briredex.authentication.sdk.facade.core.exception.AuthenticationException;
import com.briredex.authentication.sdk.facade.core.exception.InitializationException;
import com.briredex.authentication.sdk.facade.model.AuthenticationRequest;
import com.briredex.authentication.sdk.facade.model.ClientAuthenticationMethod;
import com.briredex.authentication.sdk.facade.model.DeviceInfo;
import com.briredex.authentication.sdk.facade.model.IPS;
import com.briredex.authentication.sdk.facade.model.SecurityKey;
import com.briredex.authentication.sdk.facade.model.SecurityKeyType;
import com.briredex.mcloud.authenticate.ama.utils.OtpUtils;
import com.briredex.mcloud.authenticate.ama.utils.QrCodeOw3;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.time.JsonDateTime;
import com.briredex.mcloud.types.basic.Amount;
import com.briredex.mcloud.types.basic.CardInfo;
import com.briredex.mcloud.types.basic.Ips;
import com.briredex.mcloud.types.data.authenticate.AuthTransactionType;
import com.briredex.mcloud.types.data.authenticate.AuthenticationNotification;
import com.briredex.mcloud.types.data.authenticate.TransactionAuthData;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's jobs that need no server, through AuthenticationSDKImpl as a host app starts it. */
@RunWith(RobolectricTestRunner.class)
public class SdkLocalJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private AuthenticationSDK sdk;

    @Before
    public void start() {
        stubs.AndroidKeyStore.install();
        AuthenticationSDKImpl.reset();
        // The transport answers every request with null data and an IOException.
        AuthenticationSDKImpl.initialize(context, (uri, body, callback) -> callback.onDone(null, new IOException("offline")));
        sdk = AuthenticationSDKImpl.getInstance();
    }

    @After
    public void stop() {
        AuthenticationSDKImpl.reset();
    }

    public static TransactionAuthData transaction() {
        return new TransactionAuthData(AuthTransactionType.PAYMENT, new byte[] {1, 2, 3, 4}, new Amount(1250L, "EUR", (short) 2),
                "Order 42", "Example Shop", "411111******1111", null, JsonDateTime.toCalendar("2026-12-16T10:30:05Z"),
                "https://shop.example/back", null, null, null, Ips.VISA);
    }

    public static DeviceInfo device() {
        return DeviceInfo.builder().aid("0123456789abcdef").packageId("com.example.app").model("Pixel").osVersion("15").build();
    }

    @Test
    public void initializeTwiceAndGetInstanceBeforeInitializeAreRefused() {
        // start already initialised the SDK, so a second initialise is refused, even with a null
        // transport.
        try {
            AuthenticationSDKImpl.initialize(context, null);
            fail();
        } catch (InitializationException expected) {
        }
        // After reset, isInitialized is false and getInstance throws instead of building an
        // instance.
        AuthenticationSDKImpl.reset();
        assertFalse(AuthenticationSDKImpl.isInitialized());
        try {
            AuthenticationSDKImpl.getInstance();
            fail();
        } catch (InitializationException expected) {
        }
    }

    @Test
    public void provisionedDefaultPreferencesMoveIntoTheSdksOwn() {
        // The reset comes first so the next initialise sees the default preferences before the SDK
        // has moved anything.
        AuthenticationSDKImpl.reset();
        SharedPreferences plain = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the values are in place before initialise reads them.
        plain.edit().putString("instId", "inst-1").putString("deviceId", "dev-1").putString("packageId", "com.example.app").putInt("counter", 7).commit();
        AuthenticationSDKImpl.initialize(context, (uri, body, callback) -> callback.onDone(null, new IOException("offline")));
        SharedPreferences own = context.getSharedPreferences("auth.prefs", Context.MODE_PRIVATE);
        assertEquals("dev-1", own.getString("deviceId", null));
        assertEquals(7, own.getInt("counter", 0));
        // Moved keys are removed from the default preferences, not just copied.
        assertFalse(plain.contains("instId"));
    }

    @Test
    public void readQrGivesTheEncodedRequest() {
        AuthenticationRequest request = sdk.readQR(QrCodeOw3.encodeQr(transaction()));
        assertEquals("Example Shop", request.getTransaction().getMerchantName());
        assertEquals(1250, request.getTransaction().getAmount().getValue());
        assertEquals(IPS.VISA, request.getBrand());
        // A request read from a QR must offer passcode approval.
        assertTrue(request.getClientAuthenticationMethods().contains(ClientAuthenticationMethod.PASSCODE));
        // Bytes that do not decode as a QR payload give null rather than an exception.
        assertNull(sdk.readQR(new byte[] {1, 2, 3}));
    }

    @Test
    public void remoteNotificationGivesItsRequest() {
        AuthenticationNotification push = new AuthenticationNotification().setSid(new byte[] {7, 7}).setCreated(1L).setTimeout(60)
                .setMethods(Arrays.asList(com.briredex.mcloud.types.data.authenticate.ClientAuthenticationMethod.CAM_PIN))
                .setTransactionAuth(transaction()).setRequestorAppUrl("https://shop.example/back");
        // URL-safe Base64 with no padding and no line breaks, the form read from the "data" entry.
        String data = Base64.encodeToString(JsonOutput.toBytes(push), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        AuthenticationRequest request = sdk.processRemoteNotification(Map.of("data", data));
        assertArrayEquals(new byte[] {7, 7}, request.getSid());
        assertEquals("EUR", request.getTransaction().getAmount().getCurrency());
        // The wire method CAM_PIN is expected to map to the SDK's PASSCODE.
        assertEquals(Collections.singletonList(ClientAuthenticationMethod.PASSCODE), request.getClientAuthenticationMethods());
        // A map without a "data" key yields null.
        assertNull(sdk.processRemoteNotification(Map.of("other", data)));
    }

    @Test
    public void storedCardsAreListedAndMatched() {
        String visa = Base64.encodeToString(JsonOutput.toBytes(new CardInfo().setPan("411111******1111").setExp("1228").setBrand(Ips.VISA)), Base64.DEFAULT);
        String mc = Base64.encodeToString(JsonOutput.toBytes(new CardInfo().setPan("510000******1111").setExp("0127").setBrand(Ips.MC)), Base64.DEFAULT);
        // Cards are stored as comma-separated Base64 of each card's JSON, and getCards lists them
        // in stored order.
        context.getSharedPreferences("auth.prefs", Context.MODE_PRIVATE).edit().putString("cards", visa + "," + mc).commit();
        assertEquals(List.of("411111******1111", "510000******1111"), sdk.getCards());
        assertEquals(IPS.MASTERCARD, sdk.getCardsInfo().get(1).getBrand());
        // A full number whose first six and last four digits match a stored card gets that card's
        // brand. Here 5100001234561111 matches the Mastercard entry.
        assertEquals(IPS.MASTERCARD, sdk.getBrand("5100001234561111"));
        assertEquals(IPS.VISA, sdk.getBrand("4111111111111111"));
        assertNull(sdk.getBrand("1111"));
        // Same first six as the Visa card but different last four, so there is no match.
        assertNull(sdk.getBrand("4111111111112222"));
    }

    @Test
    public void offlinePasscodeOtpUsesTheStoredPinKey() throws Exception {
        byte[] otpPinKey = new byte[32];
        Arrays.fill(otpPinKey, (byte) 5);
        context.getSharedPreferences("auth.prefs", Context.MODE_PRIVATE).edit().putString("salt", "device-salt").commit();
        // The OTP key is stored wrapped. The passcode is first combined with the salt, and that
        // result is combined with the key, so the SDK needs the passcode and salt to recover it.
        new KeyRepository(new KeyDatabaseHelper(context)).saveKey(SecurityKey.builder().type(SecurityKeyType.OTP_PIN)
                .data(KeyCombiner.combine(KeyCombiner.combine("1357".toCharArray(), "device-salt"), otpPinKey)).build());
        byte[] qr = QrCodeOw3.encodeQr(transaction());
        AuthenticationRequest request = sdk.readQR(qr);
        String otp = sdk.authenticateOffline(request, "1357".toCharArray(), device()).get();
        // The expected OTP has six digits and is computed over the QR bytes without their first
        // three and last two.
        assertEquals(OtpUtils.generateOTP(otpPinKey, 6, Arrays.copyOfRange(qr, 3, qr.length - 2), false), otp);
        // A wrong passcode still returns an OTP, just a different one, so nothing marks the error
        // locally.
        assertNotEquals(otp, sdk.authenticateOffline(request, "1358".toCharArray(), device()).get());
    }

    @Test
    public void approvalWithoutPasscodeOrFingerprintIsRefused() throws Exception {
        try {
            sdk.authenticate(sdk.readQR(QrCodeOw3.encodeQr(transaction()))).sync();
            fail();
        } catch (AuthenticationException e) {
            // A request with neither passcode nor cipher is expected to fail with INTERNAL_ERROR.
            assertEquals(ReasonCode.INTERNAL_ERROR, e.getReasonCode());
        }
    }
}
