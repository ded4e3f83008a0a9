package app.solitaire.cards;

/**
 * onTouch receives the action, pointer id and three touch flags. containsPoint tests a single point.
 */
public interface CardTouchListener
{
    boolean onTouch(final int action, final int pointerId, final boolean releasePrimary, final boolean secondaryHit, final boolean secondaryTouch);

    boolean containsPoint(final int x, final int y);
}
