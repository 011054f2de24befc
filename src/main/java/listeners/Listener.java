package listeners;

/**
 * Marker for the listeners that ListenerHolder wraps.
 */
public interface Listener {
}
