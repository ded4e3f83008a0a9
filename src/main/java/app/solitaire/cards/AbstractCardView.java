/*
 * Base for the game's card view that runs queued actions, reads move input and paints frames.
 * isIdle works through the ActionManager singleton's queue and reports whether another frame is
 * due. performMove turns an action code into a tap, a pick of one to four cards, or activation of
 * the animator. draw paints the finished animatables, the action manager's frame and any drag
 * overlay, then clears needsRedraw, which isIdle reads. A concrete subclass must also be a Game
 * and a KlondikeGame, because draw casts this to both.
 */
package app.solitaire.cards;

import android.graphics.Canvas;

import app.solitaire.core.Game;
import app.game.KlondikeGame;
import app.input.Animator;
import app.input.CardMove;
import app.input.MoveType;
import app.solitaire.lists.CardList;
import app.undo.ActionManager;
import app.undo.BaseAction;

import java.util.ArrayList;
import java.util.LinkedList;

public abstract class AbstractCardView
{
    public boolean dragging;
    /**
     * isIdle reports true while this is set, and draw resets it to false after each paint.
     */
    public boolean needsRedraw;
    public float scale;
    public int pointerId;
    public long lastTouchTime;

    public abstract Animator getAnimator();

    // Completes finished queued actions; true while a redraw is due or an action is still running.
    public final boolean isIdle()
    {
        final ActionManager am = ActionManager.getInstance();
        if(am != null) {
            // Runs queued actions back to back. An action whose process() returns true is done and
            // goes to processAction, and the loop moves on to the next one. One that returns false
            // stays current and ends the loop until the next call.
            while (true) {
                final LinkedList actions = am.queue;
                if (actions.size() == 0 && am.current == null) {
                    break;
                }
                if (am.current == null) {
                    // A new action is dequeued only when nothing is current, so an unfinished
                    // action is resumed rather than skipped.
                    am.current = (BaseAction) actions.poll();
                }
                final BaseAction current = am.current;
                if (current == null || !current.process()) {
                    break;
                }
                // Cleared before processAction so the next pass polls a fresh action from the
                // queue.
                am.current = null;
                am.processAction(current);
            }
        }

        if (needsRedraw) {
            return true;
        }
        final BaseAction current = am.current;
        return am.invalidated || (current != null && current.canDraw());
    }

    /**
     * Action 0 is a tap, and 1 to 4 pick that many cards from the animator's source. The result
     * says whether the input was used.
     */
    public final boolean performMove(final int action) {
        final ActionManager am = ActionManager.getInstance();
        // When flush() returns true, the input counts as handled and nothing else here runs.
        if (am.flush()) { return true; }
        boolean handled = false;
        final Animator animator = getAnimator();
        if (animator.source != null) {
            // If the animator has a source but is not active, the input is rejected.
            if (!animator.active) {
                return false;
            }
            boolean doubleTap = false;
            final long now = System.currentTimeMillis();
            // The same action within 300 ms of the last one counts as a double tap. For example,
            // action 0 at t=1000 and again at t=1250 gives doubleTap. lastKey is then reset to -1,
            // so a third tap at t=1400 starts a new pair instead of chaining.
            if (animator.lastKey == action && now - animator.lastTapTime <= 300L) {
                animator.lastTapTime = 0L;
                animator.lastKey = -1;
                doubleTap = true;
            }
            // A single tap records its key and time as the possible start of a double tap.
            if (!doubleTap) {
                animator.lastKey = action;
                animator.lastTapTime = now;
            }
            if (action != 0) {
                final CardList moveGraph = animator.cardList;
                // Each pick case calls the source's matching pick method, then asks the animator's
                // card list for a move of the same MoveType from that source and schedules it. A
                // null card list returns false. No matching move, or an unknown code, leaves
                // handled false.
                switch (action) {
                    case 1: {
                        animator.source.pickOne();
                        if (moveGraph != null) {
                            final CardMove move1 = moveGraph.findMove(animator.source, MoveType.PICK_ONE);
                            if (move1 != null) {
                                animator.schedule(move1, false);
                                handled = true;
                                break;
                            }
                            break;
                        }
                        return false;
                    }
                    case 2: {
                        animator.source.pickTwo();
                        if (moveGraph != null) {
                            final CardMove move1 = moveGraph.findMove(animator.source, MoveType.PICK_TWO);
                            if (move1 != null) {
                                animator.schedule(move1, false);
                                handled = true;
                                break;
                            }
                            break;
                        }
                        return false;
                    }
                    case 3: {
                        animator.source.pickThree();
                        if (moveGraph != null) {
                            final CardMove move1 = moveGraph.findMove(animator.source, MoveType.PICK_THREE);
                            if (move1 != null) {
                                animator.schedule(move1, false);
                                handled = true;
                                break;
                            }
                            break;
                        }
                        return false;
                    }
                    case 4: {
                        animator.source.pickFour();
                        if (moveGraph != null) {
                            final CardMove move1 = moveGraph.findMove(animator.source, MoveType.PICK_FOUR);
                            if (move1 != null) {
                                animator.schedule(move1, false);
                                handled = true;
                                break;
                            }
                            break;
                        }
                        return false;
                    }
                    default: {
                        break;
                    }
                }
            } else {
                // Only the tap path uses doubleTap, and the source decides whether the tap was
                // handled.
                handled = animator.source.onTap(animator, doubleTap);
            }
            return handled;
        }
        // Without a source, the input activates the animator if needed. Both branches refresh the
        // animator and report the input handled.
        if (!animator.active) {
            animator.active = true;
            animator.update();
        } else {
            animator.update();
        }
        return true;
    }

    /**
     * Layers are painted in order, so later ones sit on top: finished animatables, then the action
     * manager's frame, then the d-pad drag, then the touch drag.
     */
    public final void draw(Canvas c)
    {
        for(Animatable anim : (ArrayList<Animatable>) ((Game)this).animatables) {
            // Only animatables whose isFinished() returns true are painted in this pass.
            if(anim.isFinished()) {
                anim.drawFrame(c);
            }
        }

        if(ActionManager.getInstance().isFinished()) {
            ActionManager.getInstance().drawFrame(c);
        }

        final KlondikeGame game = (KlondikeGame)this;
        if ((game.dPadHandler != null) && game.dPadHandler.isDragging()) {
            game.dPadHandler.drawDrag(c);
        }
        if (game.drag != null) {
            game.drag.draw(c);
        }

        // Reset last, so isIdle stops asking for frames until the flag is set again.
        needsRedraw = false;
    }
}
