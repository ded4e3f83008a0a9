package app.solitaire.cards;

/**
 * onTouch receives the touched point and three touch flags. containsPoint tests a single point.
 */
public interface CardTouchListener
{
    boolean onTouch(final int x, final int y, final boolean down, final boolean up, final boolean doubleTap);

    boolean containsPoint(final int x, final int y);
}
