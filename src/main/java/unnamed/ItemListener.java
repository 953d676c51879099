package unnamed;

/**Listener handling state events. */
public interface ItemListener extends EventListener {
	/**
	 * Handle event.
	 * @param ae event to process
	 */
	public abstract void handle(StateEvent ae);
}
