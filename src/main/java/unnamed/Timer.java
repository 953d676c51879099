/*
 * One-shot timer whose start runs a TimerTask on a new thread, and whose cancel wakes that task.
 * Once the task finishes, the timer is marked dead, and start throws from then on.
 */
package unnamed;

public final class Timer {
  private Thread thread;
  private boolean cancelled;
  private boolean dead;
  
  public final void cancel() {
    synchronized(this) {
      cancelled = true; 
      // This wakes a TimerTask that is blocked in wait on this timer's monitor.
      notifyAll();
    }
  }
  
  
  public final void start() {
    if (dead) {
      throw new IllegalStateException("timer is already dead"); 
    }
    
    if (thread != null && thread.isAlive()) {      
      throw new IllegalStateException("timer is already running"); 
    }
    
    // The flag is cleared before the thread starts, so a new run does not see an earlier cancel.
    cancelled = false; 
    thread = new Thread(new TimerTask(this));
    thread.start();
  }


  static boolean isCancelled(Timer timer) {
    return timer.cancelled;
  }


  static void markDead(Timer timer, boolean value) {
    timer.dead = true;
  }
}
