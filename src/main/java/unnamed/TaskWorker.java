package unnamed;

import com.velvelor.cameleon.CameleonMIDlet;
import com.velvelor.cameleon.DebugLog;

import java.util.Enumeration;
import java.util.Vector;

/** Extends {@link Thread} - The worker thread polls its task queue and executes the found tasks. */
public final class TaskWorker extends Thread {

	/**Lock the worker waits on while no tasks are pending */
	private final Object monitor = new Object();

	/**Collection holding execution tasks */
	private final Vector tasks = new Vector();

	/**Reference to the MIDlet, notified when a task fails */
	private final CameleonMIDlet midlet;

	/**Flag to stop the worker thread. */
	private boolean stopRequested = false;

	/** Constructor creates and runs a thread */
	public TaskWorker(CameleonMIDlet midlet, boolean defaultWorker) {
		// midlet is assigned before start, so run sees it.
		this.midlet = midlet;
		start();
	}

	/**Executes the tasks and waits for more to continously run, until stopRequested */
	public final void run() {

		DebugLog.log("Worker started");

		while (!stopRequested) {

			// if there are no tasks pending, the worker sleeps; the check holds the lock that
			// submit and shutdown notify under, so no wake-up comes between it and the wait
			synchronized (monitor) {
				if (tasks.isEmpty() && !stopRequested) {
					try {
						// Woken by submit or shutdown. shutdown sets the flag before notifying, so the
						// loop ends after this pass.
						monitor.wait();
					} catch (InterruptedException e) {}
				}
			}

			// some tasks are available
			synchronized (tasks) {

				// nextElement is never called, so hasMoreElements stays true while any element
				// remains. The loop drains the queue in submission order, and submit blocks on the
				// tasks lock until it finishes.
				for (Enumeration it = tasks.elements(); it.hasMoreElements();) {

					Task task = (Task) tasks.firstElement();
					tasks.removeElementAt(0);

					try {
						// Any Throwable from a task is logged and the screen repainted, so one
						// failing task does not end the worker.
						task.run();
					} catch (Throwable e) {
						DebugLog.log("Exception executing task");
						DebugLog.log("  task: " + task.describe());
						DebugLog.log("  exception: " + e.getClass().getName());
						DebugLog.log("  message: " + e.getMessage());
						e.printStackTrace();
						midlet.showDebugConsole();
					}
				}
			}
		} // while
	}

	/**Submits a task and wakes up the worker */

	public final void submit(Task task) {

		synchronized (tasks) {
			tasks.addElement(task);
		}

		synchronized (monitor) {
			monitor.notify();
		}
	}

	/**Stops the worker thread */
	public final void shutdown() {
		// The worker exits after it finishes the tasks already queued.
		stopRequested = true;
		// wakeup worker thread to make it stop
		synchronized (monitor) {
			monitor.notifyAll();
		}
	}
}
