package unnamed;

import com.velvelor.cameleon.CameleonMIDlet;
import com.velvelor.cameleon.DebugLog;

import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**DataStore class
 * Wrapper of MIDP RecordStore. Provides methods for managing resources.
 * Performs a direct reading of an RMS record based on record ID.
 * Also provides glyph rendering helpers.
 */

public class DataStore {

	/**Pointer to J2ME Record Store */
	private RecordStore store;

	/**Name of the DataStore */
	private String name;

	public DataStore(String storeName, boolean createNew) throws IOException {
		this(storeName, createNew, true);
	}

	public DataStore(String storeName, boolean createNew, boolean doBuildNamePrefix) throws IOException {

		// With doBuildNamePrefix false, storeName is used as given.
		if (doBuildNamePrefix)
			name = CameleonMIDlet.buildStoreName("ds", storeName, "");
		else
			name = storeName;

		DebugLog.log("Datastore: " + name);

		try {
			store = RecordStore.openRecordStore(name, createNew);

			// A null store leaves every method a no-op, returning 0 or an empty array.
			if (store == null)
				return;

			DebugLog.log(" datastore open");

		} catch (RecordStoreException e) {
			throw new IOException("Record store open error: " + e.getClass().getName() + ": " + e.getMessage());
		}
	}

	public final void close() {

		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (RecordStoreException e) {
			}
		}

	}

	/**Synchronized add of Record Store
	 * @param data the data to store in RMS
	 * @return the new record id, or 0 if the data was not stored
	 */

	public final synchronized int addRecord(byte[] data) {

		if (store != null)
			try {

				// On failure 0 is returned. MIDP record ids start at 1, so 0 never names a stored
				// record.
				return store.addRecord(data, 0, data.length);

			} catch (RecordStoreException e) {
				e.printStackTrace();
				DebugLog.log(data.length + " b NOT sroted in data store: " + e.getClass().getName());
				// data storing error, 0 is returned
			}

		return 0;
	}

	/**get the record with the given id from RMS, or an empty array if it cannot be read
	 */
	public final byte[] getRecord(int recID) {

		if (store != null)
			try {

				return store.getRecord(recID);

			} catch (RecordStoreException e) {

				e.printStackTrace();

				DebugLog.log("NO data stored for #" + recID);
			}

		// Never null; an unreadable record gives an empty array.
		return new byte[] {};
	}

	public final void clear() {
		if (store != null)
			try {
				int n = store.getNextRecordID() - 1;
				// Tries ids 0 to the last one handed out. Ids that do not exist throw and are skipped.
				for (int i = 0; i <= n; i++)
					try {
						store.deleteRecord(i);
						DebugLog.log("DS " + name + " removed rec #" + i);
					} catch (RecordStoreException e) {
					}
			} catch (RecordStoreException e1) {
			}
	}

	public final String getName() {
		return name;
	}

	// glyph rendering
	private DataStore() {
	}

	/**
	 * Returns ARGB pixels, (advance + 2*blurLevel) wide and (cell height + 2*blurLevel) high. For
	 * example, width 6, height 10 and blur 1 give 8*12 = 96 ints.
	 */
	public static int[] renderGlyph(Font font, Color color, char c, int blurLevel) {
		if (font == null)
			throw new IllegalArgumentException("font cannot be null");
		if (color == null)
			throw new IllegalArgumentException("color cannot be null");

		// Only RGB is kept; alpha comes from getAlpha.
		final int colorRGB = (color.getRgb() & 0x00ffffff);
		final int alpha = color.getAlpha();

		Glyph glyph = font.getGlyph(c);
		int[] aData;

		if (glyph != null) {
			byte[] bData = glyph.getData();
			int w = glyph.getWidth() + blurLevel * 2;
			aData = new int[(font.getMetrics().getValue() + blurLevel * 2) * w];
			for (int i = 0; i < bData.length; i++) {
				if (bData[i] == 0)
					continue;
				int currAlpha = (bData[i] & 0xFF);
				// Coverage is scaled by the colour alpha, and pixels that end up fully transparent
				// are skipped.
				currAlpha = (BlendTables.mulTable[alpha][currAlpha]);
				if (currAlpha == 0)
					continue;
				blur(i, glyph.getWidth(), w, blurLevel, aData);
			}
			// blend:
			for (int i = 0; i < aData.length; i++) {

				if (aData[i] != 0) {
					// Accumulated coverage (0..255) is scaled by alpha again and placed in the top
					// byte.
					aData[i] = ((BlendTables.mulTable[alpha][aData[i]]) << 24) | colorRGB;
				}
			}
		} else
			aData = new int[0];
		return aData;
	}

	/**
	 * Adds a (2*blurLevel+1)-square weight kernel around source pixel idx, shifted by the
	 * blurLevel margin. blurLevel must be at least 1, since the table index is blurLevel-1.
	 */
	private static void blur(int idx, int w, int wt, int blurLevel, int[] aData) {

		int x = (idx % w) + blurLevel;
		int y = (idx / w) + blurLevel;
		for (int yy = 0; yy < (blurLevel << 1) + 1; yy++) {
			for (int xx = 0; xx < (blurLevel << 1) + 1; xx++) {
				int pos = ((y - blurLevel) + yy) * wt + ((x - blurLevel) + xx);
				// A pixel that reaches 255 stays clamped there.
				if (aData[pos] < 0xff) {
					aData[pos] = aData[pos] + BlendTables.weightTables[blurLevel - 1][(yy * ((blurLevel << 1) + 1)) + xx];
					if (aData[pos] > 0xff)
						aData[pos] = 0xff;
				}
			}
		}
	}

	public static int charWidth(Font font, char ch) {

		if (font == null)
			throw new IllegalArgumentException("font cannot be null");

		Glyph glyph = font.getGlyph(ch);
		if (glyph == null) {
			return 0;
		}
		// A missing glyph counts as 0.
		return glyph.getWidth();

	}

	/** Returns total width of the string */
	public static int stringWidth(Font font, String string) {
		if (font == null)
			throw new IllegalArgumentException("font cannot be null");

		int w = 0;
		// string must be non-null.
		for (int i = 0; i < string.length(); i++) {
			w += charWidth(font, string.charAt(i));
		}
		return w;
	}
}
