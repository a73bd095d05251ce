/*
 * Wraps an Executor so that submitted tasks run one at a time, in submission order, on the
 * underlying executor.
 */
package app.enrollment;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public class SerialExecutor {
    public static Executor serialExecutor(Executor executor) {
        return new Executor() {
            Runnable active;

            final ArrayDeque<Runnable> tasks = new ArrayDeque<>();

            synchronized void scheduleNext() {
                active = tasks.poll();

                if (active != null) {
                    executor.execute(active);
                }
            }

            @Override
            public synchronized void execute(final Runnable r) {
                // Each wrapped task schedules the next in finally, so a throwing task does not
                // stall the queue. active is null only when nothing is queued or running.
                tasks.add(() -> {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                });

                if (active == null) {
                    scheduleNext();
                }
            }
        };
    }
}
