/*
 * Adapts a BasePile to the CardContainer contract, so that drag commands and the D-pad can treat a
 * pile's top card like a pyramid slot. Every read and write goes through the pile: getCard looks
 * at the last card, pop removes it and setCard pushes one. The bulk operations peekCards and
 * setCards throw, so only single-card moves can use this container.
 */
package app.animation;

import app.geometry.Rect;
import app.input.Bounds;
import app.input.CardMove;
import app.piles.BasePile;
import app.solitaire.cards.CardContainer;

/**
 * The top of a pile as a CardContainer: pop takes the top card off and setCard puts a card on,
 * so a move between piles and slots is always pop, then setCard. Selecting it highlights the pile.
 */
public final class CardAnimation implements CardContainer {

    public final BasePile pile;

    public CardAnimation(BasePile pile) {
        this.pile = pile;
    }

    @Override
    public final int pop() {
        // The card is read before anything is removed. A result of 0 means the pile was empty, and
        // then nothing is removed, so a DragCommand that starts on an empty pile gets 0 and drops
        // itself.
        int card = getCard();
        if (card != 0) {
            pile.removeTopCard(card);
        }
        return card;
    }

    @Override
    public final void setCard(int card) {
        pile.pushCard(card);
    }

    @Override
    public final boolean isTop() {
        return true;
    }

    @Override
    public final void setSelected(boolean selected) {
        pile.setHighlighted(selected);
    }

    @Override
    public final boolean isSelected() {
        return pile.isHighlighted();
    }

    @Override
    public final boolean isEmpty() {
        return pile.isEmpty();
    }

    @Override
    public final int getCard() {
        // 0 stands for no card, the same value a removed pyramid slot holds.
        return pile.isEmpty() ? 0 : pile.getCard(pile.getCardCount() - 1);
    }

    @Override
    public final int[] peekCards(int count) {
        throw new UnsupportedOperationException("peekCards is not supported");
    }

    @Override
    public final Rect getBounds() {
        return pile.getBounds();
    }

    @Override
    public final void setCards(int[] cards) {
        throw new UnsupportedOperationException("setCards is not supported");
    }

    @Override
    public final boolean isCovered() {
        return false;
    }

    @Override
    public final CardMove getCardInfo() {
        // The Bounds is created once and kept on the pile, so every call returns the same object;
        // Animator and Highlight compare places by identity.
        if (pile.dragInfo == null) {
            pile.dragInfo = new Bounds(pile);
        }
        return pile.dragInfo;
    }
}
