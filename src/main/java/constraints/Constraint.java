/*
 * Base of a device-state constraint. replaceWorkSpecs keeps the ids of the specs that need this
 * constraint, then calls track. track registers a receiver on the subclass's filter while there
 * are such ids and unregisters it when there are none. Each broadcast is turned into a value by
 * readState and stored in currentValue. It is then handed on the settings' executor to
 * updateListener, which passes a copy of the ids to listener once the value no longer holds them
 * back.
 */
package constraints;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import java.util.ArrayList;
import java.util.Collection;
import tasks.TrackerSettings;

/**
 * One device state that work can wait for. While some work spec asks for it, a broadcast
 * receiver keeps currentValue up to date and the listener is told when it lets the specs go.
 */
public abstract class Constraint {

    /**
     * Told when the specs a constraint tracks change; it starts or stops the tracking.
     */
    public interface Callback {
        void onConstraintChanged(Constraint constraint);
    }

    public final Context context;
    public final TrackerSettings settings;
    /**
     * null until tracking starts; updateListener ignores a null value.
     */
    public Object currentValue;
    /**
     * Holds spec ids only, not the specs themselves.
     */
    public final ArrayList workSpecIds = new ArrayList();
    public ConstraintListener listener;
    /**
     * This callback always calls track, so every change of the spec set starts or stops the
     * receiver.
     */
    public final Callback callback = new Callback() {
        @Override
        public void onConstraintChanged(Constraint constraint) {
            track();
        }
    };
    public BroadcastReceiver receiver;

    protected Constraint(Context context, TrackerSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    public abstract boolean isConstrained(Object value);

    public abstract boolean hasConstraint(WorkSpec spec);

    /**
     * The state from a broadcast, or from the device when intent is null.
     */
    public abstract Object readState(Intent intent);

    public abstract IntentFilter getFilter();

    public final void replaceWorkSpecs(Collection specs) {
        // The set is replaced, not merged, so a spec missing from the new collection stops being
        // tracked.
        workSpecIds.clear();
        for (WorkSpec spec : (Collection<WorkSpec>) specs) {
            if (hasConstraint(spec)) {
                workSpecIds.add(spec.id);
            }
        }
        callback.onConstraintChanged(this);
    }

    /**
     * Tells listener of the specs when value holds none of them back.
     */
    public final void updateListener(ConstraintListener listener, Object value) {
        if (listener != null && !workSpecIds.isEmpty() && value != null && !isConstrained(value)) {
            // The ids are copied, so a later replaceWorkSpecs does not change the list the
            // listener received.
            listener.onConstraintMet(new ArrayList(workSpecIds));
        }
    }

    public final void track() {
        if (workSpecIds.isEmpty()) {
            if (receiver != null) {
                // The field is cleared after unregistering, so a later non-empty set registers a
                // new receiver.
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        } else if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Object value = readState(intent);
                    currentValue = value;
                    // The listener is told on the executor, not in onReceive, and the listener
                    // field is read only when the task runs.
                    settings.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            updateListener(listener, value);
                        }
                    });
                }
            };
            context.registerReceiver(receiver, getFilter());
            // The first state is read right after registering, from the sticky intent; no listener
            // is told until a broadcast arrives.
            currentValue = readState(null);
        }
    }
}
