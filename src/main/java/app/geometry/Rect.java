/*
 * A plain mutable pixel rectangle with public fields.
 */
package app.geometry;

/**
 * An area of the board in pixels: x and y are its top left corner.
 */
public final class Rect {

    /**
     * One shared zero-size instance; its fields are public, so it is the same object for every
     * caller.
     */
    public static final Rect EMPTY = new Rect(0, 0, 0, 0);

    public int x, y, width, height;

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
