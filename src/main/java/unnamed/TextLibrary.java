/*
 * Maps Integer ids to strings, printing the whole table on each lookup and each added text. A
 * missing id gives null.
 */
package unnamed;

import java.util.Hashtable;

final public class TextLibrary {
	private final Hashtable texts;

	public TextLibrary() {
		texts = new Hashtable();
	}

	public final String get(int id) {
		System.out.println("get text #" + id + " " + texts);
		return (String) texts.get(new Integer(id));
	}

	public final void put(Integer intId, String text) {
		texts.put(intId, text);
		System.out.println(" new text in text library: #" + intId + ": \"" + text + "\"");
	}

}
