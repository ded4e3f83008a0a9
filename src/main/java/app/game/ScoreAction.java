package app.game;

import app.undo.BaseAction;

/** Undoable step that adds 5 to the score. */
public final class ScoreAction extends BaseAction {

    public final SelectionState state4;
    public int savedScore;

    public ScoreAction(SelectionState state4) {
        super(true);
        this.state4 = state4;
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
        savedScore = state4.right;
    }

    @Override
    public final void onUndo() {
        state4.right = savedScore;
    }

    @Override
    public final void onRedo() {
        // Adds to the current score, not to savedScore. onUndo restores the value captured in
        // startRedo.
        state4.right += 5;
    }
}
