/*
 * Action with no arguments or result that may throw checked exceptions.
 */
package com.briredex.cloudpay.async;

public interface SafeRunnable {

    void run() throws Exception;
}
