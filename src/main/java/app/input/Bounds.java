/*
 * The D-pad place for a pile. It wraps a CardStack and delegates to a DragHandler that is set
 * after construction. It is valid only while that handler exists and the pile is not empty. The
 * centre key runs the handler's start and end callbacks back to back. Losing focus deselects the
 * pile's top directly, without going through the handler.
 */
package app.input;

import app.drag.DragHandler;
import app.geometry.Rect;
import app.solitaire.cards.CardStack;

/**
 * The D-pad place of a pile; its validator decides what the focus and the centre key do.
 */
public final class Bounds extends CardMove {

    public final CardStack pile;
    /**
     * Must be set before focus or onTap is called, since both use it without a check; isValid
     * treats null as not valid.
     */
    public DragHandler validator;

    public Bounds(CardStack pile) {
        this.pile = pile;
    }

    @Override
    public final boolean isValid() {
        return validator != null && validator.canDrop(this);
    }

    @Override
    public final Rect getBounds() {
        return pile.getBounds();
    }

    @Override
    public final boolean onTap(Animator animator, boolean doubleTap) {
        validator.onDragStart(animator, this);
        validator.onDragEnd(animator, this, doubleTap);
        return true;
    }

    @Override
    public final void focus(Animator animator, boolean focused) {
        if (focused) {
            validator.onDrag(animator, this);
        } else {
            pile.getTopCard().setSelected(false);
        }
    }
}
