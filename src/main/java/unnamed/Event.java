package unnamed;

/**
 * Base of everything the EventDispatcher queues for its listeners.
 */
public abstract class Event {
}
