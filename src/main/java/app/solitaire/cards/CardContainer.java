/*
 * Card slot exposing its card, selection, bounds and drag info; in CardView a card of 0 means
 * none, and setCard/setCards throw.
 */
package app.solitaire.cards;

import app.geometry.Rect;
import app.input.CardMove;

public interface CardContainer
{
    int pop();

    void setCard(final int card);

    boolean isTop();

    void setSelected(final boolean selected);

    boolean isSelected();

    boolean isEmpty();

    int getCard();

    int[] peekCards(final int count);

    Rect getBounds();

    void setCards(final int[] cards);

    boolean isCovered();

    CardMove getCardInfo();
}
