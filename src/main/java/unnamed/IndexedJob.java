package unnamed;

final public class IndexedJob extends Command {

	private final int index;

	public IndexedJob(Object owner, int index) {
		super();
		// The index is fixed at construction.
		this.index = index;
	}

	public final int getIndex() {
		return index;
	}
}
