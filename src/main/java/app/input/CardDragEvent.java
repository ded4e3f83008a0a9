/*
 * The D-pad place for one CardContainer, such as a pyramid Card, whose DragHandler is set after
 * construction. Validity asks the handler whether the container holds an uncovered card. Gaining
 * and losing focus select and deselect the container, and the centre key leaves it deselected.
 */
package app.input;

import app.drag.DragHandler;
import app.geometry.Rect;
import app.solitaire.cards.CardContainer;

/**
 * The D-pad place of one pyramid card; its handler decides what the focus and the centre key do.
 */
public final class CardDragEvent extends CardMove {

    public final CardContainer container;
    /**
     * Must be set before focus or onTap is called; isValid treats null as not valid.
     */
    public DragHandler handler;

    public CardDragEvent(CardContainer container) {
        this.container = container;
    }

    @Override
    public final boolean isValid() {
        return handler != null && handler.isFocusable(this);
    }

    @Override
    public final Rect getBounds() {
        return container.getBounds();
    }

    @Override
    public final boolean onTap(Animator animator, boolean doubleTap) {
        handler.onDragEnd(this);
        return true;
    }

    @Override
    public final void focus(Animator animator, boolean focused) {
        if (focused) {
            handler.onDrag(this);
        } else {
            handler.onDragExit(this);
        }
    }
}
