package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Defines an object that is stored in a RecordIndexStore.
 * ID is set when object is loaded from the store.
 */

public abstract class StorableEntity {

	/**
	 * Null until given to the constructor or set by load; RecordIndexStore.add rejects entities
	 * without an id.
	 */
	private String entityId;

	public StorableEntity() {}

	public StorableEntity(String id) {
		entityId = id;
	}

	/** @return the string id of the entity. */
	public final String getId() {
		return entityId;
	}

	/**
	 * Package-private so the store can assign the id on load.
	 */
	final void setId(String id) {
		entityId = id;
	}

	/** Writes the serializable object using DataOutputStream.<p>
	 * Used when toBytes returns null or an empty array.
	 * @param out the stream to write object data in
	 */

	public abstract void write(DataOutputStream out) throws IOException;

	/** Generates a byte array representation of the object. */
	public abstract byte[] toBytes();

	/** Get the object from a byte array, conforming to toBytes.
	 * @param data the stored record bytes
	 */
	public abstract void fromBytes(byte[] data);

}
