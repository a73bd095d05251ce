/*
 * Does the same success or failure split as the plain authentication callback, but passes the
 * result to onSuccess(T). An AuthenticationException gives its reason code and description. Any
 * other throwable is logged through HLog and mapped to UNKNOWN_ERROR with its message, or a
 * fallback text if it has none.
 */
package com.briredex.authentication.sdk.facade;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briredex.authentication.sdk.facade.core.error.ReasonCode;
import com.briredex.authentication.sdk.facade.core.exception.AuthenticationException;
import com.briredex.cloudpay.async.Callback;

public class AuthenticationDataCallback<T>  implements Callback<T> {

	@Override
	public void onDone(@Nullable T result, @Nullable Throwable throwable) {
		if (throwable == null) {
			// onDone marks the result @Nullable, so an override of onSuccess should allow for a
			// null value even on success.
			onSuccess(result);
		} else {
			if (throwable instanceof AuthenticationException) {
				AuthenticationException e = (AuthenticationException) throwable;
				ReasonCode reasonCode = e.getReasonCode();
				String desc = e.getDesc();

				onFailure(reasonCode, desc);
			} else {
				HLog.d(AuthenticationSDKImpl.TAG, "Unexpected exception", throwable);
				String message = throwable.getMessage() == null ? String.format("Unknown exception %s", throwable.toString()) : throwable.getMessage();

				onFailure(ReasonCode.UNKNOWN_ERROR, message);
			}
		}
	}

	@SuppressWarnings("unused")
	public void onSuccess(T t) {
		// override this
	}

	@SuppressWarnings("unused")
	public void onFailure(@NonNull ReasonCode reasonCode, @NonNull String desc) {
		// The default only logs at error level; subclasses override this to act on the failure.
		Log.e(AuthenticationSDKImpl.TAG, String.format("Request failed: %s", reasonCode.toString()));
		// override this
	}

}
