/*
 * Turns D-pad focus and centre-key callbacks into selection. The CardDragEvent overloads select
 * and deselect the card's container itself. The Bounds overloads go through the pile's top-card
 * container, which highlights the pile.
 */
package app.drag;

import app.input.Animator;
import app.input.Bounds;
import app.input.CardDragEvent;

/**
 * What the D-pad does on the places it serves: the card callbacks for pyramid cards and the
 * stack callbacks for piles. Here a place is focusable while it shows an uncovered card, and the
 * focus is shown by selecting it.
 */
public class DragHandler {

    public final Animator animator;

    public DragHandler(Animator animator) {
        this.animator = animator;
    }

    public boolean isFocusable(CardDragEvent dragEvent) {
        // Card.isTop is false while the next row covers the card, so a covered card never takes
        // the focus even though it holds a card.
        return !dragEvent.container.isEmpty() && dragEvent.container.isTop();
    }

    public void onDrag(CardDragEvent dragEvent) {
        dragEvent.container.setSelected(true);
    }

    public void onDragExit(CardDragEvent dragEvent) {
        dragEvent.container.setSelected(false);
    }

    public void onDragEnd(CardDragEvent dragEvent) {
        dragEvent.container.setSelected(false);
    }

    /**
     * The centre key is pressed on a pile: its highlight goes while its card is taken.
     */
    public void onDragStart(Animator animator, Bounds bounds) {
        // Bounds.onTap calls this and then onDragEnd, so the pile is left unhighlighted either
        // way.
        bounds.pile.getTopCard().setSelected(false);
    }

    public void onDrag(Animator animator, Bounds bounds) {
        bounds.pile.getTopCard().setSelected(true);
    }

    public void onDragEnd(Animator animator, Bounds bounds, boolean doubleTap) {
        bounds.pile.getTopCard().setSelected(false);
    }

    public boolean canDrop(Bounds bounds) {
        // Bounds.isValid uses this, so an emptied pile drops out of the places CardList.findMove
        // considers.
        return !bounds.pile.isEmpty();
    }
}
