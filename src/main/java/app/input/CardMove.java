/*
 * Base of the D-pad places that Animator moves between and CardList searches. Each subclass says
 * whether the focus may rest there and where it lies for distance. It also says what focus and the
 * centre key do. The four pick hooks do nothing by default.
 */
package app.input;

import app.geometry.Rect;

/**
 * A place the D-pad focus can rest on. The pick methods are told the direction the focus is
 * about to leave in; no place of the pyramid reacts to it.
 */
public abstract class CardMove {

    /**
     * Places that return false are skipped by CardList.findMove and make Animator.update look
     * elsewhere.
     */
    public abstract boolean isValid();

    public abstract Rect getBounds();

    /**
     * The centre key on this place; doubleTap when it came twice in quick succession.
     */
    public abstract boolean onTap(Animator animator, boolean doubleTap);

    /**
     * The focus comes to this place, or leaves it.
     */
    public abstract void focus(Animator animator, boolean focused);

    public void pickOne() {
    }

    public void pickTwo() {
    }

    public void pickThree() {
    }

    public void pickFour() {
    }
}
