/*
 * Keeps images by Integer id in a hash table. An unknown id is logged and gives null, and putting
 * an existing id replaces its image.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

final public class ImageLibrary {

	private Hashtable images = new Hashtable();

	public final void put(Integer id, Image im) {
		images.put(id, im);
	}

	public final Image get(Integer id) {
		if (!images.containsKey(id)) {
			com.velvelor.cameleon.DebugLog.log("image library missing image " + id);
			return null;
		}
		return (Image) images.get(id);
	}

	public final void clear() {
		images.clear();
	}
}
