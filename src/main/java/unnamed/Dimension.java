/*
 * Holds a width and height that no shown method changes after construction. Equality compares both
 * values, and the hash is built from both.
 */
package unnamed;

public final class Dimension {
    private int width, height;

    public Dimension() {
        this(0, 0);
    }

    public Dimension(Dimension d) {
        this(d.width, d.height);
    }

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getHeight() {
        return height;
    }

    public final int getWidth() {
        return width;
    }

    public final int hashCode() {
        int sum = width + height;
        // Cantor pairing: width 2 and height 3 give sum 5, then 5*6/2 = 15, plus 2 = 17. For
        // non-negative values without overflow, distinct pairs get distinct codes.
        return sum * (sum + 1) / 2 + width;
    }

    public final boolean equals(Object obj) {
        if (obj instanceof Dimension) {
            Dimension dim = (Dimension) obj;
            if (width == dim.width && height == dim.height) {
                return true;
            }
        }
        return false;
    }

    public final String toString() {
        return new StringBuffer("Dimension[width=").append(width).append(",height=").append(height).append("]").toString();
    }
}
