/*
 * Runnable that drives the activity's periodic status update on a Handler.
 */
package timing;

import android.os.Handler;
import net.garvavex.pyramid.PyramidActivity;

/**
 * The activity's clock: every tick updates the status and the board, then posts the next.
 * Reposting drops a tick already waiting, so one chain runs however often it is posted.
 */
public final class TimerTick implements Runnable {

    /**
     * Milliseconds between ticks, which gives 25 updates a second.
     */
    public static final long PERIOD = 40L;

    public final PyramidActivity activity;
    public final Handler handler;

    public TimerTick(PyramidActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public final void run() {
        activity.updateStatus();
        // Because of this removal, calling run directly restarts the 40 ms wait. Nothing stops the
        // chain except removing this runnable from the handler.
        handler.removeCallbacks(this);
        handler.postDelayed(this, PERIOD);
    }
}
