package logsupport;

/**
 * The configuration a logger is made from.
 */
public interface LoggerConfig {
    String getName();
}
