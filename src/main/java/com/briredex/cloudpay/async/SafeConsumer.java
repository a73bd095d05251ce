/*
 * Value consumer that may throw; FutureTask.successHandler fails its task on a throw.
 */
package com.briredex.cloudpay.async;

public interface SafeConsumer<T> {

    void accept(T value) throws Exception;
}
