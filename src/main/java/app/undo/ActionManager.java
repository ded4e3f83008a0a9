/*
 * Records and runs game actions for undo and animation. enqueue puts each action into a FIFO
 * queue. If the action can be undone, enqueue also records it in the history, or in the open
 * composite builder when one is on compositeStack; popComposite later records that composite as
 * one history entry. flush drains current and the queue synchronously through processAction, which
 * finishes each action and, once nothing is pending, has the listener game check for the round
 * end. drawFrame and isFinished expose the current action to the animation loop, and getInstance
 * hands out one shared manager.
 */
package app.undo;

import android.graphics.Canvas;

import app.game.KlondikeGame;
import app.solitaire.cards.Animatable;
import app.geometry.Rect;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Stack;

public final class ActionManager implements Animatable
{
    /**
     * Undoable actions, oldest first; entries after historyIndex form the redo branch that
     * pushHistory drops.
     */
    public final     ArrayList< BaseAction > history;
    /**
     * Index of the newest applied history entry, or -1 when there is none, as after construction
     * or clear.
     */
    public           int                     historyIndex;
    /**
     * Set by processAction and cleared by drawFrame, so isFinished reports true until the next
     * drawFrame after an action completes.
     */
    public           boolean                 invalidated;
    /**
     * Actions waiting to run, taken in FIFO order by flush.
     */
    public final     LinkedList< BaseAction > queue;
    /**
     * Open composite groupings; enqueue and popComposite cast the top to CompositeBuilder, so only
     * that builder type may be pushed.
     */
    public final     Stack< ActionBuilder >   compositeStack;
    /**
     * Action being run and drawn; flush clears it before finishing it, so processAction sees no
     * pending work on the last one.
     */
    public           BaseAction               current;
    /**
     * Told of completed redos; processAction casts it to KlondikeGame, so it must be one.
     */
    public           ActionListener           listener;

    /* ========================================================================
     * CONSTRUCTOR
     * ======================================================================*/

    public ActionManager()
    {
        // Initial capacity matches the 100-entry trim in pushHistory.
        this.history = new ArrayList<>(100);
        this.historyIndex = -1;
        this.queue = new LinkedList<>();
        this.compositeStack = new Stack<>();
    }

    /* ========================================================================
     * ACTION HANDLING
     * ======================================================================*/

    public final void enqueue(BaseAction action)
    {
        // Actions that cannot be undone skip history and composites and are only queued.
        if (action.canUndo())
        {
            // With no open composite, the action becomes its own history entry.
            if (this.compositeStack.size() == 0) { this.pushHistory(action); }
            else
            {
                CompositeBuilder composite = (CompositeBuilder) this.compositeStack.peek();
                composite.add(action);
                // A disabled composite only collects the child here, and popComposite queues the
                // whole composite later, so the child is not queued now.
                if (!composite.enabled) { return; }
            }
        }

        // Children of an enabled composite are queued one by one here, while the composite itself
        // is only recorded for undo.
        action.markQueued();
        this.queue.offer(action);
    }

    /**
     * Appends action as the newest entry and points historyIndex at it, discarding any redo branch
     * first.
     */
    public final void pushHistory(BaseAction action)
    {
        /* DROP EVERY ENTRY AFTER THE CURRENT HISTORY INDEX */
        for (int i = this.historyIndex + 1; i < this.history.size();)
        {
            // The loop has no step: it deletes the tail until size equals historyIndex + 1.
            // Example: size 5 with historyIndex 2 drops entries 4 and 3; with historyIndex -1 it
            // empties the list.
            this.history.remove(this.history.size() - 1);
        }

        /* KEEP AT MOST 100 OLDER ENTRIES */
        while (this.history.size() > 100)
        {
            // The trim runs before the add, so the list can hold 101 entries afterwards.
            this.history.remove(0);
        }

        if (this.historyIndex != this.history.size() - 1)
        {
            // Trimming the front leaves historyIndex past the end; resetting it to the last entry
            // lets the increment below land on the new action.
            this.historyIndex = this.history.size() - 1;
        }

        this.history.add(action);
        ++this.historyIndex;
    }

    /**
     * Takes an action that found nothing to do out of the history, as if it had never been
     * recorded.
     */
    public final void forget(BaseAction action)
    {
        // historyIndex moves down by one only when remove found the action.
        if (this.history.remove(action)) { --this.historyIndex; }
    }

    /**
     * Closes the innermost composite and records it as one history entry.
     */
    public final void popComposite()
    {
        if (this.compositeStack.size() == 0) { return; }

        CompositeBuilder composite = (CompositeBuilder) this.compositeStack.pop();
        CompositeAction   action   = composite.build();

        // An empty composite is dropped without a history entry.
        if (action.isEmpty()) { return; }

        this.pushHistory(action);
        // A disabled builder's children were never queued, so the composite runs as one queued
        // action; with an enabled builder the children already run on their own and the composite
        // is kept only for undo.
        if (!composite.enabled)
        {
            action.markQueued();
            this.queue.offer(action);
        }
    }

    public final void processAction(BaseAction action)
    {
        // finish completes the action at once, skipping the rest of its animation: a queued redo
        // ends in ACTION_RENDER_DONE and a queued undo in ACTION_FINISHED, so only redos reach the
        // round-end check.
        action.finish();
        if(action.state == BaseAction.ACTION_RENDER_DONE && this.listener != null)
        {
            KlondikeGame game = (KlondikeGame) this.listener;
            // The round-end check runs only once nothing is pending, so it never starts between
            // queued steps.
            if(this.queue.size() == 0 && this.current == null) { game.checkRoundEnd(); }
        }
        this.invalidated = true;
    }

    /* ========================================================================
     * PUBLIC METHODS
     * ======================================================================*/

    public static ActionManager getInstance()
    {
        if (ActionManager.instance == null)
        {
            // Double-checked locking: the volatile field makes the built manager visible to other
            // threads, and the second check stops two threads that both saw null from creating
            // two.
            synchronized (ActionManager.class)
            {
                if (ActionManager.instance == null)
                {
                    ActionManager.instance = new ActionManager();
                }
            }
        }
        return ActionManager.instance;
    }

    /* ========================================================================
     * ANIMATABLE INTERFACE
     * ======================================================================*/

    @Override public Rect drawFrame(Canvas canvas)
    {
        // render clears the action's dirty flag after drawing it.
        Rect rect = this.current != null && this.current.canDraw() ?
            this.current.render(canvas) : Rect.EMPTY;
        this.invalidated = false;
        return rect;
    }

    @Override public boolean isFinished()
    {
        return (this.invalidated || (this.current != null && this.current.canDraw()));
    }

    /* ========================================================================
     * FIELDS
     * ======================================================================*/

    public static volatile ActionManager instance;


    /**
     * Drops history, queue, open composites and current without finishing any of them; listener
     * and invalidated keep their values.
     */
    public final void clear()
    {
        this.history.clear();
        this.queue.clear();
        this.compositeStack.clear();
        this.historyIndex = -1;
        this.current = null;
    }

    /**
     * Returns false when nothing was pending; otherwise finishes everything synchronously and
     * returns true.
     */
    public final boolean flush()
    {
        /* CHECK QUEUE AND CURRENT */
        if (this.queue.size() == 0 && this.current == null) { return false; }

        /* FINISH EACH QUEUED ACTION */
        while (this.queue.size() != 0 || this.current != null)
        {
            if (this.current == null)
            {
                // A set current is finished before anything in the queue, and then the queue
                // drains in FIFO order.
                this.current = this.queue.poll();
            }

            if (this.current == null) { break; }

            BaseAction action = this.current;
            // Clearing current first means processAction sees no pending work only when the last
            // action finishes, so the round-end check can run only after it.
            this.current = null;
            this.processAction(action);
        }

        /* FINISH ALL COMPOSITE ACTION SEQUENCES */
        while (this.compositeStack.size() != 0)
        {
            // Each closed composite is recorded in history; a disabled one is also queued, but it
            // stays in the queue because the drain above is over.
            this.popComposite();
        }
        return true;
    }
}
