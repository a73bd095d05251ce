/*
 * Value mapper that may throw; FutureTask.successHandler completes its task with the result.
 */
package com.briredex.cloudpay.async;

public interface SafeFunction<T, R> {

    R apply(T value) throws Exception;
}
