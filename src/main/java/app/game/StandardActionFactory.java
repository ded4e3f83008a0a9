/*
 * Builds DragCommand actions that carry the stored limit and the game given through setGame. It
 * also builds UndoAction instances bound to the given stock and the stored state.
 */
package app.game;

import app.solitaire.actions.ActionBase;
import app.solitaire.actions.DragAction;
import app.solitaire.actions.DragCommand;
import app.solitaire.cards.CardContainer;
import app.undo.BaseAction;

public final class StandardActionFactory implements ActionFactory, ActionBase {

    public final int limit;
    public final SelectionState state;
    public KlondikeGame game;

    @Override
    public final BaseAction createDragCommand(CardContainer source, CardContainer layout) {
        // game stays null until setGame runs. KlondikeGame.getActionFactory calls setGame right
        // after building the factory.
        DragAction action = new DragCommand(source, layout, limit);
        action.game = game;
        return action;
    }

    @Override
    public final UndoAction createUndoAction(StockPile stock) {
        return new UndoAction(stock, state);
    }

    public StandardActionFactory(SelectionState rules, int limit) {
        this.limit = limit;
        this.state = rules;
    }

    @Override
    public final void setGame(KlondikeGame game) {
        this.game = game;
    }
}
