/*
 * Mutable integer point with value equality, usable as a hash key only while its coordinates stay
 * unchanged.
 */
package unnamed;

final public class Point {
	private int x;
	private int y;

	public Point() {
		this(0, 0);
	}

	public Point(Point p) {
		this(p.x, p.y);
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final int hashCode() {
		int sum = x + y;
		// Cantor pairing of x and y: for x=2, y=3 the sum 5 gives 15, plus 2 makes 17.
		return sum * (sum + 1) / 2 + x;
	}

	public final boolean equals(Object obj) {
		if (obj instanceof Point) {
			Point pt = (Point) obj;
			return (x == pt.x) && (y == pt.y);
		}
		return false;
	}

	public final String toString() {
		return "Point[x=" + x + ",y=" + y + "]";
	}

	public final void translate(int dx, int dy) {
		x += dx;
		y += dy;
	}
}
