/*
 * A pyramid row: card ids in slots, one Card adapter per index, and covered flags that refresh
 * derives from the next row. Rows are linked both ways through previous and next. Card uses
 * previous to refresh the row above after a change.
 */
package app.solitaire.piles;

import app.solitaire.core.Game;

/**
 * One row of the pyramid. slots holds its card ids, 0 for a removed card. Card i is covered
 * while card i or i + 1 of the next row is still there.
 */
public final class CardColumn {

    public final ColumnSpec spec;
    public Game game;
    public CardColumn previous;
    public CardColumn next;
    public final int[] slots;
    public int faceUpCount;
    public final Card[] cards;
    public final boolean[] covered;

    public CardColumn(ColumnSpec spec) {
        this.spec = spec;
        slots = new int[spec.size];
        covered = new boolean[spec.size];
        cards = new Card[spec.size];
        for (int i = 0; i < cards.length; i++) {
            cards[i] = new Card(this, i);
        }
    }

    /**
     * Works out which of this row's cards the next row covers.
     */
    public final void refresh() {
        for (int i = 0; i < slots.length; i++) {
            // Card i is covered by slot i or i + 1 of the next row. With next slots 7, 0, 3, card
            // 0 is covered by the 7, and card 1 by the 3 even though slot 1 is empty. In the last
            // row next is null, so nothing there is covered.
            covered[i] = next != null && (next.slots[i] != 0 || next.slots[i + 1] != 0);
        }
    }

    public final Card cardAt(int index) {
        return cards[index];
    }
}
