/*
 * Runnable run after the menu bar's slide animation. It applies the bar's final visibility, then
 * recomputes the status bar padding so the padding matches what the bar now shows.
 */
package tasks;

import net.garvavex.pyramid.PyramidActivity;

/**
 * Sets the menu bar's visibility once its slide has ended, and the status bar's padding with it.
 */
public final class MenuHider implements Runnable {

    public final int visibility;
    public final PyramidActivity activity;

    public MenuHider(int visibility, PyramidActivity activity) {
        this.visibility = visibility;
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.menuLayout.setVisibility(visibility);
        activity.updateStatusBarPadding();
    }
}
