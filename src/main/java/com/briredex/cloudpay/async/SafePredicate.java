/*
 * Test on a value whose evaluation may throw checked exceptions.
 */
package com.briredex.cloudpay.async;

public interface SafePredicate<T> {

    boolean test(T value) throws Exception;
}
