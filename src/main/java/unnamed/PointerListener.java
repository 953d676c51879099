package unnamed;

/**
 * An interface to receive notification of pointer device events.
 */
public interface PointerListener extends EventListener {
  /**
   * A handle() method that receives a PointerEvent 
   * object when a pointer event on the screen occurs.
   * 
   * @param event
   * A pointer event which occurred on a device, e.g. a click or drag
   * 
   */
  public void handle(PointerEvent event);
}
