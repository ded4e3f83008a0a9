package app.game;

import android.graphics.Canvas;
import app.animation.CardAnimation;
import app.geometry.Point;
import app.geometry.Rect;
import app.piles.BasePile;
import app.solitaire.cards.CardUtils;

/**
 * Shows only its top card. Touches reach the board only when cards exist and a board is set.
 */
public final class WastePile extends BasePile {

    public boolean highlighted;

    /**
     * Draws the pile onto the canvas.
     *
     * @param canvas Canvas to draw on.
     * @return Pile bounds.
     */
    @Override
    public final Rect draw(Canvas canvas) {
        if (cards.size() == 0) {
            CardUtils.renderer.draw(4356, canvas, bounds.x, bounds.y);
        } else {
            CardUtils.renderer.draw(getCard(cards.size() - 1), canvas,
                    bounds.x, bounds.y);

            // The highlight is drawn only over a card, so a highlighted empty waste looks
            // unhighlighted.
            if (highlighted) {
                CardUtils.renderer.draw(8449, canvas, bounds.x, bounds.y);
            }
        }

        return bounds;
    }

    /**
     * Forwards a touch on a non-empty pile to the board.
     *
     * @param x          Initial touch x-coordinate.
     * @param y          Initial touch y-coordinate.
     * @param actionDown True if and only if user has clicked the view, false
     *                   otherwise.
     * @param actionUp   True if and only if user has released the view, false
     *                   otherwise.
     * @return True if and only if the event has been handled, false otherwise.
     */
    @Override
    public final boolean onTouch(int x, int y, boolean actionDown , boolean actionUp,
                                 boolean doubleTap) {
        boolean touched = false;
        if (cards.size() != 0) {
            CardAnimation animation = getTopCard();
            Point touch = new Point(x, y);
            // The offset is relative to the pile. A touch at (130, 60) on bounds at (100, 40)
            // gives (30, 20).
            Point offset = new Point(x - bounds.x, y - bounds.y);
            if (board != null) {
                touched = board.handleTouch(animation, actionDown , actionUp, doubleTap, touch, offset);
            }
        }

        return touched;
    }

    @Override
    public final boolean isInteractive() {
        return true;
    }

    @Override
    public final boolean isHighlighted() {
        return highlighted;
    }

    /**
     * Only stores the flag. draw reads it on the next pass.
     */
    @Override
    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
