/*
 * Frame source for the view; its draw pass paints only those whose isFinished returns true.
 */
package app.solitaire.cards;

import android.graphics.Canvas;

import app.geometry.Rect;

public interface Animatable
{
    Rect drawFrame(final Canvas canvas);

    boolean isFinished();
}
