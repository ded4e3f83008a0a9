/*
 * Resumes the game when a pausing dialog closes by clearing the game's paused flag. This happens
 * whatever the dialog type and however the dialog was closed.
 */
package dialogs;

import android.content.DialogInterface;
import net.garvavex.pyramid.PyramidActivity;

/**
 * The game goes on once a dialog that paused it closes: the menu (type 0) or the cleared board
 * (type 1).
 */
public final class DismissListener implements DialogInterface.OnDismissListener {

    public final PyramidActivity activity;
    public final int type;

    public DismissListener(PyramidActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.game.paused = false;
    }
}
