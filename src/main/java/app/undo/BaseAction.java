package app.undo;

import android.graphics.Canvas;

import app.geometry.Rect;

/**
 * Base of all game actions. A redo moves QUEUED to REDOING to RENDER_DONE, and an undo moves
 * UNDO_QUEUED to UNDOING to FINISHED.
 */
public abstract class BaseAction
{
    public static final int ACTION_INACTIVE    = 0;
    public static final int ACTION_QUEUED      = 1;
    public static final int ACTION_REDOING     = 2;
    public static final int ACTION_RENDER_DONE = 3;
    public static final int ACTION_UNDO_QUEUED = 4;
    public static final int ACTION_UNDOING     = 5;
    public static final int ACTION_FINISHED    = 6;
    /**
     * Timestamp in nanoseconds of the last start or update of this Action.
     */
    public long startNanos;

    /**
     * True if this Action can be undone.
     */
    public final boolean reversible;

    /**
     * Must be true together with reversible for this Action to be undone.
     */
    public boolean active;
    /**
     * True if this Action changed since it was last rendered.
     */
    public boolean            dirty;
    /**
     * Current state of this Action, one of the ACTION_* values.
     */
    public int                state;

    public BaseAction(boolean reversible)
    {
        /* INITIALIZE STATE */
        this.state      = BaseAction.ACTION_INACTIVE;
        this.reversible = reversible;
        // Setting active later cannot make an irreversible action undoable, since canUndo also
        // checks reversible.
        this.active     = this.reversible;
    }

    public boolean canDraw()
    {
        return false;
    }

    public boolean canUndo()
    {
        return this.active && this.reversible;
    }

    public Rect draw(Canvas canvas)
    {
        throw new UnsupportedOperationException(
            "BaseAction::draw is not implemented by: " + this.getClass()
        );
    }

    /**
     * Jumps straight to the end state without calling updateRedo or updateUndo. Throws for
     * INACTIVE or any unknown state.
     */
    public final void finish()
    {
        /* WE'RE ALREADY DONE */
        if (this.state == BaseAction.ACTION_RENDER_DONE || this.state == BaseAction.ACTION_FINISHED) { return; }

        /* ACTION IS FINISHED REGARDLESS... */
        switch (this.state)
        {
            /* THIS STATE HAS BEEN SKIPPED */
            case ACTION_QUEUED:
                // The missing break is deliberate: after the start, control falls through to
                // finishRedo so both run.
                this.state          = BaseAction.ACTION_REDOING;
                // Milliseconds times 1,000,000 gives nanoseconds at millisecond resolution; for
                // example, 5 ms becomes 5,000,000.
                this.startNanos     = System.currentTimeMillis() * 1000 * 1000;
                this.startRedo();

            /* THIS STATE HAS BEEN SKIPPED, SEND COMPLETE, NO REDO/UPDATE */
            case ACTION_REDOING: this.finishRedo(); break;

            /* THIS STATE HAS BEEN SKIPPED */
            case ACTION_UNDO_QUEUED:
                // Same fall-through: start the undo, then finish it.
                this.state          = BaseAction.ACTION_UNDOING;
                this.startNanos     = System.currentTimeMillis() * 1000 * 1000;
                this.startUndo();

            /* THIS STATE HAS BEEN SKIPPED, SEND COMPLETE, NO REDO/UPDATE */
            case ACTION_UNDOING: this.finishUndo(); break;

            /* STATE IS INVALID */
            default:
                throw new IllegalStateException(
                    "BaseAction::finish encountered an invalid state: " + this.state
                );
        }
    }

    /**
     * Called once when the redo of this Action has finished.
     */
    public abstract void onRedo();

    /**
     * Called once when the undo of this Action has finished.
     */
    public abstract void onUndo();

    /**
     * Process timings and perform animation updates for this Action, moving
     * from its initial state to the final result state.
     *
     * @return True if end state has been reached.
     */
    public final boolean process()
    {
        /* WE'RE ALREADY DONE */
        if (this.state == BaseAction.ACTION_RENDER_DONE || this.state == BaseAction.ACTION_FINISHED) { return true; }

        /* SWITCH THE STATE */
        try
        {
            // A queued action starts and gets its first update in the same call, with elapsed time
            // near zero.
            switch (this.state)
            {
                case BaseAction.ACTION_QUEUED:
                    this.state          = BaseAction.ACTION_REDOING;
                    this.startNanos     = System.currentTimeMillis() * 1000 * 1000;
                    this.startRedo();
                    break;

                case BaseAction.ACTION_UNDO_QUEUED:
                    this.state          = BaseAction.ACTION_UNDOING;
                    this.startNanos     = System.currentTimeMillis() * 1000 * 1000;
                    this.startUndo();
                    break;
            }
        }
        /* A FAILED START ENDS THE ACTION */
        catch(Exception exception) { this.state = BaseAction.ACTION_RENDER_DONE; return true; }

        /* GET ELAPSED NANOS, UPDATE, RETURN DONE AND FINISH */
        long time        = System.currentTimeMillis() * 1000 * 1000;
        // Measured since the previous process call, not since the start, because startNanos is
        // reset below. The update methods therefore receive nanoseconds per frame.
        long elapsedTime = time - this.startNanos;
        boolean didFinish;

        switch(this.state)
        {
            case BaseAction.ACTION_REDOING:
                didFinish = this.updateRedo(elapsedTime);
                if (didFinish) { this.finishRedo(); }
                break;

            case BaseAction.ACTION_UNDOING:
                didFinish = this.updateUndo(elapsedTime);
                if (didFinish) { this.finishUndo(); }
                break;

            // INACTIVE lands here and throws, so an action must be marked queued or undone before
            // it is processed.
            default:
                throw new IllegalStateException(
                    "BaseAction::process encountered an invalid state: " + this.state
                );
        }

        /* START THE NEXT UPDATE FRAME */
        this.startNanos = time;
        return didFinish;
    }

    /**
     * Called once when the redo of this Action starts.
     */
    public abstract void startRedo();

    /**
     * Called once when the undo of this Action starts.
     */
    public abstract void startUndo();

    /**
     * Update this Action for the time elapsed since the last update.
     *
     * @return True if the end result of this Action has been reached.
     */
    public abstract boolean updateRedo(long elapsedNanos);

    /**
     * Update this Action for the time elapsed since the last update.
     *
     * @return True if the end result of this Action has been reached.
     */
    public abstract boolean updateUndo(long elapsedNanos);

    public boolean isDirty()
    {
        return this.dirty;
    }

    /**
     * dirty is cleared only when something was actually drawn.
     */
    public final Rect render(Canvas canvas)
    {
        Rect rect;
        if (this.canDraw())
        {
            rect = this.draw(canvas);
            this.dirty = false;
        }
        else
        {
            rect = Rect.EMPTY;
        }
        return rect;
    }

    public final void finishRedo()
    {
        if (this.state != BaseAction.ACTION_REDOING) { throw new IllegalStateException(
            "BaseAction::finishRedo encountered an invalid state: " + this.state
        ); }
        // State is set before onRedo, so any finish call reaching this action during onRedo
        // returns at once.
        this.state = BaseAction.ACTION_RENDER_DONE;
        this.onRedo();
    }

    public final void finishUndo()
    {
        if (this.state != BaseAction.ACTION_UNDOING) { throw new IllegalStateException(
            "BaseAction::finishUndo encountered an invalid state: " + this.state
        ); }
        // Set before onUndo for the same reason as in finishRedo.
        this.state = BaseAction.ACTION_FINISHED;
        this.onUndo();
    }

    /**
     * Composites override this to queue their children too.
     */
    public void markQueued()
    {
        this.state      = BaseAction.ACTION_QUEUED;
    }

    /**
     * Only queues the undo; process or finish performs it.
     */
    public void undo()
    {
        this.state      = BaseAction.ACTION_UNDO_QUEUED;
    }
}
