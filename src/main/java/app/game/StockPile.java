package app.game;

import android.graphics.Canvas;
import app.animation.CardAnimation;
import app.geometry.Point;
import app.geometry.Rect;
import app.piles.BasePile;
import app.solitaire.cards.CardUtils;
import app.undo.ActionManager;
import app.undo.BaseAction;

/**
 * Stock for the pyramid. remaining counts the redeals left and is saved with the pile.
 */
public final class StockPile extends BasePile {

    public final KlondikeGame game;
    public final WastePile wastePile;
    public int remaining;
    public final int initialCount;
    public boolean highlighted;

    public StockPile(KlondikeGame game, WastePile wastePile) {
        this.game = game;
        this.wastePile = wastePile;
        // Both counters start at 3.
        remaining = 3;
        initialCount = 3;
    }

    /**
     * Draws the pile onto the canvas.
     *
     * @param canvas Canvas to draw on.
     * @return Pile bounds.
     */
    @Override
    public final Rect draw(Canvas canvas) {
        // The empty image differs by whether redeals remain. The highlight is drawn over either
        // case.
        if (cards.size() == 0) {
            if (remaining <= 0) {
                CardUtils.renderer.draw(4368, canvas, bounds.x, bounds.y);
            } else {
                CardUtils.renderer.draw(4360, canvas, bounds.x, bounds.y);
            }

            if (highlighted) {
                CardUtils.renderer.draw(8449, canvas, bounds.x, bounds.y);
            }
        } else {
            CardUtils.renderer.draw(getCard(cards.size() - 1), canvas, bounds.x, bounds.y);

            if (highlighted) {
                CardUtils.renderer.draw(8449, canvas, bounds.x, bounds.y);
            }
        }

        return bounds;
    }

    /**
     * Handles a touch on the pile; otherwise forwards it to the board.
     *
     * @param x        Initial touch x-coordinate.
     * @param y        Initial touch y-coordinate.
     * @param clicked  True if and only if user has clicked the view, false
     *                 otherwise.
     * @param released True if and only if user has released the view, false
     *                 otherwise.
     * @return True if and only if the event has been handled, false otherwise.
     */
    @Override
    public final boolean onTouch(int x, int y, boolean clicked, boolean released,
                                 boolean doubleTapped) {
        boolean handled = false;
        // Only a double tap on release acts here: it deals when cards exist and redeals otherwise.
        if (released) {
            if (cards.size() != 0) {
                getTopCard();
                if (doubleTapped) {
                    moveToWaste();
                    handled = true;
                }
            } else if (doubleTapped) {
                redeal();
                handled = true;
            }
        }
        // Unhandled touches on a non-empty stock go to the board with a pile-relative offset. A
        // touch at (130, 60) on bounds at (100, 40) gives (30, 20).
        if (!handled && !isEmpty()) {
            CardAnimation topCard = getTopCard();
            Point touch = new Point(x, y);
            Point offset = new Point(x - this.bounds.x, y - this.bounds.y);
            handled = this.board != null
                    ? this.board.handleTouch(topCard, clicked, released, doubleTapped, touch, offset)
                    : false;
        }
        return handled;
    }

    @Override
    public final boolean isInteractive() {
        return true;
    }

    @Override
    public final boolean isHighlighted() {
        return this.highlighted;
    }

    @Override
    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public final String serialize() {
        // remaining must be copied into stackId before the parent serialises, and read back only
        // after the parent has parsed.
        this.stackId = this.remaining;
        return super.serialize();
    }

    @Override
    public final int deserialize(String data) {
        int len = super.deserialize(data);
        this.remaining = stackId;
        return len;
    }

    /**
     * Deals the cards onto the waste pile.
     */
    public final void moveToWaste() {
        // Clears the selection first so no card stays marked after the deal. Then it queues the
        // top card onto the waste's top card.
        game.gameState.setSelectedCard(null);
        ActionManager am = ActionManager.getInstance();
        BaseAction action = game.getActionFactory().createDragCommand(this.getTopCard(), this.wastePile.getTopCard());
        am.enqueue(action);
    }

    /**
     * Starts a redeal while redeals remain; otherwise lets the game end the round.
     */
    public final void redeal() {
        // With redeals left, a deal action is queued. With none, the game ends the round
        // itself.
        if (remaining > 0) {
            game.gameState.setSelectedCard(null);
            ActionManager am = ActionManager.getInstance();
            BaseAction action = game.getActionFactory().createUndoAction(this);
            am.enqueue(action);
        } else {
            game.endRound(false);
        }
    }
}
