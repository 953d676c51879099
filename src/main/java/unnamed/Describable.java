package unnamed;

/**
 * Implemented by objects that can return to their default settings and describe themselves.
 */
public interface Describable {
  /**
   * Sets the default state, i.e. usual settings and values for 
   * normal operation.
   */
  public void reset(); 
  
  
  public String describe(); 
}
