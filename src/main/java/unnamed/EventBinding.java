/*
 * Holds one event together with the Vector of listeners it goes to, both fixed at construction. A
 * null event or a null listener Vector makes the constructor throw IllegalArgumentException.
 */
package unnamed;

import java.util.Vector;

final class EventBinding {
    
    private Event event;
    
    private Vector listeners;

    public EventBinding(EventQueue queue, Event event, Vector listeners) {
        if (event == null) {
            throw new IllegalArgumentException("event cannot be null");
        }
        if (listeners == null) {
            throw new IllegalArgumentException("listeners cannot be null");
        }
        this.event = event;
        this.listeners = listeners;
    }

    public final Event getEvent() {
        return event;
    }

    public final Vector getListeners() {
        return listeners;
    }
}
