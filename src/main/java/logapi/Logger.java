package logapi;

/**
 * A named logger of plain messages.
 */
public interface Logger {
    String getName();

    void info(String message);

    void error(String message);
}
