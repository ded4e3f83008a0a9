/*
 * Runs a group of child actions side by side as one undoable step. Each update processes every
 * running child once, moving completed ones to finished on redo or to undone on undo; the group
 * reports completion on the first update that finds running empty. When finish skips the
 * animation, onRedo and onUndo complete any children still running. Undo takes children in reverse
 * completion order.
 */
package app.undo;

import android.graphics.Canvas;

import app.geometry.Rect;

import java.util.ArrayList;

/**
 * Runs all children at once. undone holds children not currently redone (all of them at first),
 * and finished holds those whose redo completed. Each start moves one of these lists into running.
 */
public final class ParallelAction extends CompositeAction
{
    /**
     * Own copy of the builder's list, so the order used for drawing, queueing and undo stays
     * fixed.
     */
    public final ArrayList< BaseAction > children;
    public final ArrayList< BaseAction > running;
    public final ArrayList< BaseAction > undone;
    public final ArrayList< BaseAction > finished;

    public ParallelAction(ArrayList< BaseAction > actions, boolean reversible)
    {
        super(reversible);
        this.children = new ArrayList<>(actions);
        this.running  = new ArrayList<>(actions.size());
        this.undone   = new ArrayList<>(actions);
        this.finished = new ArrayList<>(actions.size());
    }

    /**
     * True when any child can draw, so a group with no drawable child renders nothing.
     */
    @Override public boolean canDraw()
    {
        for (BaseAction action : this.children)
        {
            if (action.canDraw()) { return true; }
        }
        return false;
    }

    @Override public Rect draw(Canvas canvas)
    {
        switch (this.state)
        {
            case BaseAction.ACTION_INACTIVE:
            case BaseAction.ACTION_QUEUED:
            case BaseAction.ACTION_REDOING:
                // Redo states draw from the last child to the first, undo states from the first to
                // the last; children go through draw rather than render, so their dirty flags stay
                // set, and the group always returns Rect.EMPTY.
                for (int i = this.children.size() - 1; i >= 0; i--)
                {
                    BaseAction action = this.children.get(i);
                    if (action.canDraw()) { action.draw(canvas); }
                }
                break;

            case BaseAction.ACTION_UNDO_QUEUED:
            case BaseAction.ACTION_UNDOING:
                for (int i = 0; i < this.children.size(); i++)
                {
                    BaseAction action = this.children.get(i);
                    if (action.canDraw()) { action.draw(canvas); }
                }
                break;

            default:
                // ACTION_RENDER_DONE and ACTION_FINISHED have no drawing order and throw.
                throw new IllegalStateException(
                    "CompositeAction::draw encountered an invalid state: " + this.state
                );
        }
        return Rect.EMPTY;
    }

    @Override public void onRedo()
    {
        // Children already completed return from finish at once; it is the running ones that get
        // completed here, and they join finished so that an undo reaches them.
        for (int i = 0; i < this.finished.size(); ++i)
        {
            this.finished.get(i).finish();
        }

        for (int i = 0; i < this.running.size(); ++i)
        {
            // On the skip path from ACTION_QUEUED, startRedo has just copied undone into running,
            // so every child in undone is finished here.
            this.running.get(i).finish();
        }
        this.finished.addAll(this.running);
        this.running.clear();
    }

    @Override public void onUndo()
    {
        // Mirrors onRedo: children already undone return from finish at once, and running ones are
        // finished and joined to undone so a later startRedo picks them up.
        for (int i = 0; i < this.undone.size(); ++i)
        {
            this.undone.get(i).finish();
        }

        for (int i = 0; i < this.running.size(); ++i)
        {
            this.running.get(i).finish();
        }
        this.undone.addAll(this.running);
        this.running.clear();
    }

    @Override public void startRedo()
    {
        // undone is copied rather than moved, so it still lists those children after the redo;
        // startUndo clears it.
        this.running.clear();
        for (BaseAction action : this.undone) { this.running.add(action); }
        this.finished.clear();
    }

    @Override public void startUndo()
    {
        // The last child completed is undone first, so each takes back what it put on a pile.
        this.running.clear();
        // Example: finished [A, B, C] becomes running [C, B, A].
        for (int i = this.finished.size(); --i >= 0;) { this.running.add(this.finished.get(i)); }
        this.undone.clear();
    }

    @Override public boolean updateRedo(long elapsedNanos)
    {
        /* NOTHING LEFT RUNNING */
        if (this.running.size() == 0) { return true; }

        /* UPDATE ALL REMAINING ACTIONS */
        ArrayList< Integer > completed = new ArrayList<>();
        for (int i = 0; i < this.running.size(); ++i)
        {
            BaseAction action = this.running.get(i);
            // Each child advances by its own clock inside process; elapsedNanos is not passed on.
            if (action.process())
            {
                completed.add(i);
                this.finished.add(action);
            }
        }

        /* REMOVE COMPLETED ACTIONS */
        for (int i = completed.size() - 1; i >= 0; i--)
        {
            // Indices are removed from the highest down so that earlier removals do not shift
            // later ones, e.g. completed [0, 2] removes 2 then 0; the int cast selects removal by
            // index rather than by object.
            this.running.remove((int) completed.get(i));
        }
        // The update returns false even when the last child has just completed, so completion
        // comes one update later: if all children finish on one frame, that update gives false and
        // the next gives true.
        this.dirty = true;

        /* FINISH ON A LATER UPDATE ONCE ALL ACTIONS COMPLETE */
        return false;
    }

    /**
     * Same scheme as updateRedo, but completed children are collected into undone instead of
     * finished.
     */
    @Override public boolean updateUndo(long elapsedNanos)
    {
        /* NOTHING LEFT RUNNING */
        if (this.running.size() == 0) { return true; }

        /* UPDATE ALL REMAINING ACTIONS */
        ArrayList< Integer > completed = new ArrayList<>();
        for (int i = 0; i < this.running.size(); ++i)
        {
            BaseAction action = this.running.get(i);
            if (action.process())
            {
                completed.add(i);
                this.undone.add(action);
            }
        }
        /* REMOVE COMPLETED ACTIONS */
        for (int i = completed.size() - 1; i >= 0; i--)
        {
            this.running.remove((int) completed.get(i));
        }
        this.dirty = true;

        /* FINISH ON A LATER UPDATE ONCE ALL ACTIONS COMPLETE */
        return false;
    }

    @Override public void markQueued()
    {
        this.state = BaseAction.ACTION_QUEUED;
        // Every child is queued too, so each starts its own redo from process or finish.
        for (int i = 0; i < this.children.size(); ++i)
        {
            this.children.get(i).markQueued();
        }
    }

    @Override public void undo()
    {
        // Children are marked for undo last to first, then the group itself.
        for (int i = this.children.size(); --i >= 0;)
        {
            this.children.get(i).undo();
        }
        this.state = BaseAction.ACTION_UNDO_QUEUED;
    }

    @Override public boolean canUndo()
    {
        // Needs the group's own flags plus at least one undoable child; an empty group cannot be
        // undone.
        if (super.canUndo())
        {
            for (BaseAction action : this.children)
            {
                if (action.canUndo()) { return true; }
            }
        }
        return false;
    }

    @Override public boolean isEmpty()
    {
        return this.children.size() == 0;
    }

    @Override public boolean isDirty()
    {
        // The group counts as dirty when any child is, even if its own flag is clear.
        for (BaseAction action : this.children)
        {
            if(action.isDirty()) { return true; }
        }
        return this.dirty;
    }

    @Override public String toString()
    {
        // For children A and B the result is "{ A, B,  }", with the trailing separator kept.
        StringBuilder builder = new StringBuilder("{ ");
        for (BaseAction action : this.children)
        {
            builder.append(action).append(", ");
        }
        return builder.append(" }").toString();
    }
}
