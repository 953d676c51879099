package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import com.velvelor.cameleon.DebugLog;

public final class EventDispatcher extends Thread {

	/**
	 * Creates and starts a new async queue event dispatcher.
	 * 
	 */
	public static EventDispatcher create(boolean flag) {
		EventDispatcher dispatcher = new EventDispatcher();
		// The dispatcher thread is already running when it is returned.
		dispatcher.start();
		return dispatcher;
	}

	private final EventQueue queue = new EventQueue();
	private boolean stopped;

	/**
	 * Post a event to the specified listener.
	 * 
	 * @param event the event to post
	 * @param listener the event listener 
	 */
	public final void postEvent(Event event, EventListener listener) {
		if (event == null) {
			throw new IllegalArgumentException("event cannot be null");
		}
		if (listener == null) {
			throw new IllegalArgumentException("listener cannot be null");
		}
		Vector listeners = new Vector();
		listeners.addElement(listener);
		enqueue(event, listeners);
	}

	/**
	 * Enqueue the listeners associated with an event (and also the event) for later
	 * handling to all listeners.
	 * 
	 * @param event The event to enqueue
	 * @param listeners the listeners to call when dispatching is done
	 */
	public final void enqueue(Event event, Vector listeners) {
		// A null or empty listener list is rejected before the event is checked.
		if (listeners == null || listeners.size() == 0) {
			throw new RuntimeException("empty listeners");
		}
		if (event == null) {
			throw new IllegalArgumentException("event cannot be null");
		}
		if (listeners.size() > 0) {
			queue.enqueue(event, listeners);
		}
	}

	private EventDispatcher() {
	}

	public final void run() {
		DebugLog.log("EventDispatchThread started");

		while (!stopped) {
			try {
				// The check holds the lock that enqueue and shutdown notify under, so no wake-up
				// comes between it and the wait.
				synchronized (queue) {
					if (queue.isEmpty() && !stopped) {
						try {
							// shutdown() notifies this monitor so the loop can see the stopped flag.
							queue.wait();
						} catch (InterruptedException ex) {
							if (queue.isEmpty()) {
								continue;
							}
						}
					}
				}
				// The whole queue is drained while holding its lock, so listeners run with the
				// lock held.
				synchronized (queue) {
					while (!queue.isEmpty()) {
						EventBinding binding;
						if ((binding = queue.dequeue()) != null) {
							Event event = binding.getEvent();
							Vector listeners = binding.getListeners();
							if (event != null && listeners != null) {
								Enumeration elements = listeners.elements();

								while (elements.hasMoreElements()) {
									EventListener listener;
									if ((listener = (EventListener) elements.nextElement()) != null) {
										try {
											if (event instanceof ActionEvent && listener instanceof ActionListener) {
												((ActionListener) listener).handle((ActionEvent) event);
											} else if (event instanceof KeyEvent && listener instanceof KeyListener) {
												((KeyListener) listener).handle((KeyEvent) event);
											} else {
												// Only ActionEvent to ActionListener, KeyEvent to
												// KeyListener and PointerEvent to PointerListener are
												// delivered. Any other pair throws, and the catch
												// below logs it so the remaining listeners still
												// run.
												if (!(event instanceof PointerEvent) || !(listener instanceof PointerListener)) {
													throw new IllegalArgumentException("Unknown event type: " + event.getClass().getName() + ", " + listener.getClass().getName());
												}

												((PointerListener) listener).handle((PointerEvent) event);
											}
										} catch (Throwable t) {
											DebugLog.log("Error dispatching event");
											DebugLog.log(t.getClass().getName());
											DebugLog.log(t.getMessage());
											t.printStackTrace();
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				// Errors outside a listener are printed, and the loop continues until stopped.
				ex.printStackTrace();
			}
		}
	}

	public final void shutdown() {
		stopped = true;
		if (queue != null) {
			synchronized (queue) {
				queue.notifyAll();
			}
		}
	}
}
