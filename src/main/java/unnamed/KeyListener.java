package unnamed;

/**Listener handling key events. */
public interface KeyListener extends EventListener {
	/**
	 * Handle event.
	 * @param event event to process
	 */
	public abstract void handle(KeyEvent event);
}
