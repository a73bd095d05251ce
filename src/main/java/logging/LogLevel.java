package logging;

/**
 * Severity of a log event.
 */
public enum LogLevel {
    INFO, ERROR
}
