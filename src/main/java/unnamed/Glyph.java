/*
 * Stores a glyph's width and data array as given, without copying; the font argument is not kept.
 */
package unnamed;

public final class Glyph {
  
    private int width;
    
    private byte data[];

    public Glyph(Font font, int width, byte[] data) {
        this.width = width;
        this.data = data;
    }

    public final byte[] getData() {
        return data;
    }

    public final int getWidth() {
        return width;
    }
}
