package com.briredex.cloudpay.async;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Adds callbacks and non-blocking reads to the standard future.
 */
public interface Future<V> extends java.util.concurrent.Future<V> {

    /**
     * Adds an action to execute when this future completes.  You can
     * also use this method for generic "completed" notification and
     * checking status manually through {@link Future#sync()} method
     * to receive an result or exception.
     * <p>
     * If this {@code Future} already completed, the specified action
     * will be executed immediately.
     *
     * @param action the action to perform
     * @return this {@code Future}
     */
    Future<V> addCallback(Callback<? super V> action);


    /**
     * Failures come out as unchecked exceptions, not ExecutionException; only interruption is
     * checked.
     */
    @Override
    V get() throws InterruptedException;

    /**
     * Waits at most the given time for the result.
     * <p>
     * Failures of the task are not wrapped in an
     * {@link java.util.concurrent.ExecutionException}.
     * </p>
     *
     * @throws InterruptedException if the current thread was interrupted
     *                              while waiting
     * @throws TimeoutException     if the wait timed out
     */
    @Override
    V get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException;

    /**
     * Never throws. Gives absent when no result is ready or the task was cancelled or failed.
     */
    V get(V absent);

    /**
     * Returns the result of the associated task.
     *
     * @return the computed result, or {@code null} if the task was cancelled
     * @throws CompletionException   if the task completed exceptionally with a
     *                               checked exception. The {@link CompletionException#getCause() cause}
     *                               of exception is the real source of the failure.
     */
    V sync();
}
