/*
 * Sends a dialog button press to the activity, chosen by dialog type and by button. Menu buttons
 * either go through the activity's menu-button handler or undo a move. A round-end dialog before
 * game over, or the positive button of a cleared-board dialog, deals a fresh board and keeps the
 * running totals. Every other press acts as a press of the refresh button.
 */
package dialogs;

import android.content.DialogInterface;
import app.game.KlondikeGame;
import app.game.SelectionState;
import net.garvavex.pyramid.PyramidActivity;
import net.garvavex.pyramid_free.R;

/**
 * The buttons of the activity's dialogs. Type 0 is the menu (Preferences, Start over, Undo last
 * move), type 1 the end of a round (Start over: the next round, or a new game once it is over)
 * and type 2 the cleared board (Continue with a new board, or Start over).
 */
public final class ButtonAction implements DialogInterface.OnClickListener {

    public final PyramidActivity activity;
    public final int type;

    public ButtonAction(PyramidActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        KlondikeGame game = activity.game;
        // Type 0's negative button falls through to the refresh branch, and so does any type 1
        // button once gameOver is set.
        if (type == 0 && which == DialogInterface.BUTTON_POSITIVE) {
            activity.onClick(activity.menuButton);
        } else if (type == 0 && which == DialogInterface.BUTTON_NEUTRAL) {
            activity.undoMove();
        } else if (type == 1 && !game.gameState.gameOver
                || type == 2 && which == DialogInterface.BUTTON_POSITIVE) {
            nextRound(game);
        } else {
            activity.onClick(activity.findViewById(R.id.button_refresh));
        }
    }

    /**
     * Deals a new board and stock; the score, the redeals left, the rounds and the time go on.
     */
    public final void nextRound(KlondikeGame game) {
        // The totals are copied out before startGame(false) and written back after it, so whatever
        // startGame sets them to is overwritten and only the board and stock are new. The writes
        // go to the SelectionState object read here.
        SelectionState state = game.gameState;
        int score = state.score;
        int redeals = state.redeals;
        int rounds = state.rounds;
        long startTime = game.startTime;
        int savedTime = game.savedTime;
        game.startGame(false);
        state.score = score;
        state.redeals = redeals;
        state.rounds = rounds;
        game.startTime = startTime;
        game.savedTime = savedTime;
        // Repaints so the new board shows without waiting for a touch.
        activity.canvas.redraw();
    }
}
