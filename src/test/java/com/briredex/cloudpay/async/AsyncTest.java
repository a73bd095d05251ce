/*
 * Checks the task type from Async: results and failures reach callbacks only through the executor
 * Async was built with, and a failure arrives as its bare cause. Cancellation reads as a null
 * result, and wrap delivers in the completing thread in listener order. Commands the executor
 * receives are held in a list, so each test chooses when delivery happens and can assert that
 * nothing ran before.
 */
package com.briredex.cloudpay.async;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import org.junit.Test;

public class AsyncTest {

    private final List<Runnable> queued = new ArrayList<>();
    /**
     * The executor only records each command. JUnit 4 makes a new instance per test method, so
     * every test starts with an empty queue.
     */
    private final Async async = new Async(new Executor() {
        @Override
        public void execute(Runnable command) {
            queued.add(command);
        }
    });

    @Test
    public void completedTaskDeliversResultOnCallbackExecutor() {
        FutureTask<String> task = async.task();
        final Object[] got = new Object[2];
        task.addCallback(new Callback<String>() {
            @Override
            public void onDone(String value, Throwable throwable) {
                got[0] = value;
                got[1] = throwable;
            }
        });
        task.set("ok");
        assertNull("nothing runs before the callback executor does", got[0]);
        assertEquals(1, queued.size());
        queued.get(0).run();
        assertEquals("ok", got[0]);
        assertNull(got[1]);
        assertEquals("ok", task.sync());
    }

    @Test
    public void failedTaskUnwrapsTheCause() {
        FutureTask<String> task = async.task();
        final Throwable[] got = new Throwable[1];
        IOException cause = new IOException("down");
        // The task fails before any callback exists. The callback added next is still queued
        // rather than run inline, and it receives the IOException, not its CompletionException
        // wrapper.
        task.onDone(null, new CompletionException(cause));
        task.addCallback(new Callback<String>() {
            @Override
            public void onDone(String value, Throwable throwable) {
                got[0] = throwable;
            }
        });
        queued.get(0).run();
        assertSame(cause, got[0]);
        // On failure get returns the given default, while sync rethrows the cause wrapped in a
        // CompletionException.
        assertEquals("fallback", task.get("fallback"));
        try {
            task.sync();
            fail();
        } catch (CompletionException e) {
            assertSame(cause, e.getCause());
        }
    }

    @Test
    public void cancelledTaskGivesNullAndCancellation() throws Exception {
        FutureTask<String> task = async.task();
        task.setException(new CancellationException());
        assertTrue(task.isCancelled());
        // A cancelled task gives null from sync instead of throwing.
        assertNull(task.sync());
        // Failing with an interrupt yields the very same cancelled future instance.
        assertSame(async.cancelledFuture(), async.failedFuture(new InterruptedException()));
    }

    @Test
    public void wrapRunsCallbackInCompletingThreadAndChainsListeners() {
        final List<String> order = new ArrayList<>();
        FutureTask<Integer> task = Async.wrap(new Callback<Integer>() {
            @Override
            public void onDone(Integer value, Throwable throwable) {
                order.add("first " + value);
            }
        });
        task.addCallback(new Callback<Integer>() {
            @Override
            public void onDone(Integer value, Throwable throwable) {
                order.add("second " + value);
            }
        });
        // successHandler gives a callback that maps the string to its length. Completing it with
        // "four" completes the task with 4, and both listeners have run in the order added by the
        // time onDone returns.
        task.successHandler(new SafeFunction<String, Integer>() {
            @Override
            public Integer apply(String value) {
                return value.length();
            }
        }).onDone("four", null);
        assertEquals(List.of("first 4", "second 4"), order);
    }
}
