/*
 * Lays one pending card over another container. While pendingCard is nonzero, reads, selection and
 * bounds come from that card, pendingFlag and position. Otherwise every call goes to the wrapped
 * deck. pop, setCard and setCards clear the pending card, after which the wrapper acts just like
 * the deck.
 */
package app.game;

import app.input.CardMove;
import app.solitaire.cards.CardContainer;
import app.geometry.Rect;
import java.util.ArrayList;
import java.util.List;

/**
 * A CardContainer wrapper that puts one pending card on top of another
 * container. {@code pop()} returns the pending card first, then delegates to
 * the underlying deck. {@code getCard()} peeks at the pending card without
 * consuming it; consumption happens on {@code pop()}.
 */
public final class PeekableDeck implements CardContainer {

    /** Card id to inject, or 0 if none pending. */
    public int pendingCard;
    public final CardContainer deck;
    public final Rect position;
    public boolean pendingFlag;

    public PeekableDeck(int pendingCard, CardContainer deck, Rect position) {
        this.pendingCard = pendingCard;
        this.deck = deck;
        this.position = position;
        // Starts from the deck's selection, so the pending card shows the same state until
        // setSelected changes it.
        this.pendingFlag = deck.isSelected();
    }

    @Override
    public final int pop() {
        int card;
        if (pendingCard != 0) {
            card = pendingCard;
            pendingCard = 0;
        } else {
            card = deck.pop();
        }
        return card;
    }

    @Override
    public final boolean isTop() {
        return pendingCard != 0 || deck.isTop();
    }

    @Override
    public final void setCard(int card) {
        pendingCard = 0;
        deck.setCard(card);
    }

    @Override
    public final void setSelected(boolean selected) {
        // While a pending card exists, selection is kept in pendingFlag and the deck's own flag is
        // left untouched.
        if (pendingCard == 0) {
            deck.setSelected(selected);
        } else {
            pendingFlag = selected;
        }
    }

    @Override
    public final boolean isSelected() {
        return pendingCard != 0 ? pendingFlag : deck.isSelected();
    }

    @Override
    public final CardMove getCardInfo() {
        throw new UnsupportedOperationException("getFocusable is not supported");
    }

    @Override
    public final boolean isEmpty() {
        return pendingCard == 0 && deck.isEmpty();
    }

    @Override
    public final boolean isCovered() {
        return pendingCard != 0 || deck.isCovered();
    }

    @Override
    public final int getCard() {
        return pendingCard != 0 ? pendingCard : deck.getCard();
    }

    @Override
    public final int[] peekCards(int count) {
        List<Integer> result = new ArrayList<>(count);
        // The pending card fills one of the requested slots. For count 3 with a pending card, only
        // 2 cards are asked of the deck.
        int deckCount = pendingCard != 0 ? count - 1 : count;

        if (deckCount != 0) {
            int[] cards = deck.peekCards(deckCount);
            for (int card : cards) {
                // Inserting each card at index 0 reverses the deck's order, and the pending card
                // is appended last. For example, deck cards a, b become b, a, pending.
                result.add(0, card);
            }
        }

        if (pendingCard != 0) {
            result.add(pendingCard);
        }

        int[] out = new int[result.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = result.get(i);
        }
        return out;
    }

    @Override
    public final Rect getBounds() {
        // position is used only while the pending card is shown.
        return pendingCard != 0 ? position : deck.getBounds();
    }

    @Override
    public final void setCards(int[] cards) {
        pendingCard = 0;
        deck.setCards(cards);
    }
}
