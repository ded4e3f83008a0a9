/*
 * Mutable layout of one row; only size is fixed. Card.getBounds reads left, top, cardWidth,
 * cardHeight and gap.
 */
package app.solitaire.piles;

/**
 * Where one row of the pyramid lies: size cards of cardWidth by cardHeight from left to right,
 * gap apart.
 */
public final class ColumnSpec {

    public final int size;
    public int left, top, right, bottom;
    public int cardWidth, cardHeight;
    public int gap;

    public ColumnSpec(int size) {
        this.size = size;
    }
}
