package logging;

import logapi.Marker;

/**
 * Receives the parts of one log event.
 */
public interface LogEventSink {
    void setTime(long time);

    void setLoggerName(String name);

    void setThrowable(Throwable throwable);

    void setMarker(Marker marker);

    void setLevel(LogLevel level);

    void setMessage(String message);

    void setThreadName(String name);
}
