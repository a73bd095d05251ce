/*
 * Callback variant that may throw; FutureTask.handler turns a throw into task failure.
 */
package com.briredex.cloudpay.async;

public interface SafeCallback<T> {

    void onDone(T value, Throwable throwable) throws Exception;
}
