/*
 * Looks up a pending authentication request on the server by its transaction id and returns a
 * future that background work completes. The request names the app instance by package id, AID and
 * the stored instance id. It goes over the AUTH flow sealed in a crypto session, and a non-OK
 * return code fails the future instead of producing a request.
 */
package app.auth;

import com.briredex.authentication.sdk.facade.ServerProxy;
import com.briredex.authentication.sdk.facade.model.AuthenticationRequest;
import com.briredex.authentication.sdk.facade.model.DeviceInfo;
import com.briredex.cloudpay.async.Future;
import com.briredex.cloudpay.async.FutureTask;
import com.briredex.mcloud.types.basic.RetCode;
import com.briredex.mcloud.types.data.authenticate.AuthenticationBeginRequest;
import com.briredex.mcloud.types.data.authenticate.AuthenticationBeginResult;

import app.auth.config.KeystoreCipherManager;
import app.auth.keystore.KeyRepository;
import app.auth.keystore.TerminalPreferences;
import app.auth.server.AuthFlow;
import app.enrollment.EnrollmentHelper;
import app.enrollment.TaskCallback;
import crypto.EntropyInputStream;

/**
 * Fetches a pending authentication request by the transaction id the app was given.
 */
public class TransactionRequestService extends EnrollmentManager {

    public TransactionRequestService(TerminalPreferences settings, ServerProxy proxy, EntropyInputStream entropy,
                                     KeystoreCipherManager keyProvider, KeyRepository keyStore) {
        super(settings, proxy, entropy, keyProvider, keyStore);
    }

    /**
     * Returns at once; the server round trip runs inside runAsync and result is completed later,
     * so callers must wait on the future.
     */
    public Future<AuthenticationRequest> getTransaction(String transactionId, DeviceInfo deviceInfo) {
        FutureTask<AuthenticationRequest> result = async.task();
        runAsync(result, () -> {
            AuthenticationBeginRequest request = new AuthenticationBeginRequest(EnrollmentHelper.deviceAppId(
                    deviceInfo.getPackageId(), deviceInfo.getAid(), settings.getInstId()), transactionId);
            this.<AuthenticationBeginRequest, AuthenticationBeginResult, AuthenticationRequest>send(createCryptoSession(), AuthFlow.AUTH, request, new AuthenticationBeginResult(), response -> {
                // On a non-OK code the task is failed here and the mapper returns null, so no
                // request is built from a failed response.
                if (response.getResult().getRc() != RetCode.OK) {
                    ErrorMapper.failTask(response.getResult(), result);
                    return null;
                }
                return AuthRequestMapper.buildRequest(response.getAuthentication(), null);
            }).addCallback(TaskCallback.wrap(result));
        });
        return result;
    }
}
