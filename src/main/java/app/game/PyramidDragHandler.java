/*
 * Routes pointer input on the pyramid into the PyramidDragContext held in game.dPadDrag, creating
 * it in mode 0 on first use so that it shares state with the D-pad handler. onDrag records the
 * source or follows the destination. onDragEnd either lifts a card or finishes the move. canDrop
 * limits which piles may take focus, based on the context's state.
 */
package app.game;

import app.drag.DragHandler;
import app.input.Animator;
import app.input.Bounds;

public class PyramidDragHandler extends DragHandler {

    /**
     * Reference to the game instance.
     */
    public final KlondikeGame game;

    /**
     * Creates a new PyramidDragHandler instance.
     *
     * @param game The game to assign drag events to.
     */
    public PyramidDragHandler(KlondikeGame game) {
        super(null);
        this.game = game;
    }

    @Override
    public final void onDragStart(Animator animator, Bounds bounds) {
        // Ensures the drag context exists.
        getDragContext();
        super.onDragStart(animator, bounds);
    }

    /**
     * Finishes the current drag operation.
     *
     * @param animator    Animator that's being dragged.
     * @param bounds Ending point of the drag operation.
     */
    @Override
    public void onDragEnd(Animator animator, Bounds bounds, boolean doubleTap) {
        PyramidDragContext dragContext = getDragContext();
        // An idle context moves to picking on any end event, so the first tap selects a source.
        if (dragContext.state == 0) {
            dragContext.state = 1;
        }
        int state = dragContext.state;
        if (state != 1) {
            if (state == 2) {
                // The destination is the top card of the pile under the pointer. finishDrag throws
                // unless dragCard and both ends are set.
                dragContext.setDestination(bounds, bounds.pile.getTopCard());
                dragContext.finishDrag();
            }
        } else if (dragContext.setSource(bounds, bounds.pile.getTopCard())) {
            dragContext.startDrag();
        }
    }

    @Override
    public boolean canDrop(Bounds bounds) {
        int state = getDragContext().state;
        if (state == 0 || state == 1) {
            if (bounds.pile.isEmpty()) {
                return false;
            }
        } else if (state == 2) {
            // The source pile stays droppable while a card is lifted, so the card can be put back;
            // empty piles are refused.
            if (bounds == getDragContext().sourcePile) {
                return true;
            } else if (bounds.pile.isEmpty())
                return false;
        }
        return getDragContext().canFocus(bounds);
    }

    @Override
    public final void onDrag(Animator animator, Bounds bounds) {
        PyramidDragContext dragContext = getDragContext();
        if (dragContext.state == 0) {
            dragContext.state = 1;
        }

        int state = dragContext.state;
        if (state != 1) {
            if (state == 2) {
                dragContext.setDestination(bounds, bounds.pile.getTopCard());
            }
        } else {
            dragContext.setSource(bounds, bounds.pile.getTopCard());
        }

        // The base drag behaviour runs only while picking, not once a card is lifted.
        if (getDragContext().state == 1) {
            super.onDrag(animator, bounds);
        }
    }

    public final PyramidDragContext getDragContext() {
        if (game.dPadDrag == null) {
            game.dPadDrag = new PyramidDragContext(game, 0);
        }
        return game.dPadDrag;
    }

    public final void cancelDrag() {
        getDragContext().reset();
    }
}
