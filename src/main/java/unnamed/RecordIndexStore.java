package unnamed;

import com.velvelor.cameleon.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/** Record store implementation. Store entities into RMS storage.
 * @see StorableEntity
 */
public final class RecordIndexStore {

	/**
	 * All record access synchronizes on this store, so reads and writes from different threads do
	 * not interleave.
	 */
	private RecordStore recordStore;
	/**
	 * Maps entity id to Integer RMS record id. It is persisted in record 1 as a short entry count,
	 * then a UTF id and an int record id for each entry.
	 */
	private Hashtable index;

	public RecordIndexStore(String rmsStorageName, boolean create) {

		if (rmsStorageName == null)
			throw new IllegalArgumentException("rmsStorageName cannot be null");

		DebugLog.log("openig record store " + rmsStorageName);

		try {
			recordStore = RecordStore.openRecordStore(rmsStorageName, create);
		} catch (RecordStoreException e) {
			throw new StoreException("Repository " + rmsStorageName + " open error: (" + e.getClass().getName()
			        + "): " + e.getMessage());
		}

		if (recordStore == null)
			throw new StoreException("Repository " + rmsStorageName + " open error: no RMS recordstore!");

		DebugLog.log("record store " + rmsStorageName + " open");

		int recordsCount = 0;
		try {
			recordsCount = recordStore.getNumRecords();
			DebugLog.log("  " + recordsCount + " records, " + recordStore.getSize() + " bytes total");
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		}

		// Any existing record means record 1 is taken to be the index, since saveIndex adds it as
		// the first record of a new store.
		if (recordsCount > 0) {

			// index present
			DebugLog.log("  loading cache index record ...");

			try {

				DebugLog.log("  cache index record size: " + recordStore.getRecordSize(1));

				byte[] flux = getRecord(1);

				DebugLog.log("record store index open");

				index = new Hashtable();
				ByteArrayInputStream tableStream = new ByteArrayInputStream(flux);
				DataInputStream tableDataStream = new DataInputStream(tableStream);

				try {
					// The count is stored as a short, so the format holds at most 32767 entries.
					short n = tableDataStream.readShort();
					for (short i = 0; i < n; i++) {
						final String entityID = tableDataStream.readUTF();
						final Integer rmsID = new Integer(tableDataStream.readInt());
						index.put(entityID, rmsID);
					}

					DebugLog.log(" index entries: " + index.size());
					DebugLog.log(" index: " + index);
					// A loaded index ends construction here; the create branch below is only for
					// an empty store or an unreadable index.
					return;

				} catch (IOException e) {
					// Index should never be corrupt
					deleteRecord(1); // - delete index record
					index = null;
					throw new RecordStoreException(e.getMessage());
				} finally {
					try {
						tableDataStream.close();
						tableStream.close();
					} catch (IOException e) {}
				}

			} catch (RecordStoreException e) {
				// No index present
				DebugLog.log("  cache index record missing or open error: ");
				DebugLog.log("    " + e.getClass().getName());
				DebugLog.log("    " + e.getMessage());
			}
		}

		// Reached with index still null. With create, an empty index is added as a new record;
		// without it, opening fails.
		if (create) {
			// create the index
			try {
				// Record ids are never handed out again, so a store whose index is unreadable or
				// gone starts anew for the index to get record 1.
				if (recordsCount > 0) {
					recordStore.closeRecordStore();
					RecordStore.deleteRecordStore(rmsStorageName);
					recordStore = RecordStore.openRecordStore(rmsStorageName, true);
				}
				saveIndex();
			} catch (RecordStoreException e1) {
				throw new StoreException("Repository " + rmsStorageName + " index create error: " + e1.getMessage());
			}
		} else {
			throw new StoreException("Repository " + rmsStorageName + " index missing");
		}

	}

	public final void close() {
		try {
			if (recordStore == null)
				return;
			recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/**ADD AN ENTITY TO THE STORE
	 * Entity must have a id and the id must be unique.
	 */
	public final void add(StorableEntity entity) {
		// id must always be not null
		if (entity.getId() == null)
			throw new IllegalArgumentException("id in entity is not set");

		// Uniqueness is checked against the index only, not against stored record contents.
		if (index.get(entity.getId()) != null) // an entity with this id is already added to the store
			throw new IllegalArgumentException("entity id is not unique");

		// store in record storage
		byte[] entityBytes = null;
		byte[] entityData = entity.toBytes();

		// toBytes takes precedence; write is used only when it returns null or an empty array.
		if ((entityData == null) || (entityData.length == 0)) { // not serialized directly, generate bytes
			ByteArrayOutputStream entityStream = new ByteArrayOutputStream();
			DataOutputStream entityDataStream = new DataOutputStream(entityStream);
			try {
				entity.write(entityDataStream);
			} catch (IOException e1) {
				throw new StoreException("entity write error: " + e1.getMessage());
			} finally {
				try { // entity output flush & close
					entityDataStream.close();
					entityStream.close();
				} catch (IOException e) {}
			}

			// Taken after close, so the DataOutputStream has been flushed into the buffer.
			entityBytes = entityStream.toByteArray();
		} else
			// .. entity provided its bytes directly - use them
			entityBytes = entityData;

		try {
			// The record is added before the index is updated. If adding or saving fails, the
			// entity leaves the index again and the caller gets the error.
			int rmsID = addRecord(entityBytes);
			index.put(entity.getId(), new Integer(rmsID));
			DebugLog.log("  " + entity.getId() + " stored in RMS as #" + rmsID);
			// The whole index record is rewritten after every change.
			saveIndex();
		} catch (RecordStoreException e1) {
			e1.printStackTrace();
			index.remove(entity.getId());
			throw new StoreException("entity store error: " + e1.getMessage());
		}

	}

	/** @return  boolean value showing whether an entity with id is present in repository
	 * @param   id                id to test
	 */
	public final boolean contains(String id) {
		if (id == null)
			throw new IllegalArgumentException("id cannot be null");

		if (index.get(id) != null)
			return true;

		return false;
	}

	/**LOAD - fill the entity with the data already in the repository on RMS */
	public final boolean load(String id, StorableEntity entity) throws RecordStoreException {

		if (id == null)
			throw new IllegalArgumentException("id cannot be null");

		Integer rmsID = (Integer) index.get(id);
		if (rmsID == null)
			return false;

		// Read failures propagate to the caller as RecordStoreException.
		byte[] recBytes = getRecord(rmsID.intValue());

		// restore the entity from the record bytes
		entity.fromBytes(recBytes);

		// The id comes from the index key, overriding anything fromBytes set.
		entity.setId(id);

		return true;
	}

	/**UPDATE the stored entity with the entity set as param.
	 *If the entity id is not in the store, the entity is added. The old record is deleted.<br>
	 */
	public final void update(StorableEntity entity) {

		Integer rmsID = (Integer) index.get(entity.getId());

		// An id not yet in the index is treated as an add.
		if (rmsID == null) {
			add(entity);
			return;
		}

		int intRmsID = rmsID.intValue();

		// store in record storage
		byte[] entityData = entity.toBytes();
		byte[] entityBytes = entityData;

		if ((entityData == null) || (entityData.length <= 0)) { // not serialized directly, generate bytes
			ByteArrayOutputStream entityStream = new ByteArrayOutputStream();
			DataOutputStream entityDataStream = new DataOutputStream(entityStream);
			try {
				entity.write(entityDataStream);
				entityBytes = entityStream.toByteArray();
			} catch (IOException e1) {
				throw new StoreException("entity write error: " + e1.getMessage());
			} finally {
				try { // entity output flush & close
					entityDataStream.close();
					entityStream.close();
				} catch (IOException e) {}
			}

		} else
			// .. entity provided its bytes directly - use them
			entityBytes = entityData;

		DebugLog.log("updating rms record " + intRmsID + " for entity " + entity.getId());
		DebugLog.log("   entity data size: " + entityBytes.length + " B");

		// --- CLEAR THE CURRENT RECORD BEFORE SAVING

		try {
			// Delete then add gives the entity a new record id, which replaces the old one in the
			// index. A failed delete is logged and the add still happens.
			deleteRecord(intRmsID);
		} catch (RecordStoreException e3) {
			e3.printStackTrace();
			DebugLog.log("Error deleting rms record: " + e3.getClass());
			DebugLog.log("message: " + e3.getMessage());
		}

		try {
			int rmsID1 = addRecord(entityBytes);
			index.put(entity.getId(), new Integer(rmsID1));
			saveIndex();
		} catch (RecordStoreException e2) {
			e2.printStackTrace();
			DebugLog.log("Error adding rms record: " + e2.getClass());
			DebugLog.log("message: " + e2.getMessage());
			// The old record is gone: the entity leaves the index, and the caller gets the error.
			index.remove(entity.getId());
			try {
				saveIndex();
			} catch (RecordStoreException e) {}
			throw new StoreException("entity update error: " + e2.getMessage());
		}
	}

	/**
	 * Remove the entity identified by id from the repository.
	 */
	public final void remove(String id) {

		// Precondition: id is in the index; otherwise rmsID is null here.
		Integer rmsID = (Integer) index.get(id);
		int intRmsID = rmsID.intValue();
		try {
			deleteRecord(intRmsID);
			index.remove(id);
			saveIndex();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 *	Update index in RMS
	 */
	private void saveIndex() throws RecordStoreException {
		boolean add = false;

		// A null index means no index record exists yet, so it is added as a new record instead of
		// overwriting record 1.
		if (index == null) {
			index = new Hashtable();
			add = true;
		}

		ByteArrayOutputStream tableStream = new ByteArrayOutputStream();
		DataOutputStream tableDataStream = new DataOutputStream(tableStream);

		try {
			tableDataStream.writeShort((short) index.size());

			String s = null;
			Integer rmsRecID = null;

			Enumeration e = index.keys();
			while (e.hasMoreElements()) {
				s = (String) e.nextElement();
				rmsRecID = (Integer) index.get(s);
				tableDataStream.writeUTF(s);
				tableDataStream.writeInt(rmsRecID.intValue());
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try { // index output flush & close
				tableDataStream.close();
				tableStream.close();
			} catch (IOException e) {}
		}

		// An existing index always lives in record 1.
		if (!add) {
			byte[] data = tableStream.toByteArray();
			synchronized (recordStore) {
				recordStore.setRecord(1, data, 0, data.length);
			}
		} else {
			addRecord(tableStream.toByteArray());
		}
	}

	private int addRecord(byte[] data) throws RecordStoreException {
		synchronized (recordStore) {
			return recordStore.addRecord(data, 0, data.length);
		}
	}

	private byte[] getRecord(int id) throws RecordStoreException {
		synchronized (recordStore) {
			return recordStore.getRecord(id);
		}
	}

	private void deleteRecord(int id) throws RecordStoreException {
		synchronized (recordStore) {
			recordStore.deleteRecord(id);
		}
	}
}
