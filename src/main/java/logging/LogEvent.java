/*
 * An event record handed to QueueLogger's queue. Only the source config and the argument array are
 * kept. The other setters accept their values and discard them, so time, level, logger name,
 * message, marker, thread name and throwable are lost.
 */
package logging;

import logapi.Marker;
import logsupport.LoggerConfig;

public class LogEvent implements LogEventSink {
    LoggerConfig source;
    Object arguments[];

    public LoggerConfig getSource() {
        return source;
    }

    @Override
    public void setTime(long nanos) {

    }

    @Override
    public void setLoggerName(String name) {

    }

    @Override
    public void setThrowable(Throwable throwable) {

    }

    @Override
    public void setMarker(Marker marker) {

    }

    @Override
    public void setLevel(LogLevel eventLevel) {

    }

    public void setSource(LoggerConfig source) {
        this.source = source;
    }

    public void setArguments(Object arguments[]) {
        this.arguments = arguments;
    }

    @Override
    public void setMessage(String message) {

    }

    @Override
    public void setThreadName(String name) {

    }
}
