package unnamed;

import java.util.Vector;

/**
 * Holds a list of <code>EventBinding</code>'s in order
 * they were enqueued.
 */
public final class EventQueue {

	/**
	 * Collection holding the enqueued jobs.
	 */
	private Vector tasks = new Vector();

	/**
	 * Check whether the queue is empty or not
	 *
	 * @return <em>true</em> if no jobs are queued, <em>false</em>
	 *         otherwise (enqued jobs)
	 */
	public final boolean isEmpty() {

		if (this.tasks.size() == 0)
			return true;

		return false;
	}

	/**
	 * Creates <code>EventBinding</code> instance and
	 * queues it. Notifies consumer about availability of
	 * job.
	 *
	 * @param event the event
	 * @param listeners the listeners to call
	 */
	public final void enqueue(Event event, Vector listeners) {

		synchronized (this) {
			EventBinding binding = new EventBinding(this, event, listeners);
			this.tasks.addElement(binding);
			// Wakes every thread waiting on this queue.
			this.notifyAll();
		}

	}

	/**
	 * Removes first available consumer job.
	 *
	 * @return consumer job in queue
	 */
	public final EventBinding dequeue() {

		synchronized (this) {

			EventBinding dequeuedElement;
			// The queue must be non-empty; check isEmpty first, otherwise elementAt throws.
			dequeuedElement = (EventBinding) this.tasks.elementAt(0);
			this.tasks.removeElement(dequeuedElement);
			return dequeuedElement;

		}
	}
}
