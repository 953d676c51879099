package unnamed;

/**
 * A key press, release or repeat. Any action other than 0, 1 or 2 answers false to all three
 * checks.
 */
public final class KeyEvent extends Event {

	private int keyCode;
	private int action;

	/** Creates a new key event.
	 * 
	 * @param keyCode the key code
	 * @param action 0 press, 1 release, 2 repeat */
	public KeyEvent(int keyCode, int action) {
		this.keyCode = keyCode;
		this.action = action;
	}

	public final int getKeyCode() {
		return keyCode;
	}

	public final boolean isPressed() {
		if ( action == 0 ) return true;
		return false;
	}

	public final boolean isReleased() {
		if ( action == 1 ) return true;
		return false;
	}

	public final boolean isRepeated() {
		if ( action == 2 ) return true;
		return false;
	}
}
