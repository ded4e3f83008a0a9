/*
 * View onto one index of a CardStack that reads through to the stack's cards and holds no card of
 * its own. Emptiness, top status and covering all come from the stack's current count and stackId.
 * pop removes a card only when this index is the top, and setCard/setCards throw
 * UnsupportedOperationException.
 */
package app.solitaire.cards;

import app.geometry.Rect;
import app.input.Bounds;
import app.input.CardMove;

public final class CardView implements CardContainer {
    public final CardStack stack;
    public boolean selected;
    public final int index;

    @Override
    public final boolean isEmpty() {
        // Empty once the stack has no card at this index; for example, index 3 on a two-card stack
        // is empty.
        return this.stack.getCardCount() <= this.index;
    }

    @Override
    public final int getCard() {
        if (this.isEmpty()) {
            // 0 stands for no card; none of the codes in CardUtils.allCards is 0.
            return 0;
        }
        return this.stack.getCard(index);
    }

    @Override
    public final int[] peekCards(final int maxCards) {
        if (maxCards == 0) {
            return new int[0];
        }
        final int card = isTop() ? getCard() : 0;
        if (card == 0) {
            return new int[0];
        }
        return new int[] { card };
    }

    @Override
    public final Rect getBounds() {
        return stack.getBounds();
    }

    @Override
    public final CardMove getCardInfo() {
        if (stack.dragInfo == null) {
            // Built on first request and cached on the stack, so every view of the stack returns
            // the same object.
            stack.dragInfo = new Bounds(stack);
        }
        return stack.dragInfo;
    }

    @Override
    public final boolean isCovered() {
        return this.index >= stack.stackId;
    }

    @Override
    public final void setCard(int card) {
        throw new UnsupportedOperationException("setCard is not supported");
    }

    public CardView(CardStack stack, int index) {
        super();
        this.stack = stack;
        this.index = index;
    }

    @Override
    public final int pop() {
        // A non-top view returns 0 and leaves the stack unchanged.
        if (index == stack.getCardCount() - 1) {
            int card = getCard();
            stack.removeTopCard(card);
            return card;
        }
        else {
            return 0;
        }
    }

    @Override
    public final boolean isTop() {
        return index == stack.getCardCount() - 1;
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
    public final void setCards(int[] cards)  {
        throw new UnsupportedOperationException("setCards is not supported");
    }
}
