package app.nio.listener;

/**
 * Marker interface with no methods, so any class can implement it without adding code.
 */
public interface MessageListener {
}
