package logapi;

/**
 * Tags a log event.
 */
public interface Marker {
}
