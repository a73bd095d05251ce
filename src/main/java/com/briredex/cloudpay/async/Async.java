/*
 * Creates futures whose completion callbacks run on one chosen Executor. Task objects are
 * FutureTask subclasses that pass their done event to invokeCallback, and the cancelled, completed
 * and failed futures are already finished, so any callback added to them is dispatched at once.
 * invokeCallback is the shared path: on the executor it reads the future's outcome and hands the
 * callback either the value or the unwrapped error. ABSENT runs callbacks inline and backs the
 * static wrap helpers.
 */
package com.briredex.cloudpay.async;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class Async {

    /**
     * An instance whose callbacks run directly in the calling thread.
     */
    public static final Async ABSENT = new Async(new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    });
    /**
     * One shared cancelled future per Async, raw-typed so a single object serves any V; sync
     * returns null, matching the cancelled case of Future.sync.
     */
    private final Future cancelled = new CompletedFutureAdapter() {
        @Override
        public Object get() {
            throw new CancellationException();
        }

        @Override
        public Object get(Object absent) {
            return absent;
        }

        @Override
        public boolean isCancelled() {
            return true;
        }

        @Override
        public Object sync() {
            return null;
        }
    };
    /**
     * One shared completed future whose result is null for every getter.
     */
    private final Future completed = new CompletedFutureAdapter() {
        @Override
        public Object get() {
            return null;
        }

        @Override
        public Object get(Object absent) {
            return null;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public Object sync() {
            return null;
        }
    };
    /**
     * Every Task and completed future made by this instance dispatches its callbacks here.
     */
    private final Executor callbackExecutor;

    public Async(Executor callbackExecutor) {
        // A null executor is replaced by an inline runner, so callbacks then run on the thread
        // that completes the future or adds the callback.
        this.callbackExecutor = callbackExecutor != null ? callbackExecutor : new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        };
    }

    /**
     * Never returns normally: it peels CompletionException and ExecutionException layers through
     * getCause, rethrows unchecked causes as they are and wraps checked ones. For example,
     * ExecutionException around CompletionException around IOException ends as a new
     * CompletionException with the IOException as cause. The generic return type lets callers
     * write return Async.get(t).
     */
    static <T> T get(final Throwable throwable) {
        if (throwable instanceof CompletionException || throwable instanceof ExecutionException) {
            return get(throwable.getCause());
        }
        if (throwable instanceof RuntimeException) {
            throw (RuntimeException) throwable;
        }
        if (throwable instanceof Error) {
            throw (Error) throwable;
        }
        throw new CompletionException(throwable);
    }

    /**
     * A null callback is ignored; otherwise the outcome is read on the executor. An interrupt
     * restores the thread's flag and skips the callback; a CompletionException passes its cause;
     * any other throwable, such as CancellationException, is passed as is.
     */
    static <V> void invokeCallback(final Callback<? super V> callback, final Future<V> future, final Executor executor) {
        if (callback == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final V result;
                try {
                    // Callers invoke this only for finished futures, so get returns at once
                    // instead of blocking the executor thread.
                    result = future.get();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    return;
                } catch (CompletionException ex) {
                    callback.onDone(null, ex.getCause());
                    return;
                } catch (Throwable throwable) {
                    callback.onDone(null, throwable);
                    return;
                }
                // This call sits outside the try, so an exception the callback throws on success
                // goes to the executor instead of back into the callback.
                callback.onDone(result, null);
            }
        });
    }

    /**
     * These helpers build tasks on ABSENT and attach the callback before returning, so the
     * callback runs inline on whichever thread completes the task.
     */
    public static <V> FutureTask<V> wrap(Callback<V> callback) {
        return ABSENT.<V>task().addCallback(callback);
    }

    public static <V> FutureTask<V> wrap(Callback<V> callback, V result, Runnable runnable) {
        return ABSENT.task(result, runnable).addCallback(callback);
    }

    public static <V> FutureTask<V> wrap(Callback<V> callback, Callable<V> callable) {
        return ABSENT.task(callable).addCallback(callback);
    }

    public <V> Future<V> cancelledFuture() {
        return cancelled;
    }

    @SuppressWarnings("unchecked")
    public <V> Future<V> completedFuture() {
        return completed;
    }

    /**
     * Each call makes a new adapter capturing result, unlike the shared no-argument form.
     */
    public <V> Future<V> completedFuture(final V result) {
        return new CompletedFutureAdapter<V>() {

            @Override
            public V get() {
                return result;
            }

            @Override
            public V get(V absent) {
                return result;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public V sync() {
                return result;
            }
        };
    }

    /**
     * Cancellation and interrupts become the shared cancelled future. For other failures, get and
     * sync rethrow through Async.get; failedFuture(new IOException()) makes sync throw a
     * CompletionException whose cause is the IOException, while a callback receives the bare
     * IOException because invokeCallback unwraps it.
     */
    public <V> Future<V> failedFuture(final Throwable throwable) {
        if (throwable instanceof CancellationException || throwable instanceof InterruptedException) {
            return cancelledFuture();
        }
        return new CompletedFutureAdapter<V>() {
            @Override
            public V get() {
                return Async.get(throwable);
            }

            @Override
            public V get(V absent) {
                return absent;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public V sync() {
                return Async.get(throwable);
            }
        };
    }

    public <V> FutureTask<V> task() {
        return new Task<V>();
    }

    public <V> FutureTask<V> task(V result, Runnable runnable) {
        return new Task<V>(result, runnable);
    }

    public <V> FutureTask<V> task(Callable<V> callable) {
        return new Task<V>(callable);
    }

    /**
     * Inner class so fireDoneEvent can reach this Async's callbackExecutor.
     */
    private class Task<V> extends FutureTask<V> {

        /**
         * With no work given, the FutureTask base runs a callable that returns null, so the result
         * can instead be supplied through set, setException or onDone.
         */
        Task() {
        }

        Task(V result, Runnable runnable) {
            super(result, runnable);
        }

        Task(Callable<V> callable) {
            super(callable);
        }

        @Override
        protected void fireDoneEvent(final Callback<? super V> callback) {
            invokeCallback(callback, this, callbackExecutor);
        }
    }

    /**
     * Base class for futures that are already completed, so results
     * are returned without blocking.
     *
     * @param <V> the result type returned by this Future's {@code get} method
     */
    private abstract class CompletedFutureAdapter<V> implements Future<V> {

        @Override
        public final CompletedFutureAdapter<V> addCallback(final Callback<? super V> action) {
            invokeCallback(action, this, callbackExecutor);
            return this;
        }

        @Override
        public final boolean cancel(boolean mayInterruptIfRunning) {
            // Returns false because a finished future cannot be cancelled.
            return false;
        }

        @Override
        public abstract V get();

        @Override
        public final V get(long timeout, TimeUnit unit) {
            return get();
        }

        @Override
        public final boolean isDone() {
            return true;
        }

    }
}
