/*
 * Adapts the pyramid drag handler to the stock pile, casting bounds.pile to StockPile. While idle
 * or picking, an empty stock still accepts focus as long as redeals remain. A double tap deals or
 * redeals directly instead of running the selection steps.
 */
package app.game;

import app.input.Animator;
import app.input.Bounds;

public final class StockDropHandler extends PyramidDragHandler {

    public StockDropHandler(KlondikeGame game) {
        super(game);
    }

    @Override
    public final boolean canDrop(Bounds bounds) {
        int state = getDragContext().state;
        if (state != 0 && state != 1) {
            if (state == 2) {
                if (bounds == getDragContext().sourcePile) {
                    return true;
                } else if (!super.canDrop(bounds))
                    return false;
            }
        } else {
            StockPile stockPile = (StockPile) bounds.pile;
            if (stockPile.isEmpty())
                return stockPile.remaining > 0;
        }
        return getDragContext().canFocus(bounds);
    }

    @Override
    public final void onDragEnd(Animator animator, Bounds bounds, boolean doubleTap) {
        StockPile stockPile = (StockPile) bounds.pile;
        // A double tap drops any pending drag, then deals the top card to the waste, or
        // redeals or ends the round when the stock is empty.
        if (doubleTap) {
            // The pending selection is cleared first, so a lifted card returns to its container
            // before the stock changes.
            getDragContext().reset();
            if (!stockPile.isEmpty()) {
                stockPile.getTopCard();
                stockPile.moveToWaste();
            } else {
                stockPile.redeal();
            }
        } else {
            super.onDragEnd(animator, bounds, doubleTap);
        }
    }
}
