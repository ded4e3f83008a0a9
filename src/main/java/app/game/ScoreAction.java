/*
 * Saves the score when a redo starts, adds 5 on redo and restores the saved score on undo. Both
 * update steps finish at once.
 */
package app.game;

import app.undo.BaseAction;

/** Undoable step that adds 5 to the score. */
public final class ScoreAction extends BaseAction {

    public final SelectionState gameState;
    public int savedScore;

    public ScoreAction(SelectionState gameState) {
        super(true);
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
    }

    @Override
    public final void startRedo() {
        savedScore = gameState.score;
    }

    @Override
    public final void onUndo() {
        gameState.score = savedScore;
    }

    @Override
    public final void onRedo() {
        // Adds to the live score, unlike CounterAction, which works from its saved value, so the
        // result depends on the score at that moment.
        gameState.score += 5;
    }
}
