package app.game;

import app.solitaire.cards.CardContainer;

/**
 * Keeps at most one card marked selected. The previous card is unmarked before the new one is
 * marked, and null just clears the selection.
 */
public final class SelectionState {

    public int removedCount, redeals, score, rounds;

    /**
     * The currently selected card.
     */
    public CardContainer selectedCard;

    public boolean gameOver;

    /**
     * Sets the currently selected card.
     *
     * @param selectedCard The selected card (if not null).
     */
    public final void setSelectedCard(CardContainer selectedCard) {
        // Reset the selection style of the previously selected card
        if (this.selectedCard != null) {
            this.selectedCard.setSelected(false);
        }
        this.selectedCard = selectedCard;
        if (selectedCard != null) {
            this.selectedCard.setSelected(true);
        }
    }
}
