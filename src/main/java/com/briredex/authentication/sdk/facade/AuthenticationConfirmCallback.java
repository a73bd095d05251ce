/*
 * Maps the end of a confirmation request to onSuccess or to an onFailure overload that carries a
 * remaining-tries count. An IncorrectTryException supplies its tries. Its
 * IncorrectAuthenticationTryException subtype also adds a map of tries per alternative
 * authentication method. Other AuthenticationExceptions and unexpected throwables report -1 tries.
 * The four-argument onFailure forwards to the three-argument one by default, so overriding only
 * the latter still catches every failure.
 */
package com.briredex.authentication.sdk.facade;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briredex.authentication.sdk.facade.core.error.ReasonCode;
import com.briredex.authentication.sdk.facade.core.exception.AuthenticationException;
import com.briredex.authentication.sdk.facade.core.exception.IncorrectAuthenticationTryException;
import com.briredex.authentication.sdk.facade.core.exception.IncorrectTryException;
import com.briredex.cloudpay.async.Callback;
import com.briredex.mcloud.types.data.authenticate.ClientAuthenticationMethod;

import java.util.Map;

public class AuthenticationConfirmCallback implements Callback<Object> {
    @Override
    public void onDone(@Nullable Object result, @Nullable Throwable throwable) {
        if (throwable == null) {
            onSuccess();
        } else {
            // This check runs first, so a throwable that matches it never reaches the generic
            // branches below and keeps its tries count.
            if (throwable instanceof IncorrectTryException) {
                IncorrectTryException e = (IncorrectTryException) throwable;
                ReasonCode reasonCode = e.getReasonCode();
                String desc = e.getDesc();
                int tries = e.getTries();

                // Only the subtype carries the per-method map; a plain IncorrectTryException goes
                // to the three-argument overload.
                if (e instanceof IncorrectAuthenticationTryException) {
                    Map<ClientAuthenticationMethod, Integer> altTriesMap = ((IncorrectAuthenticationTryException) e).getAltTriesMap();
                    onFailure(reasonCode, desc, tries, altTriesMap);
                } else {
                    onFailure(reasonCode, desc, tries);
                }
            } else if (throwable instanceof AuthenticationException) {
                AuthenticationException e = (AuthenticationException) throwable;
                ReasonCode reasonCode = e.getReasonCode();
                String desc = e.getDesc();

                // -1 is passed where the exception carries no tries count, so handlers must not
                // treat it as a real number of attempts left.
                onFailure(reasonCode, desc, -1);
            } else {
                HLog.d(AuthenticationSDKImpl.TAG, "Unexpected exception", throwable);
                // A null message falls back to "Unknown exception " plus toString(), keeping desc
                // non-null.
                String message = throwable.getMessage() == null ? String.format("Unknown exception %s", throwable.toString()) : throwable.getMessage();

                onFailure(ReasonCode.UNKNOWN_ERROR, message, -1);
            }
        }
    }

    public void onSuccess() {
        // override this
    }

    public void onFailure(@NonNull ReasonCode reasonCode, @NonNull String desc, int tries) {
        Log.e(AuthenticationSDKImpl.TAG, "Request failed: " + reasonCode);
        // override this
    }

    /**
     * The default drops altTries and calls the three-argument overload, which logs the failure
     * unless overridden.
     */
    public void onFailure(@NonNull ReasonCode reasonCode, @NonNull String desc, int tries, Map<ClientAuthenticationMethod, Integer> altTries) {
        onFailure(reasonCode, desc, tries);
        // override this
    }
}
