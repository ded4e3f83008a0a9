/*
 * A zero-length action that follows a card removal. Its start and update hooks finish at once, and
 * only completing the redo does anything. If the D-pad focus rests on the given place,
 * Animator.update either shows it again or moves the focus to the nearest valid place. Undo does
 * nothing.
 */
package app.solitaire.anim;

import app.game.KlondikeGame;
import app.input.Animator;
import app.input.CardMove;
import app.undo.BaseAction;

/**
 * Ends the removal of a card: when the D-pad focus rested on the place it left, the focus moves
 * on to a place it can rest on.
 */
public final class Highlight extends BaseAction {

    public final KlondikeGame game;
    public final CardMove move;

    public Highlight(KlondikeGame game, CardMove move) {
        super(true);
        this.game = game;
        this.move = move;
    }

    @Override
    public final void onRedo() {
        Animator animator = game.animator;
        // Compared by identity: the place must be the very object the animator holds, which Card
        // and CardAnimation ensure by caching theirs.
        if (animator != null && animator.source == move) {
            animator.update();
        }
    }

    @Override
    public final void onUndo() {
    }

    @Override
    public final void startRedo() {
    }

    @Override
    public final void startUndo() {
    }

    @Override
    public final boolean updateRedo(long elapsedNanos) {
        return true;
    }

    @Override
    public final boolean updateUndo(long elapsedNanos) {
        return true;
    }
}
