/*
 * Extends the JDK FutureTask with one atomically held listener, callback dispatch on completion,
 * unwrapping of wrapper exceptions, and Callback adapters that complete this task from another
 * task's outcome. addCallback stores callbacks in the listener slot, chaining them when there are
 * several; done takes the slot and hands it to the subclass's fireDoneEvent. As a Callback itself,
 * the task can be registered on another future and mirror its result through onDone, set and
 * setException.
 */
package com.briredex.cloudpay.async;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public abstract class FutureTask<V> extends java.util.concurrent.FutureTask<V> implements Future<V>, Callback<V> {

    /**
     * Used when a null Callable is passed, because the JDK FutureTask constructor throws
     * NullPointerException for null.
     */
    private static final Callable NOP = new Callable() {
        @Override
        public Object call() {
            return null;
        }
    };

    /**
     * Holds at most one callback; several registrations become a chain of wrappers, and null means
     * none is pending or done has already taken it.
     */
    private final AtomicReference<Callback<? super V>> listener;

    FutureTask() {
        // A lone null argument resolves to the Callable constructor, which substitutes NOP.
        this(null);
    }

    FutureTask(V result, Runnable runnable) {
        // The argument order is the reverse of this constructor's own parameters.
        super(runnable, result);
        this.listener = new AtomicReference<Callback<? super V>>(null);
    }

    FutureTask(Callable<V> callable) {
        super(callable != null ? callable : NOP);
        this.listener = new AtomicReference<Callback<? super V>>(null);
    }

    @Override
    public FutureTask<V> addCallback(Callback<? super V> callback) {
        // A LinkableCallback is given this task before registration, so it is linked even when the
        // task has already finished and fires at once.
        if (callback instanceof LinkableCallback<?>) {
            ((LinkableCallback<V>) callback).link(this);
        }
        addCallback0(callback);
        return this;
    }

    /**
     * Fires immediately if already done; otherwise a compare-and-set loop installs the callback
     * into the empty slot or swaps the current listener for a chain of old and new, retrying
     * whenever another thread changed the slot first.
     */
    public void addCallback0(Callback<? super V> callback) {
        if (callback == null) {
            return;
        }

        if (isDone()) {
            fireDoneEvent(callback);
            return;
        }

        for (; ; ) {

            final Callback<? super V> prev = this.listener.get();

            if (prev == null) {
                if (this.listener.compareAndSet(null, callback)) {
                    break;
                }
                continue;
            }

            final Callback<? super V> next = callback;

            // runs the already registered listener first, then the new one
            final Callback<V> chained = new Callback<V>() {
                @Override
                public void onDone(V value, Throwable throwable) {
                    try {
                        prev.onDone(value, throwable);
                    } catch (RuntimeException ex) {
                        try {
                            next.onDone(value, throwable);
                        } catch (RuntimeException ex2) {
                            ex.addSuppressed(ex2);
                        }
                        throw ex;
                    }
                    next.onDone(value, throwable);
                }
            };
            if (this.listener.compareAndSet(prev, chained)) {
                // Tracks the installed chain so the final check below compares against the object
                // actually in the slot.
                callback = chained;
                break;
            }

        }

        // Closes the race with done: if the task finished before this compare-and-set, done found
        // the slot empty, so this path fires; if done ran afterwards it already took and cleared
        // the slot, the compare-and-set fails and nothing fires twice.
        if (isDone() && this.listener.compareAndSet(callback, null)) {
            fireDoneEvent(callback);
        }

    }

    @Override
    protected void done() {
        // getAndSet ensures each stored callback is handed out once; fireDoneEvent gets null when
        // nothing was registered, so implementations must accept null.
        Callback<? super V> callback = this.listener.getAndSet(null);
        fireDoneEvent(callback);
    }

    protected abstract void fireDoneEvent(Callback<? super V> callback);

    @Override
    public V get() throws InterruptedException {
        // Failures come out as CompletionException with the same cause instead of a checked
        // ExecutionException; CancellationException still propagates.
        try {
            return super.get();
        } catch (ExecutionException ex) {

            Throwable t = ex.getCause();
            throw new CompletionException(t);
        }
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        try {
            return super.get(timeout, unit);
        } catch (ExecutionException ex) {
            Throwable t = ex.getCause();
            throw new CompletionException(t);
        }
    }

    @Override
    public V get(V absent) {
        // Returns absent when the task is unfinished or cancelled, or when sync throws an
        // Exception; an Error cause is not caught and propagates.
        if (!isDone()) {
            return absent;
        } else {
            if (isCancelled()) {
                return absent;
            }
        }
        try {
            return sync();
        } catch (Exception ex) {
            return absent;
        }
    }

    /**
     * Passes the outcome to handle; only a throw from handle completes this task, failing it with
     * the original error, with handle's exception suppressed when different, or else with handle's
     * exception. A normal return leaves this task incomplete.
     */
    public <T> Callback<T> handler(final SafeCallback<T> handle) {
        return new Callback<T>() {
            @Override
            public void onDone(T value, Throwable throwable) {
                try {
                    handle.onDone(value, throwable);
                } catch (Throwable ex) {
                    if (throwable != null) {
                        if (ex != throwable) {
                            throwable.addSuppressed(ex);
                        }
                        setException(throwable);
                    } else {
                        setException(ex);
                    }
                }
            }
        };
    }

    @Override
    public void onDone(V value, Throwable throwable) {
        if (throwable != null) {
            setException(throwable);
        } else {
            set(value);
        }
    }

    void set(Future<? extends V> value) {
        // A null or unfinished future yields a null result instead of waiting; a finished one's
        // failure goes to setException, and an interrupt also restores the thread's flag.
        if (value == null || !value.isDone()) {
            set((V) null);
        } else {
            try {
                set(value.get());
            } catch (Throwable t) {
                setException(t);
                if (t instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    @Override
    public void set(V value) {
        super.set(value);
    }

    @Override
    public void setException(Throwable ex) {
        // An interrupt cancels with interruption and a cancellation cancels without it; wrapper
        // layers are stripped recursively, so CompletionException around ExecutionException around
        // IOException records the IOException.
        if (ex instanceof InterruptedException) {
            super.cancel(true);
            return;
        }
        if (ex instanceof CancellationException) {
            super.cancel(false);
            return;
        }
        if (ex instanceof ExecutionException || ex instanceof CompletionException) {
            setException(ex.getCause());
            return;
        }
        super.setException(ex);
    }

    /**
     * An upstream error fails this task; otherwise the consumer runs and only a throw completes
     * the task, so a normal return leaves it incomplete.
     */
    public <T> Callback<T> successHandler(final SafeConsumer<T> handle) {
        return new Callback<T>() {
            @Override
            public void onDone(T value, Throwable throwable) {
                if (throwable != null) {
                    setException(throwable);
                } else {
                    try {
                        handle.accept(value);
                    } catch (Throwable ex) {
                        setException(ex);
                    }
                }
            }
        };
    }

    /**
     * An upstream error fails this task; otherwise the function's return value becomes this task's
     * result, and a throw becomes its failure.
     */
    public <T> Callback<T> successHandler(final SafeFunction<T, V> handle) {
        return new Callback<T>() {
            @Override
            public void onDone(T value, Throwable throwable) {
                if (throwable != null) {
                    setException(throwable);
                } else {
                    try {
                        set(handle.apply(value));
                    } catch (Throwable ex) {
                        setException(ex);
                    }
                }
            }
        };
    }

    /**
     * Blocks the calling thread until a result has been produced
     *
     * @return the computed result, or {@code null} if this {@code FutureTask}
     * has been {@link #cancel(boolean) cancelled} or the thread was interrupted.
     * @throws CompletionException   if task failed with a checked exception.
     */
    @Override
    public V sync() {
        try {
            return super.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } catch (CancellationException e) {
            return null;
        } catch (Throwable e) {
            // Async.get unwraps the ExecutionException, so RuntimeException and Error causes are
            // rethrown as they are.
            return Async.get(e);
        }
    }

    /**
     * addCallback calls link with the task before registering, so the callback can refer back to
     * the future it is attached to.
     */
    public interface LinkableCallback<T> extends Callback<T> {

        void link(FutureTask<T> parentFuture);
    }
}
