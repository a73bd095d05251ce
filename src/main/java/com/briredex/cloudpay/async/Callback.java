/*
 * Completion hook; invokeCallback passes a null value whenever it reports an error.
 */
package com.briredex.cloudpay.async;

public interface Callback<T> {

    void onDone(T value, Throwable error);
}
