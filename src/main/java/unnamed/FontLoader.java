/*
 * Loads bitmap fonts from class-path resources into Font objects. loadFont turns a name and size
 * into a resource path. loadFontResource checks the signature, reads the header, then a table of
 * characters with their widths, then one bitmap per character of width times cell height bytes in
 * table order. Every read or format failure leaves as IllegalArgumentException, and both streams
 * are closed in all cases.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class FontLoader {
	private static String fontPath = "/com/velvelor/cameleon/cameleonapp/fonts/";
	/**
	 * Bytes every font resource must start with, compared byte for byte before any header field is
	 * read.
	 */
	private static byte[] signature = { -33, -33 };

	private FontLoader() {}

	// loads a dlf font resource and constructs a Font object
	private static Font loadFontResource(String fontResource) {
		if (fontResource == null)
			throw new IllegalArgumentException("fontResource cannot be null");
		/**Use the resource of this class, not of the Midlet*/
		InputStream is = FontLoader.class.getResourceAsStream(fontResource);
		if (is == null)
			throw new IllegalArgumentException("Resource '" + fontResource + "' not found");

		final DataInputStream dis = new DataInputStream(is);

		byte[] sg = new byte[signature.length];
		try {
			dis.readFully(sg);
			for (int i = 0; i < sg.length; i++)
				if (sg[i] != signature[i])
					throw new IllegalArgumentException("Resource '" + fontResource + "' has invalid signature");
			int lineSpacing = dis.readInt();
			String fontName = dis.readUTF();
			int fontSize = dis.readInt();
			int cellHeight = dis.readInt();
			int numCharacters = dis.readInt();
			Vector chars = new Vector();
			Hashtable widths = new Hashtable();
			// The bitmaps follow only after the whole table, so widths are kept by character to
			// size each bitmap in the second pass.
			for (int i = 0; i < numCharacters; i++) {
				char c1 = dis.readChar();
				int width = dis.readInt();
				chars.addElement(new Character(c1));
				widths.put(new Character(c1), new Integer(width));
			}
			Hashtable bmpData = new Hashtable(numCharacters);
			for (int i = 0; i < chars.size(); i++) {
				Character c1 = (Character) chars.elementAt(i);
				Integer width = (Integer) widths.get(c1);
				// For example, a glyph 6 wide in a cell 12 high takes 72 bytes.
				byte[] data = new byte[width.intValue() * cellHeight];
				dis.readFully(data);
				bmpData.put(c1, new DataBlock(width, data));
			}

			IntBox metrics = new IntBox(cellHeight);
			Font font = new Font(fontName, 0, fontSize, metrics, bmpData);
			return font;
		} catch (EOFException e) {
			throw new IllegalArgumentException("Premature end of font file");
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot read font: " + e.getMessage());
		} finally {
			try {
				dis.close();
				is.close();
			} catch (IOException e) {}
		}
	}

	public synchronized static Font loadFont(String fontName, int fontSize) {
		// For example, name "sans" and size 12 give "sans-12.dlf" under fontPath, while a name
		// starting with "/" is kept as an absolute resource path.
		String fontNameWithSize = fontName + "-" + fontSize + ".dlf";
		if (!fontNameWithSize.startsWith("/"))
			fontNameWithSize = fontPath + fontNameWithSize;
		return loadFontResource(fontNameWithSize);
	}

}
