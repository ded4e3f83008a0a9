package app.game;

import android.graphics.Canvas;
import app.drag.DragHandler;
import app.geometry.Rect;
import app.input.CardDragEvent;

/**
 * D-pad driver for the pyramid. It stores its context in game.dPadDrag, the same field
 * PyramidDragHandler uses, so both see one state.
 */
public final class PyramidDPadHandler extends DragHandler {

    /**
     * Reference to the game instance.
     */
    public final KlondikeGame game;

    /**
     * Creates a new PyramidDPadHandler instance.
     *
     * @param game The game to assign drag events to.
     */
    public PyramidDPadHandler(KlondikeGame game) {
        super(null);
        this.game = game;
    }

    public final Rect drawDrag(Canvas canvas) {
        return getDragContext().draw(canvas);
    }

    public final boolean isDragging() {
        PyramidDragContext dragContext = getDragContext();
        return dragContext.state == 2 && dragContext.dragCard != 0;
    }

    public final void cancelDrag() {
        getDragContext().reset();
    }

    /**
     * Checks if the card can be focused.
     *
     * @param dragEvent Drag event to check.
     * @return True if and only if the card can be focused, false otherwise.
     */
    @Override
    public final boolean isFocusable(CardDragEvent dragEvent) {
        int state = getDragContext().state;
        boolean canFocus = true;

        check:
        {
            // An unknown state breaks out past the parent checks and reaches the exception below.
            if (state != 0 && state != 1) {
                if (state != 2) {
                    break check;
                }
            } else if (!super.isFocusable(dragEvent)) {
                return false;
            }
            // While a card is lifted, its own source stays focusable so it can be put back.
            if (dragEvent == getDragContext().sourcePile) {
                return true;
            }
            if (!super.isFocusable(dragEvent)) {
                return false;
            }
        }

        PyramidDragContext dragContext = getDragContext();
        int state2 = dragContext.state;
        if (state2 != 0 && state2 != 1) {
            if (state2 != 2) {
                throw new IllegalStateException(
                        "PyramidDPadDragContext::isFocusable encountered an invalid state: " + dragContext.state);
            }

        } else return true;

        // Compares the low four bits of both cards. Inactive contexts accept any card.
        if (dragContext.active) {
            int shCard = dragContext.dragCard;
            return KlondikeGame.rankSumsToThirteen((shCard & 0xF), (dragEvent.container.getCard() & 0xF));
        }

        return canFocus;
    }

    @Override
    public final void onDrag(CardDragEvent dragEvent) {
        PyramidDragContext dragContext = getDragContext();
        // The first selection moves an idle context to picking a source.
        if (dragContext.state == 0) {
            dragContext.state = 1;
        }

        int state = dragContext.state;
        if (state != 1) {
            if (state == 2) {
                dragContext.setDestination(dragEvent, dragEvent.container);
            }
        } else {
            dragContext.setSource(dragEvent, dragEvent.container);
        }

        // The highlight marks only the source choice, never a target.
        if (getDragContext().state == 1) {
            dragEvent.container.setSelected(true);
        }
    }

    @Override
    public final void onDragExit(CardDragEvent dragEvent) {
        // Ensures the drag context exists.
        getDragContext();
        dragEvent.container.setSelected(false);
    }

    /**
     * Finishes a drag operation.
     *
     * @param dragEvent Ending point of drag operation.
     */
    @Override
    public final void onDragEnd(CardDragEvent dragEvent) {
        // The first end in state 1 confirms the source and lifts the card. The second, in state 2,
        // picks the target and finishes. State 0 is ignored.
        PyramidDragContext dragContext = getDragContext();
        int state = dragContext.state;
        if (state != 1) {
            if (state == 2) {
                dragContext.setDestination(dragEvent, dragEvent.container);
                dragContext.finishDrag();
            }
        } else if (dragContext.setSource(dragEvent, dragEvent.container)) {
            dragContext.startDrag();
        }
    }

    /**
     * Created lazily in mode 0. Whichever handler first asks creates the shared instance.
     */
    public final PyramidDragContext getDragContext() {
        if (game.dPadDrag == null) {
            game.dPadDrag = new PyramidDragContext(game, 0);
        }
        return game.dPadDrag;
    }
}
