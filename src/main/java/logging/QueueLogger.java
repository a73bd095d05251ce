/*
 * A logger that turns each call into a LogEvent and appends it to a caller-supplied queue instead
 * of writing output. info and error pass the message with no arguments and no throwable, and
 * formatting and delivery are left to whatever drains the queue. Because LogEvent keeps only the
 * source and arguments, most values set in enqueue do not survive.
 */
package logging;

import java.util.Queue;

import logapi.Logger;
import logapi.Marker;
import logsupport.LoggerConfig;

public class QueueLogger implements Logger {
    LoggerConfig source;
    String loggerName;

    Queue<LogEvent> queue;

    public QueueLogger(LoggerConfig source, Queue<LogEvent> queue) {
        this.source = source;
        this.loggerName = source.getName();
        this.queue = queue;
    }

    private void log(LogLevel level,
                     Marker marker, String format, Throwable throwable) {
        enqueue(level, marker, format, null, throwable);
    }

    private void enqueue(LogLevel level,
                         Marker marker, String format,
                         Object arg[], Throwable throwable) {

        LogEvent event = new LogEvent();

        event.setTime(System.currentTimeMillis());
        event.setLevel(level);
        event.setSource(this.source);
        event.setLoggerName(this.loggerName);
        event.setMarker(marker);

        event.setMessage(format);
        event.setThreadName(Thread.currentThread().getName());
        event.setArguments(arg);
        event.setThrowable(throwable);
        // Runs on the calling thread, so a queue shared across threads must handle concurrent
        // adds. On a full capacity-limited queue, Queue.add throws IllegalStateException.
        queue.add(event);
    }

    @Override
    public String getName() {
        return loggerName;
    }

    @Override
    public void info(String format) {
        log(LogLevel.INFO,
                null, format, (Throwable) null);
    }

    @Override
    public void error(String format) {
        log(LogLevel.ERROR,
                null, format, (Throwable) null);
    }
}
