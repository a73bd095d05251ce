/*
 * Supplier of a value whose get may throw checked exceptions.
 */
package com.briredex.cloudpay.async;

public interface SafeSupplier<T> {

    T get() throws Exception;
}
