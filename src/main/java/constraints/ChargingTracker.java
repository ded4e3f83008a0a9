/*
 * Tracks whether the device is plugged in, for the specs with requiresCharging. A power connected
 * broadcast gives true and a disconnected one gives false. Without a broadcast, any non-zero
 * plugged extra of the sticky battery intent counts as plugged, and a missing intent counts as
 * not.
 */
package constraints;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import tasks.TrackerSettings;

/**
 * Whether the device is plugged in, for the work specs that need charging. The value is a
 * Boolean.
 */
public final class ChargingTracker extends Constraint {

    public ChargingTracker(Context context, TrackerSettings settings) {
        super(context, settings);
    }

    @Override
    public final boolean hasConstraint(WorkSpec spec) {
        return spec.requiresCharging;
    }

    @Override
    public final boolean isConstrained(Object value) {
        // false, unplugged, holds the specs back.
        return !(Boolean) value;
    }

    @Override
    public final Object readState(Intent intent) {
        if (intent != null) {
            return Intent.ACTION_POWER_CONNECTED.equals(intent.getAction());
        }
        Intent battery = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // EXTRA_PLUGGED is 0 on battery and a power source type otherwise, so any non-zero value
        // means plugged in.
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    @Override
    public final IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        return filter;
    }
}
