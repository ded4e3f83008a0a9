/*
 * Base for board piles. It adds a board link, drawing and highlight state to CardStack, and it
 * owns one CardAnimation so the pile's top can act as a CardContainer. getTopCard always returns
 * that same object, so selecting through it sets this pile's highlight.
 */
package app.piles;

import android.graphics.Canvas;
import app.animation.CardAnimation;
import app.geometry.Rect;
import app.solitaire.cards.CardStack;
import app.solitaire.cards.CardTouchListener;
import app.solitaire.core.Board;

/**
 * A pile of cards at a fixed place on the board, drawn by itself and touched through the board.
 */
public abstract class BasePile extends CardStack implements CardTouchListener {

    public Board board;
    /**
     * Built during construction with this; its constructor only stores the reference and reads no
     * pile state.
     */
    public final CardAnimation topCard = new CardAnimation(this);

    @Override
    public Rect getBounds() {
        return bounds;
    }

    @Override
    public final CardAnimation getTopCard() {
        return topCard;
    }

    public abstract Rect draw(Canvas canvas);

    public abstract boolean isInteractive();

    public abstract boolean isHighlighted();

    public abstract void setHighlighted(boolean highlighted);
}
