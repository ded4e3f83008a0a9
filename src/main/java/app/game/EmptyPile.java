/*
 * Draws a pile that ignores touch and is never highlighted. It shows one renderer image while it
 * holds any card and another when it is empty, drawn at the pile's origin at the renderer's card
 * size.
 */
package app.game;

import android.graphics.Canvas;
import app.geometry.Rect;
import app.piles.BasePile;
import app.solitaire.cards.CardUtils;

public final class EmptyPile extends BasePile {
    @Override
    public final Rect draw(Canvas canvas) {
        // Only whether the pile is empty matters here; the cards it holds are never drawn.
        if (cards.size() != 0) {
            CardUtils.renderer.draw(513, canvas, bounds.x, bounds.y);
        } else {
            CardUtils.renderer.draw(4356, canvas, bounds.x, bounds.y);
        }

        return new Rect(bounds.x, bounds.y, CardUtils.renderer.cardWidth, CardUtils.renderer.cardHeight);
    }

    @Override
    public final Rect getBounds() {
        // The size comes from the renderer on every call rather than from the stored bounds, so it
        // follows any change in card size.
        return new Rect(bounds.x, bounds.y, CardUtils.renderer.cardWidth, CardUtils.renderer.cardHeight);
    }

    @Override
    public final boolean onTouch(int x, int y, boolean down, boolean up,
                                 boolean doubleTap) {
        return false;
    }

    @Override
    public final boolean isInteractive() {
        return true;
    }

    @Override
    public final boolean isHighlighted() {
        return false;
    }

    @Override
    public final void setHighlighted(boolean highlighted) {
        // Highlighting is not supported - do nothing
    }
}
