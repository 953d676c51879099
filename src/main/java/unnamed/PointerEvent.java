/*
 * Holds one pointer event's canvas coordinates and action code, all fixed at construction;
 * isPressed and isReleased only compare the code, so any value besides 0 and 1 answers false to
 * both.
 */
package unnamed;

/**
 * A pointer press (action 0) or release (action 1) at a canvas position.
 */
public final class PointerEvent extends Event {
    private final int x;
    private final int y;
    private final int action;

    public PointerEvent(int x, int y, int action) {
        this.x = x;
        this.y = y;
        this.action = action;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final boolean isPressed() {
        return action == 0;
    }

    public final boolean isReleased() {
        return action == 1;
    }
}
