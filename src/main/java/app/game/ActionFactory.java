/*
 * Adds to ActionBase a single method that builds an UndoAction for a stock.
 */
package app.game;

import app.solitaire.actions.ActionBase;

public interface ActionFactory extends ActionBase {
    UndoAction createUndoAction(StockPile stock);
}
