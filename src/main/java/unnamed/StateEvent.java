package unnamed;

/**
 * Carries a value and a state. Any state other than 0, 1 or 2 answers false to all three checks.
 */
public final class StateEvent extends Command {

	private int value;
	private int state;

	/** Creates a new value event.
	 * 
	 * @param value value of the event
	 * @param type state of the event: 0 idle, 1 active, 2 done */
	public StateEvent(int value, int type) {
		this.value = value;
		this.state = type;
	}

	/**
	 * Returns the value of this event.
	 * 
	 * @return the value
	 */
	public final int getValue() {
		return value;
	}

	public final boolean isIdle() {
		if ( state == 0 ) return true;
		return false;
	}

	public final boolean isActive() {
		if ( state == 1 ) return true;
		return false;
	}

	public final boolean isDone() {
		if ( state == 2 ) return true;
		return false;
	}
}
