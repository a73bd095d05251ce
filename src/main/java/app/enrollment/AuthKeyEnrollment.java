/*
 * Enrolls a public key for an already open enrollment session in two ways. registerPublicKey gets
 * a key pair from client data and sends its public key as a single BIO_PK claim through the
 * inherited enrollDevice call. generateKeyAndEnroll makes a fresh RSA pair, runs it through an
 * EnrollmentFlow, and on success has that flow derive and store keys. Both methods return a
 * FutureTask at once and close the EnrollmentChannel built from the session's EnrollData when that
 * task completes.
 */
package app.enrollment;

import com.briredex.authentication.sdk.facade.AuthenticationDataCallback;
import com.briredex.authentication.sdk.facade.ServerProxy;
import com.briredex.authentication.sdk.facade.core.error.ReasonCode;
import com.briredex.authentication.sdk.facade.core.exception.AuthenticationException;
import com.briredex.authentication.sdk.facade.model.EnrollData;
import com.briredex.cloudpay.async.Callback;
import com.briredex.cloudpay.async.Future;
import com.briredex.cloudpay.async.FutureTask;
import com.briredex.mcloud.types.basic.LocatorId;
import com.briredex.mcloud.types.basic.LocatorIdType;
import com.briredex.mcloud.types.basic.SecurityKey;
import com.briredex.mcloud.types.basic.SecurityKeyType;
import com.briredex.mcloud.types.common.SecurityInfo;
import com.briredex.mcloud.types.data.enrollment.EnrollmentClaimResponse;
import com.briredex.mcloud.types.data.enrollment.EnrollmentClaimType;
import com.briredex.mcloud.types.data.enrollment.EnrollmentRequest;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.auth.AppIdEncoder;
import app.auth.AuthenticationProfile;
import app.auth.keystore.KeyRepository;
import app.auth.keystore.TerminalPreferences;
import app.auth.config.KeystoreCipherManager;
import app.auth.transport.EnrollmentChannel;

import crypto.CloseableList;
import crypto.EntropyInputStream;

import app.auth.passcode.Passcode;

/**
 * The superclass is named in full because inside package app.enrollment the simple name
 * EnrollmentManager resolves to the class of that name in this package, not to
 * app.auth.EnrollmentManager.
 */
public class AuthKeyEnrollment extends app.auth.EnrollmentManager {
    /**
     * Built from the same collaborators that are passed to super; generateKeyAndEnroll uses it
     * both to run the enrollment and to store the derived keys.
     */
    private final EnrollmentFlow enrollmentHelper;

    public AuthKeyEnrollment(KeyRepository keyRepository, TerminalPreferences deviceStore, ServerProxy proxy,
                             EntropyInputStream entropy, KeystoreCipherManager cipherManager) {
        super(deviceStore, proxy, entropy, cipherManager, keyRepository);
        this.enrollmentHelper = new EnrollmentFlow(keyRepository, deviceStore, proxy, entropy, cipherManager);
    }

    /**
     * Registers a BIO_PK claim with the public key for the enrolled session
     *
     * @param enrollData -   EnrollData obtained after successful enrollment
     * @param signature - client data the key pair is obtained from
     * @return successful future on success, or exception otherwise
     */
    public Future<Void> registerPublicKey(EnrollData enrollData, byte[] signature) {
        FutureTask<Void> result = async.task();
        runAsync(result, () -> {
            // resourcesToRelease is closed when this try block exits. That happens once the
            // request has been started, not when result completes.
            try (CloseableList resourcesToRelease = new CloseableList()) {

                // enrollKeys may throw NoSuchAlgorithmException, which the catch below turns into
                // an INTERNAL_ERROR failure of result.
                KeyPair keyPair = enrollKeys(signature, resourcesToRelease);
                // The public key goes out in its standard encoded form as an AUTH_PK security key,
                // wrapped in a claim of type BIO_PK.
                SecurityKey securityKey = EnrollmentHelper.securityKey(SecurityKeyType.AUTH_PK, keyPair.getPublic().getEncoded());
                EnrollmentClaimResponse enrollmentClaimResponse = new EnrollmentClaimResponse()
                        .setType(EnrollmentClaimType.BIO_PK)
                        .setSecurity(new SecurityInfo().setKeys(Collections.singletonList(securityKey)));

                // The request is bound to the session id from enrollData and carries only this one
                // claim.
                EnrollmentRequest enrollmentRequest = EnrollmentHelper.enrollmentRequestForSession(enrollData.getSessionId());
                List<EnrollmentClaimResponse> responses = new ArrayList<>(1);
                responses.add(enrollmentClaimResponse);
                enrollmentRequest.setClaims(responses);

                EnrollmentChannel channel = buildEnrollRequest(enrollData);

                // result is handed to enrollDevice and is also wrapped as a callback on the future
                // it returns, so either path can complete it.
                enrollDevice(channel, result, enrollData.getSessionId(), enrollmentRequest)
                        .addCallback(TaskCallback.wrap(result));

                // The callback receives either a value or an error, so the channel is closed on
                // success and on failure.
                result.addCallback((Callback<Void>) (r, error) -> {
                    channel.close();
                });

            } catch (NoSuchAlgorithmException e) {
                result.setException(new AuthenticationException(ReasonCode.INTERNAL_ERROR,
                        "Internal error: " + e.getMessage()));
            }
        });

        return result;
    }

    /**
     * Generates an RSA key pair and enrolls its public key for the session
     *
     * @param enrollData -   EnrollData of the current session
     * @return successful future on success, or exception otherwise
     */
    public Future<Void> generateKeyAndEnroll(EnrollData enrollData, char[] passcode) {
        FutureTask<Void> result = this.async.task();
        // The passcode is wrapped, and its clearing callback registered, before any early return.
        // Even the NoSuchAlgorithmException path below wipes it once result is failed.
        final Passcode passcodeObj = new Passcode(passcode);
        result.addCallback((Callback<Void>) (r, error) -> {
            passcodeObj.clear();
        });
        KeyPairGenerator kpg;
        try {
            kpg = KeyPairGenerator.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            result.setException(new AuthenticationException(ReasonCode.INTERNAL_ERROR,
                    "Internal error: " + e.getMessage()));
            return result;
        }

        // Key generation runs on the caller's thread rather than through runAsync, so this method
        // blocks for the 2048-bit RSA generation before returning its future.
        kpg.initialize(2048);
        final KeyPair keyPair = kpg.generateKeyPair();

        EnrollmentChannel channel = buildEnrollRequest(enrollData);

        result.addCallback((Callback<Void>) (r, error) -> {
            channel.close();
        });

        // The requester is a SESSION locator whose id is the encoded session id from enrollData.
        LocatorId requester = new LocatorId().setIdType(LocatorIdType.SESSION).setId(AppIdEncoder.encode(enrollData.getSessionId()));

        this.enrollmentHelper.enroll(channel, keyPair.getPublic(), requester, null, null, false)
                .addCallback(new AuthenticationDataCallback<AuthenticationProfile>() {
                    @Override
                    public void onSuccess(AuthenticationProfile data) {
                        // result is passed to deriveAndStoreKeys together with the passcode and
                        // the generated key pair. result is set here only when that call returns
                        // true; on false this callback does not complete it.
                        if (enrollmentHelper.deriveAndStoreKeys(data, result, passcodeObj, null, keyPair)) {
                            result.set(null);
                        }
                    }

                    @Override
                    public void onFailure(ReasonCode errCode, String errMsg) {
                        // The reason code and message from the failure are carried into the
                        // AuthenticationException unchanged.
                        result.setException(new AuthenticationException(errCode, errMsg));
                    }
                });
        return result;
    }
}
