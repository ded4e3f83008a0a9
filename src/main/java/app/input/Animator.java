/*
 * Holds which D-pad place has the focus and moves it. schedule either parks a move in queued or
 * makes it current and lands it at once through finish. finish prefers the explicit move, then
 * current, then queued, and clears both. It tells the old place it lost focus before the new place
 * gains it. update shows the focus again, or asks cardList for another place when its own is no
 * longer valid.
 */
package app.input;

import app.solitaire.lists.CardList;

/**
 * The D-pad focus over the places of cardList. source is the place the focus rests on; a move
 * of the focus is scheduled as current, or queued to wait, and lands in finish. running is set
 * while the focus is shown.
 */
public final class Animator {

    public CardMove source;
    public boolean active;
    public int lastKey = -1;
    public long lastTapTime;
    public final CardList cardList;
    public boolean running;
    public CardMove current;
    public CardMove queued;

    public Animator(CardList cardList) {
        this.cardList = cardList;
    }

    /**
     * Moves the focus to move, at once, or once the move under way finishes when wait is set.
     */
    public final void schedule(CardMove move, boolean wait) {
        if (wait) {
            queued = move;
            return;
        }
        current = move;
        finish(null, true);
    }

    /**
     * Lands the focus on move, or else on the move under way or the one queued: the place it
     * leaves and the place it reaches are told. show sets running.
     */
    public final void finish(CardMove move, boolean show) {
        // Example: after schedule(m, false), finish(null, true) lands on m even if another move
        // was queued, and that queued move is dropped.
        CardMove target = move != null ? move : current != null ? current : queued;
        current = null;
        queued = null;
        // Landing on the place that already has the focus does nothing, so its focus callbacks are
        // not repeated.
        if (target != null && target != source) {
            if (source != null) {
                // The old place is told first, so a pile deselects its top before the new place
                // selects its own.
                source.focus(this, false);
            }
            source = target;
            target.focus(this, true);
        }
        if (show) {
            running = true;
        }
    }

    /**
     * Shows the focus, and moves it to the nearest place it may rest on when its own is gone.
     */
    public final void update() {
        if (source != null && source.isValid()) {
            source.focus(this, true);
            running = true;
            return;
        }
        // With a null type, findMove returns the valid place whose centre is nearest to source;
        // with source null it returns the first valid place. source itself is skipped inside
        // findMove.
        CardMove next = cardList.findMove(source, null);
        if (next != null) {
            // When no place is valid, the focus stays on the stale source and running is left
            // unchanged.
            schedule(next, false);
        }
    }
}
