/*
 * Runs device enrollment as a chain: JWT enrollment through EnrollmentManager, then passcode key
 * generation, then optional biometric public-key registration through AuthKeyEnrollment. Each step
 * starts only from the previous step's success callback. The EnrollData returned by the JWT step
 * feeds both later steps. The first failure is logged and completes the returned future with that
 * exception, and later steps are not started.
 */
package app.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.enrollment.AuthKeyEnrollment;
import app.enrollment.EnrollmentManager;

import com.briredex.authentication.sdk.facade.AuthenticationSDKImpl;
import com.briredex.authentication.sdk.facade.model.DeviceInfo;
import com.briredex.authentication.sdk.facade.model.EnrollData;
import com.briredex.cloudpay.async.Async;
import com.briredex.cloudpay.async.Future;
import com.briredex.cloudpay.async.FutureTask;

public class EnrollmentFlow {
    private final EnrollmentManager jwtService;
    private final AuthKeyEnrollment credentialService;
    private final Async async;

    public EnrollmentFlow(EnrollmentManager jwtService, AuthKeyEnrollment credentialService) {
        this.jwtService = jwtService;
        this.credentialService = credentialService;
        // The Async is given the main looper Handler's post method as its executor.
        this.async = new Async((new Handler(Looper.getMainLooper()))::post);
    }

    /**
     * Wraps registerPublicKey so that only success or failure reaches the caller: the callback
     * value is dropped and the task is set to null.
     */
    private Future<Void> enrollBiometry(EnrollData data, byte[] pubkey) {
        final FutureTask<Void> result = async.task();

        credentialService.registerPublicKey(data, pubkey).addCallback((v, e) -> {
            if (e != null) {
                Log.e(AuthenticationSDKImpl.TAG, "Failed to enroll user's biometry", e);
                result.setException(e);
            }else {
                result.set(null);
            }
        });
        return result;
    }

    /**
     * Same shape as enrollBiometry but calls generateKeyAndEnroll with the passcode; its result
     * value is discarded as well.
     */
    private Future<Void> enrollPasscode(EnrollData data, char[] passcode) {
        final FutureTask<Void> result = async.task();

        credentialService.generateKeyAndEnroll(data, passcode).addCallback((v, e) -> {
            if (e != null) {
                Log.e(AuthenticationSDKImpl.TAG, "Failed to enroll user's passcode", e);
                result.setException(e);
            }else {
                result.set(null);
            }
        });
        return result;
    }

    /**
     * A null biometry means passcode-only enrollment. For example, when the JWT and passcode steps
     * succeed and biometry is null, the result is set to null right after enrollPasscode, and
     * enrollBiometry is never called.
     */
    public Future<Void> enrollWithJwt(DeviceInfo deviceInfo, String jwt,
                                      String deviceName, char[] passcode, byte[] biometry) {
        final FutureTask<Void> result = async.task();


        jwtService.enroll(deviceInfo, jwt, deviceName).addCallback((data,error) -> {
            if (error != null) {
                Log.e(AuthenticationSDKImpl.TAG, "Failed to enroll with jwt", error);
                result.setException(error);
            }else {
                enrollPasscode(data, passcode).addCallback((v, e) -> {
                    if (e != null) {
                        Log.e(AuthenticationSDKImpl.TAG, "Failed to enroll user's passcode", e);
                        result.setException(e);
                    }else {
                        if (biometry != null) {
                            enrollBiometry(data, biometry).addCallback((v1, e1) -> {
                                if (e1 != null) {
                                    Log.e(AuthenticationSDKImpl.TAG, "Failed to enroll user's biometry", e1);
                                    result.setException(e1);
                                }else {
                                    result.set(null);
                                }
                            });
                        } else {
                            result.set(null);
                        }
                    }
                });
            }
        });
        return result;
    }
}
