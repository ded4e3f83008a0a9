/*
 * Pile of int card codes, with a parallel list of CardView slots that always holds one more entry
 * than there are cards. The constructor and clear each add a view at position 0, and every push
 * adds one more. pushCard, removeTopCard and removeCards keep both lists in step. serialize and
 * deserialize store the pile as comma-separated text with stackId first. Subclasses supply the
 * bounds and the top-card animation.
 */
package app.solitaire.cards;

import app.animation.CardAnimation;
import app.solitaire.core.Game;
import app.geometry.Rect;
import app.input.Bounds;

import java.util.ArrayList;

public abstract class CardStack
{
    /**
     * Card codes as boxed Integers; the last element is the top card, the only one removeTopCard
     * accepts.
     */
    public final ArrayList cards = new ArrayList();
    public final ArrayList cardViews = new ArrayList();
    /**
     * serialize writes it first, and CardView.isCovered treats views whose index is at or above it
     * as covered.
     */
    public int stackId;
    public Game owner;
    public Rect bounds;
    /**
     * Created lazily by CardView.getCardInfo and shared by every view of this stack.
     */
    public Bounds dragInfo;

    public final void clear() {
        cards.clear();
        cardViews.clear();
        cardViews.add(new CardView(this, 0));
        stackId = 0;
    }

    public final int getCardCount() { return cards.size(); }

    public final boolean isEmpty() { return cards.size() == 0; }

    /**
     * Edges count as inside, so a point exactly at x + width is contained.
     */
    public final boolean containsPoint(final int x, final int y) { return x >= bounds.x && x <= bounds.x + bounds.width && y >= bounds.y && y <= bounds.y + bounds.height; }

    
    public CardStack() {
        cardViews.add(new CardView(this, 0));
    }

    public abstract CardAnimation getTopCard();

    public String serialize() {
        final StringBuilder sb = new StringBuilder((cards.size() + 1) * 2 * 2);
        sb.append(stackId).append(',');
        for (final Integer i : (ArrayList<Integer>)cards) {
            sb.append(i).append(',');
        }
        // Drops the trailing comma. stackId 2 with cards 193 and 210 gives "2,193,210", and an
        // empty pile gives "2".
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * Null or empty input returns 0 and leaves the stack untouched. Otherwise the first field sets
     * stackId, and each later field is pushed onto the cards already held; the total is returned.
     * A field that is not a number throws NumberFormatException.
     */
    public int deserialize(final String input) {
        if (input == null || input.length() == 0) {
            return 0;
        }
        final String[] fields = input.split(",");
        int j = 0;
        stackId = Integer.parseInt(fields[j]);
        while (++j < fields.length) {
            pushCard(Integer.parseInt(fields[j]));
        }
        return this.cards.size();
    }
    
    public final void pushCard(final int card) {
        cards.add(card);
        cardViews.add(new CardView(this,  cards.size()));
    }
    
    public final int getCard(final int index) {
        return (int) cards.get(index);
    }
    
    public final CardView getCardView(final int index) {
        if (index < 0 || index >= cardViews.size()) {
            return null;
        }
        return (CardView) cardViews.get(index);
    }

    public final void removeTopCard(final int card) {
        // The given card must be the current top; any other card, or an empty stack, throws
        // AssertionError.
        if (cards.size() == 0 || (int) cards.get(cards.size() - 1) != card) {
            throw new AssertionError("CardStack doesn't contain this card");
        }
        final int top = cards.size() - 1;
        cards.remove(top);
        getCardView(top).setSelected(false);
        cardViews.remove(cardViews.size() - 1);
    }

    public abstract Rect getBounds();

    /**
     * c lists cards from bottom to top. They are checked and popped from the top down, so c's last
     * entry must match the current top. Cards popped before a mismatch stay removed.
     */
    public final void removeCards(final int[] c) {
        if (cards.size() < c.length) {
            throw new AssertionError(super.toString() + " doesn't contain these cards: " + CardUtils.describeCards(c));
        }
        int i = c.length;
        while (--i >= 0) {
            final int top = cards.size() - 1;
            if ((int) cards.get(top) != c[i]) {
                throw new AssertionError(super.toString() + " doesn't contain this card: " + CardUtils.describeCards(c));
            }
            cards.remove(top);
            ((CardView) cardViews.get(top)).setSelected(false);
            // top + 1 is the last view position, because the views run one ahead of the cards.
            cardViews.remove(top + 1);
        }
    }

    @Override
    public final String toString() {
        return super.toString();
    }
}
