/*
 * Adapts a FutureTask to a Callback so one async operation's outcome completes another task.
 */
package app.enrollment;

import com.briredex.cloudpay.async.Callback;
import com.briredex.cloudpay.async.FutureTask;

public class TaskCallback<T> implements Callback<T> {
	private final FutureTask<T> task;

	private TaskCallback(final FutureTask<T> task) {
		this.task = task;
	}

	public static <T> Callback<T> wrap(final FutureTask<T> task) {
		return new TaskCallback<>(task);
	}

	@Override
	public void onDone(final T result, final Throwable error) {
		// A non-null error takes precedence over any result passed alongside it.
		if (error != null) {
			task.setException(error);
		} else {
			task.set(result);
		}
	}
}
