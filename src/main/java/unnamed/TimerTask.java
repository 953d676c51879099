/*
 * Runs on the timer's thread, blocking on the timer's monitor until cancel notifies it, and then
 * marks the timer dead.
 */
package unnamed;

final class TimerTask implements Runnable {
  private Timer timer; 
  
  
  TimerTask(Timer timer) {
    this.timer = timer;
  }


  public final void run() {
    if (!Timer.isCancelled(timer)) {
      try {
        // cancel notifies the timer's waiters under the same lock
        synchronized (timer) {
          // The check is repeated under the lock, so a cancel that lands just before the wait is
          // not missed and the wait cannot block forever.
          if (!Timer.isCancelled(timer)) {
            timer.wait(0);
          }
        }
      } catch (InterruptedException e) {
      }
      
      synchronized(this) {
        if (!Timer.isCancelled(timer)) {
          ((EventDispatcher) null).postEvent(new ActionEvent(this, 0), null);
        }
      }
    }
    
    // Reached on every path out of run, so any later call to start throws.
    Timer.markDead(timer, true); 
  }
}
