/*
 * Animates a single-card move between two containers and commits it as an undoable action. Redo
 * and undo share start, update and land, with source and target swapped. start records both bounds
 * and pops the card. update adds up time until the move should end. land puts the card into its
 * new container and plays the drop sound. While the card is in flight it belongs to no container,
 * and canDraw lets this action paint it.
 */
package app.solitaire.actions;

import android.graphics.Canvas;
import android.media.SoundPool;
import app.geometry.Rect;
import app.solitaire.cards.CardContainer;
import app.solitaire.cards.CardUtils;
import app.undo.ActionManager;

/**
 * Moves the top card of source onto target: source.pop() when it starts, target.setCard(card)
 * when it ends, and back for an undo. With the game's animateAutoMoves on, the card travels from
 * where it was to where it goes in DURATION; with it off the move completes at once.
 */
public final class DragCommand extends DragAction {

    /**
     * 250 ms in nanoseconds, the unit update receives.
     */
    public static final long DURATION = 250L * 1000 * 1000;

    public final CardContainer source;
    public final CardContainer target;
    public final int limit;
    public int card;
    public Rect from;
    public Rect to;
    public long elapsed;

    public DragCommand(CardContainer source, CardContainer target, int limit) {
        super(true);
        this.source = source;
        this.target = target;
        this.limit = limit;
    }

    @Override
    public final void startRedo() {
        start(source, target);
    }

    @Override
    public final void startUndo() {
        start(target, source);
    }

    @Override
    public final void onRedo() {
        land(target);
    }

    @Override
    public final void onUndo() {
        land(source);
    }

    @Override
    public final boolean updateRedo(long elapsedNanos) {
        return update(elapsedNanos);
    }

    @Override
    public final boolean updateUndo(long elapsedNanos) {
        return update(elapsedNanos);
    }

    @Override
    public final boolean canDraw() {
        // Draws only mid-move. card is 0 before start and after land, and state must show a redo
        // or undo in progress.
        return card != 0 && (state == ACTION_REDOING || state == ACTION_UNDOING);
    }

    @Override
    public final Rect draw(Canvas canvas) {
        // t runs from 0 to 1 and is clamped. Example: moving from x 100 to x 300 with 125 ms of
        // 250 elapsed gives t 0.5 and x 200.
        float t = Math.min(1F, (float) elapsed / DURATION);
        int x = from.x + (int) ((to.x - from.x) * t);
        int y = from.y + (int) ((to.y - from.y) * t);
        CardUtils.renderer.draw(card, canvas, x, y);
        // The returned area is what was painted this frame, sized like the container the card
        // left.
        return new Rect(x, y, from.width, from.height);
    }

    /**
     * The card leaves its container at once, so it is drawn only by this action on its way. A
     * container found empty by then gives no card: the move does nothing and leaves the history.
     */
    public final void start(CardContainer out, CardContainer in) {
        // Both bounds are taken before pop, while the source still holds its card.
        from = out.getBounds();
        to = in.getBounds();
        elapsed = 0;
        card = out.pop();
        if (card == 0) {
            ActionManager.getInstance().forget(this);
        }
    }

    public final void land(CardContainer in) {
        // A move that start dropped for finding no card lands nothing, and a second land does
        // nothing either.
        if (card == 0) {
            return;
        }
        in.setCard(card);
        // Clearing card ends canDraw and makes a repeated land a no-op.
        card = 0;
        SoundPool sounds = CardUtils.renderer.soundPool;
        // When there is no sound pool, landing is silent.
        if (sounds != null) {
            sounds.play(CardUtils.renderer.sound, 1F, 1F, 0, 0, 1F);
        }
    }

    public final boolean update(long elapsedNanos) {
        elapsed += elapsedNanos;
        dirty = true;
        // The move is finished when there is no card, no game, animation is off, or the duration
        // is reached. So without animateAutoMoves the first update ends it.
        return card == 0 || game == null || !game.animateAutoMoves || elapsed >= DURATION;
    }
}
