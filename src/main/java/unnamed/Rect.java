/*
 * Mutable integer rectangle: setLocation moves it while width and height keep their constructed
 * values, and no value is checked, so negative or zero sizes are kept as given.
 */
package unnamed;

public final class Rect {
    private int x, y, width, height;

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final void setLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
