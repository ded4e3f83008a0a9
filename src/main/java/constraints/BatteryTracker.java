/*
 * Tracks whether the battery is not low, for the specs that set requiresBatteryNotLow. A battery
 * okay broadcast gives true and a battery low broadcast gives false. Without a broadcast, it reads
 * the sticky battery-changed intent and compares level with scale.
 */
package constraints;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import tasks.TrackerSettings;

/**
 * Whether the battery is not low, for the work specs that ask for it. The value is a Boolean;
 * the battery is low at LOW_PERCENT or less, unless it is charging.
 */
public final class BatteryTracker extends Constraint {

    public static final int LOW_PERCENT = 15;

    public BatteryTracker(Context context, TrackerSettings settings) {
        super(context, settings);
    }

    @Override
    public final boolean hasConstraint(WorkSpec spec) {
        return spec.requiresBatteryNotLow;
    }

    @Override
    public final boolean isConstrained(Object value) {
        // The value is true when the battery is fine, so false holds the specs back.
        return !(Boolean) value;
    }

    @Override
    public final Object readState(Intent intent) {
        if (intent != null) {
            return Intent.ACTION_BATTERY_OKAY.equals(intent.getAction());
        }
        Intent battery = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            // When there is no sticky intent, the battery is treated as fine.
            return true;
        }
        // The defaults are scale 100 and level equal to scale, so missing extras read as a full
        // battery.
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, scale);
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        // Compares percentages without dividing. Level 15 of scale 100 gives 1500 > 1500, false,
        // so exactly 15 percent counts as low; 16 gives 1600 and is not low. Charging overrides
        // the level.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || level * 100 > LOW_PERCENT * scale;
    }

    @Override
    public final IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_OKAY);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        return filter;
    }
}
