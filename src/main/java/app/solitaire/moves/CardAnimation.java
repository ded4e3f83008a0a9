/*
 * Action factory that builds DragCommands with limit 0, and UndoActions over the given stock with
 * the selection state it was made with. setGame must run before createDragCommand for the commands
 * to get a game. Without a game, DragCommand.update ends the move on its first tick, so the card
 * moves with no animation.
 */
package app.solitaire.moves;

import app.game.ActionFactory;
import app.game.KlondikeGame;
import app.game.SelectionState;
import app.game.StockPile;
import app.game.UndoAction;
import app.solitaire.actions.DragCommand;
import app.solitaire.cards.CardContainer;
import app.undo.BaseAction;

/**
 * The action factory of a game without scoring: its drag commands carry no limit.
 */
public final class CardAnimation implements ActionFactory {

    public final SelectionState state;
    public KlondikeGame game;

    public CardAnimation(SelectionState state) {
        this.state = state;
    }

    @Override
    public final BaseAction createDragCommand(CardContainer source, CardContainer target) {
        DragCommand command = new DragCommand(source, target, 0);
        command.game = game;
        return command;
    }

    @Override
    public final UndoAction createUndoAction(StockPile stock) {
        return new UndoAction(stock, state);
    }

    @Override
    public final void setGame(KlondikeGame game) {
        this.game = game;
    }
}
