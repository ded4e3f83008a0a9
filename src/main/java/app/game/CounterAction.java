package app.game;

import app.undo.BaseAction;

/** Undoable step that increments the count of removed cards. */
public final class CounterAction extends BaseAction {

    public final SelectionState state3;
    public int savedCounter;

    public CounterAction(SelectionState state3) {
        super(true);
        this.state3 = state3;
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
        // onRedo writes this value plus one instead of incrementing, so the counter rises by
        // exactly one per capture.
        savedCounter = state3.top;
    }

    @Override
    public final void onUndo() {
        state3.top = savedCounter;
    }

    @Override
    public final void onRedo() {
        state3.top = savedCounter + 1;
    }
}
