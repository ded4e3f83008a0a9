/*
 * Saves removedCount when a redo starts, sets it to that saved value plus one on redo, and puts
 * the saved value back on undo. Both update steps report completion at once, so the step takes no
 * time.
 */
package app.game;

import app.undo.BaseAction;

/** Undoable step that increments the count of removed cards. */
public final class CounterAction extends BaseAction {

    public final SelectionState gameState;
    public int savedCounter;

    public CounterAction(SelectionState gameState) {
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
        // onRedo adds one to this saved value, not to the live count, so a redo needs startRedo to
        // have run first.
        savedCounter = gameState.removedCount;
    }

    @Override
    public final void onUndo() {
        gameState.removedCount = savedCounter;
    }

    @Override
    public final void onRedo() {
        gameState.removedCount = savedCounter + 1;
    }
}
