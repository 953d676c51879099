package unnamed;

/**
 * Base of every listener the EventDispatcher delivers to.
 */
public interface EventListener {
}
