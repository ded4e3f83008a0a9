/*
 * Adapts one slot of a CardColumn to CardContainer. The card id lives in the row's slots array,
 * not in the Card. pop and setCard keep the row's faceUpCount in step with its non-zero slots,
 * then recompute the row above, whose covered flags depend on this row. Coverage comes from the
 * row's covered array, selection is a plain flag, and the D-pad place is created once and reused.
 */
package app.solitaire.piles;

import app.geometry.Rect;
import app.input.CardDragEvent;
import app.input.CardMove;
import app.solitaire.cards.CardContainer;

/**
 * One place in a row of the pyramid. It is top while no card of the next row covers it.
 */
public final class Card implements CardContainer {

    public final CardColumn column;
    public final int index;
    public boolean selected;
    public CardDragEvent dragInfo;

    public Card(CardColumn column, int index) {
        this.column = column;
        this.index = index;
    }

    /**
     * Takes the card away; the row above is uncovered where nothing else covers it.
     */
    @Override
    public final int pop() {
        int card = column.slots[index];
        if (card != 0) {
            column.slots[index] = 0;
            // The count drops only when a real card leaves; popping an empty slot returns 0 and
            // changes nothing.
            column.faceUpCount--;
            refreshAbove();
        }
        return card;
    }

    @Override
    public final void setCard(int card) {
        // The count rises only when an empty slot is filled; replacing one card with another
        // leaves it unchanged.
        if (column.slots[index] == 0) {
            column.faceUpCount++;
        }
        column.slots[index] = card;
        refreshAbove();
    }

    public final void refreshAbove() {
        if (column.previous != null) {
            // The top row has no previous row, so nothing above it is refreshed.
            column.previous.refresh();
        }
    }

    @Override
    public final boolean isTop() {
        return !column.covered[index];
    }

    @Override
    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public final boolean isSelected() {
        return selected;
    }

    @Override
    public final boolean isEmpty() {
        return column.slots[index] == 0;
    }

    @Override
    public final int getCard() {
        return column.slots[index];
    }

    @Override
    public final int[] peekCards(int count) {
        throw new UnsupportedOperationException("peekCards is not supported");
    }

    @Override
    public final Rect getBounds() {
        ColumnSpec spec = column.spec;
        // Cards sit left to right at a fixed pitch. Example: left 10, cardWidth 50 and gap 5 put
        // index 2 at x 120, all at the row's top.
        return new Rect(spec.left + index * (spec.cardWidth + spec.gap), spec.top,
                spec.cardWidth, spec.cardHeight);
    }

    @Override
    public final void setCards(int[] cards) {
        throw new UnsupportedOperationException("setCards is not supported");
    }

    @Override
    public final boolean isCovered() {
        return column.covered[index];
    }

    @Override
    public final CardMove getCardInfo() {
        if (dragInfo == null) {
            // Created once and cached, so Animator and Highlight see the same object on every
            // call.
            dragInfo = new CardDragEvent(this);
        }
        return dragInfo;
    }
}
