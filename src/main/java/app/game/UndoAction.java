package app.game;

import app.solitaire.cards.CardStack;
import app.undo.ActionManager;
import app.undo.BaseAction;

/**
 * Undoable action that moves the waste pile back onto the stock, using up
 * one of the remaining redeals. A waste found empty when it starts moves nothing, spends no
 * redeal and leaves the history.
 */
public final class UndoAction extends BaseAction {

    public final SelectionState gameState;
    public final StockPile stock;
    public int[] savedCards;
    public int savedCount;

    public UndoAction(StockPile stock, SelectionState gameState) {
        super(true);
        this.stock = stock;
        this.gameState = gameState;
    }

    @Override
    public final boolean updateRedo(long time) {
        return true;
    }

    @Override
    public final boolean updateUndo(long time) {
        return true;
    }

    @Override
    public final void startUndo() {
        gameState.setSelectedCard(null);
        stock.removeCards(savedCards);
    }

    @Override
    public final void startRedo() {
        gameState.setSelectedCard(null);
        // Redeals left before this action. onRedo stores one fewer when it moves cards, and onUndo
        // restores this value.
        savedCount = stock.remaining;
        CardStack wastePile = stock.wastePile;
        savedCards = new int[wastePile.getCardCount()];
        if (savedCards.length == 0) {
            ActionManager.getInstance().forget(this);
        }

        for (int i = 0; i < savedCards.length; i++) {
            savedCards[i] = wastePile.getCard(i);
        }
        // The waste pile is emptied here and refilled onto the stock in onRedo.
        wastePile.removeCards(savedCards);
    }

    @Override
    public final void onUndo() {
        // onUndo and onRedo each reverse savedCards in place. The array therefore alternates
        // between waste order and the reversed order pushed onto the stock, which is the order
        // startUndo removes.
        for (int i = 0; i < savedCards.length / 2; i++) {
            int temp = savedCards[i];
            savedCards[i] = savedCards[savedCards.length - i - 1];
            savedCards[savedCards.length - i - 1] = temp;
        }

        CardStack wastePile = stock.wastePile;
        for (int i = 0; i < savedCards.length; i++) {
            wastePile.pushCard(savedCards[i]);
        }
        stock.remaining = savedCount;
    }

    @Override
    public final void onRedo() {
        for (int i = 0; i < savedCards.length / 2; i++) {
            int temp = savedCards[i];
            savedCards[i] = savedCards[savedCards.length - i - 1];
            savedCards[savedCards.length - i - 1] = temp;
        }

        for (int i = 0; i < savedCards.length; i++) {
            stock.pushCard(savedCards[i]);
        }
        if (savedCards.length != 0) {
            stock.remaining = savedCount - 1;
        }
    }
}
