package unnamed;

final public class ActionEvent extends Event {

	private final int actionId;

	public ActionEvent(Object owner, int actionId) {
		super();
		// The action id is fixed at construction.
		this.actionId = actionId;
	}

	public final int getActionId() {
		return actionId;
	}
}
