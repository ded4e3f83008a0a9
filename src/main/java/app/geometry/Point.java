/*
 * A mutable pixel position with public x and y fields.
 */
package app.geometry;

/**
 * A position on the board in pixels. It is mutable, so a drag can move it.
 */
public final class Point {

    public int x, y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
