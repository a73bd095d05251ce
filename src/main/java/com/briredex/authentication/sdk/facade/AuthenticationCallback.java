/*
 * Turns the Callback completion into two hooks that subclasses override. A null throwable calls
 * onSuccess and drops the result. An AuthenticationException passes on its own reason code and
 * description. Any other throwable is logged through HLog and reported as UNKNOWN_ERROR.
 */
package com.briredex.authentication.sdk.facade;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briredex.authentication.sdk.facade.core.error.ReasonCode;
import com.briredex.authentication.sdk.facade.core.exception.AuthenticationException;
import com.briredex.cloudpay.async.Callback;

public class AuthenticationCallback<T>  implements Callback<T> {

  @Override
  public void onDone(@Nullable T result, @Nullable Throwable throwable) {
    if (throwable == null) {
      onSuccess();
    } else {
      if (throwable instanceof AuthenticationException) {
        AuthenticationException e = (AuthenticationException) throwable;
        ReasonCode reasonCode = e.getReasonCode();
        String desc = e.getDesc();

        onFailure(reasonCode, desc);
      } else {
        HLog.d(AuthenticationSDKImpl.TAG, "Unexpected exception", throwable);
        // When getMessage() is null, the text falls back to "Unknown exception " plus toString(),
        // so onFailure always gets the non-null desc it declares.
        String message = throwable.getMessage() == null ? String.format("Unknown exception %s", throwable.toString()) : throwable.getMessage();

        onFailure(ReasonCode.UNKNOWN_ERROR, message);
      }
    }
  }

  public void onSuccess() {
    // override this
  }

  /**
   * The default only logs the reason code at error level, so an override that skips super loses
   * that log line.
   */
  public void onFailure(@NonNull ReasonCode reasonCode, @NonNull String desc) {
    Log.e(AuthenticationSDKImpl.TAG, String.format("Request failed: %s", reasonCode.toString()));
    // override this
  }

}
