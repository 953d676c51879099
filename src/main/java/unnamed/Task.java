package unnamed;

/**
 * A unit of work that the TaskWorker runs and names in its log.
 */
public interface Task {
  /**
   * Does the task's work.
   */
  public void run(); 
  
  
  public String describe(); 
}
