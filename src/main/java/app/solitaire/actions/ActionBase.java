/*
 * Contract for building the undoable action that moves cards between two containers; it is also
 * handed the game it works for.
 */
package app.solitaire.actions;

import app.game.KlondikeGame;
import app.solitaire.cards.CardContainer;
import app.undo.BaseAction;

/**
 * Builds the actions that move cards between containers.
 */
public interface ActionBase {

    BaseAction createDragCommand(CardContainer source, CardContainer target);

    void setGame(KlondikeGame game);
}
