/*
 * Base for board actions that carry a game reference; reversible is passed on to BaseAction.
 */
package app.solitaire.actions;

import app.solitaire.core.Game;
import app.undo.BaseAction;

/**
 * An action that moves cards on the board of game.
 */
public abstract class DragAction extends BaseAction {

    public Game game;

    public DragAction(boolean reversible) {
        super(reversible);
    }
}
