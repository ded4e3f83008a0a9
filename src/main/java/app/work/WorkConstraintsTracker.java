/*
 * Decides which work items may run by combining seven constraint trackers: five network variants,
 * plus charging and battery. replace gives each tracker the new work specs and then registers this
 * object as its listener. Trackers report through onConstraintMet, which filters the ids through
 * areConstraintsMet and passes the ones that pass to the ConstraintsListener. Every method holds
 * lock; Java monitors are reentrant, so the nested call from onConstraintMet into
 * areConstraintsMet does not block.
 */
package app.work;

import android.content.Context;

import androidx.work.Logger;

import constraints.BatteryTracker;
import constraints.ChargingTracker;
import constraints.Constraint;
import constraints.ConstraintListener;
import constraints.NetworkTracker;
import tasks.TrackerSettings;

import java.util.ArrayList;
import java.util.Collection;

public final class WorkConstraintsTracker implements ConstraintListener
{
    public static final String TAG = Logger.tagWithPrefix("WorkConstraintsTracker");
    public final ConstraintsListener listener;
    public final Constraint[] constraints;
    public final Object lock;

    public WorkConstraintsTracker(final Context context, final TrackerSettings settings, final ConstraintsListener listener) {
        super();
        // Using the application context keeps the trackers from holding on to the caller's
        // context.
        final Context applicationContext = context.getApplicationContext();
        this.listener = listener;
        this.constraints = new Constraint[] { new NetworkTracker(applicationContext, settings, NetworkTracker.NOT_REQUIRED), new NetworkTracker(applicationContext, settings, NetworkTracker.CONNECTED), new NetworkTracker(applicationContext, settings, NetworkTracker.METERED), new NetworkTracker(applicationContext, settings, NetworkTracker.UNMETERED), new NetworkTracker(applicationContext, settings, NetworkTracker.NOT_ROAMING), new ChargingTracker(applicationContext, settings), new BatteryTracker(applicationContext, settings) };
        this.lock = new Object();
    }

    /**
     * An id is blocked only when some tracker has a non-null value, judges that value
     * constraining, and tracks that id. A tracker with a null value never blocks, so an id that no
     * tracker follows always passes.
     */
    public final boolean areConstraintsMet(final String workSpecId) {
        synchronized (lock) {
            for (final Constraint constraint : constraints) {
                final Object currentValue = constraint.currentValue;
                if (currentValue != null && constraint.isConstrained(currentValue) && constraint.workSpecIds.contains(workSpecId)) {
                    Logger.get().debug(TAG, String.format("Work %s constrained by %s", workSpecId, constraint.getClass().getSimpleName()));
                    return false;
                }
            }
            return true;
        }
    }
    
    public final void replace(final Collection collection) {
        synchronized (lock) {
            // Every tracker loses its listener before any work specs change, and gets this object
            // back only after all trackers have the new set.
            for (final Constraint constraint : constraints) {
                if (constraint.listener != null) {
                    constraint.listener = null;
                    constraint.updateListener(null, constraint.currentValue);
                }
            }
            for (final Constraint constraint : constraints) {
                constraint.replaceWorkSpecs(collection);
            }
            for (final Constraint constraint : constraints) {
                // Trackers already listening to this object are skipped, so updateListener runs
                // only when the listener actually changes.
                if (constraint.listener != this) {
                    constraint.listener = this;
                    constraint.updateListener(this, constraint.currentValue);
                }
            }
        }
    }
    
    /**
     * Each id is rechecked against every tracker, so an id met for one tracker but blocked by
     * another is dropped. A non-null listener is called even when no id passes, with an empty
     * list.
     */
    public final void onConstraintMet(final ArrayList list) {
        synchronized (lock) {
            final ArrayList<String> metIds = new ArrayList<String>();
            for (final String workSpecId : (ArrayList<String>) list) {
                if (areConstraintsMet(workSpecId)) {
                    Logger.get().debug(TAG, String.format("Constraints met for %s", workSpecId));
                    metIds.add(workSpecId);
                }
            }
            if (listener != null) {
                listener.onConstraintsMet(metIds);
            }
        }
    }
    
    public final void reset() {
        synchronized (lock) {
            for (final Constraint constraint : constraints) {
                final ArrayList workSpecIds = constraint.workSpecIds;
                // Only trackers that had ids are cleared and notified through their callback, so
                // an empty tracker sends no change notice.
                if (!workSpecIds.isEmpty()) {
                    workSpecIds.clear();
                    constraint.callback.onConstraintChanged(constraint);
                }
            }
        }
    }
}
