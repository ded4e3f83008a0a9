/*
 * Runs child actions one after another as one undoable step, in list order on redo and reverse
 * order on undo. index marks the child being processed, and each update moves past every child
 * that completes, so several can finish in one frame. When finish skips the animation, onRedo or
 * onUndo completes every child in the matching order.
 */
package app.undo;

import android.graphics.Canvas;

import app.geometry.Rect;

import java.util.ArrayList;

public final class SequentialAction extends CompositeAction
{
    public final ArrayList< BaseAction > children;
    /**
     * Position of the child in progress: it counts up from 0 on redo and down from the last index
     * on undo, and leaves that range once all children are done.
     */
    public       int                     index;

    public SequentialAction(ArrayList< BaseAction > actions, boolean reversible)
    {
        super(reversible);
        // Own copy, so later changes to the builder's list do not reach this sequence.
        this.children = new ArrayList<>(actions);
    }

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
                // Same drawing order as ParallelAction: last to first while queued or redoing,
                // first to last while undoing, always returning Rect.EMPTY.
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
                throw new IllegalStateException(
                    "CompositeAction::draw encountered an invalid state: " + this.state
                );
        }
        return Rect.EMPTY;
    }

    @Override public void onRedo()
    {
        // Children already at ACTION_RENDER_DONE return from finish at once; the rest, still
        // queued or mid-redo, are completed here in list order.
        for (int i = 0; i < this.children.size(); ++i)
        {
            this.children.get(i).finish();
        }
    }

    @Override public void onUndo()
    {
        // Undo completes from the last child back to the first.
        for (int i = this.children.size(); --i >= 0;)
        {
            this.children.get(i).finish();
        }
    }

    @Override public void startRedo()
    {
        // With an empty list, updateRedo returns true on its first call.
        this.index = 0;
    }

    @Override public void startUndo()
    {
        // For an empty list this is -1, so updateUndo reports completion on its first call.
        this.index = this.children.size() - 1;
    }

    @Override public boolean updateRedo(long elapsedNanos)
    {
        /* PROCESS CHILDREN IN ORDER */
        while (this.index < this.children.size())
        {
            // A child that completes lets the next one start in the same update. Example: with A
            // finishing at once and B animating, the first update processes A, moves index to 1,
            // processes B and returns false.
            if (!this.children.get(this.index).process()) { break; }
            this.index += 1;
        }

        /* FINISH WHEN ALL ACTIONS COMPLETE */
        return this.index >= this.children.size();
    }

    @Override public boolean updateUndo(long elapsedNanos)
    {
        /* PROCESS CHILDREN IN REVERSE ORDER */
        while (this.index >= 0)
        {
            // Walks backwards the same way; unlike ParallelAction, the sequence reports completion
            // on the very update in which its last child finishes.
            if (!this.children.get(this.index).process()) { break; }
            this.index -= 1;
        }

        /* FINISH WHEN ALL ACTIONS COMPLETE */
        return this.index < 0;
    }

    @Override public void markQueued()
    {
        this.state = BaseAction.ACTION_QUEUED;
        for (int i = 0; i < this.children.size(); ++i)
        {
            // Every child is queued up front; those past index wait in ACTION_QUEUED until
            // updateRedo reaches them.
            this.children.get(i).markQueued();
        }
    }

    @Override public void undo()
    {
        // Children are marked for undo last to first, then the sequence itself.
        for (int i = this.children.size(); --i >= 0;)
        {
            this.children.get(i).undo();
        }
        this.state = BaseAction.ACTION_UNDO_QUEUED;
    }

    @Override public boolean canUndo()
    {
        // Requires the sequence's own flags plus at least one undoable child, so an empty sequence
        // cannot be undone.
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
        // Counts as dirty when any child is dirty or its own flag is set.
        for (BaseAction action : this.children)
        {
            if(action.isDirty()) { return true; }
        }
        return this.dirty;
    }

    @Override public String toString()
    {
        // Same format as ParallelAction, e.g. "{ A, B,  }".
        StringBuilder builder = new StringBuilder("{ ");
        for (BaseAction action : this.children)
        {
            builder.append(action).append(", ");
        }
        return builder.append(" }").toString();
    }
}
