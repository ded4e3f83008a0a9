/*
 * Immutable description of one piece of work as the constraint trackers see it. Each tracker's
 * hasConstraint reads the field for its own constraint, as NetworkTracker compares networkType
 * with its kind.
 */
package constraints;

/**
 * A piece of work as the trackers see it: its id and the constraints it asks for. networkType
 * is one of NetworkTracker's kinds, NOT_REQUIRED when it needs no network.
 */
public final class WorkSpec {

    /**
     * The key by which the spec appears in the id lists a ConstraintListener receives.
     */
    public final String id;
    public final int networkType;
    public final boolean requiresCharging;
    public final boolean requiresBatteryNotLow;

    public WorkSpec(String id, int networkType, boolean requiresCharging,
                    boolean requiresBatteryNotLow) {
        this.id = id;
        this.networkType = networkType;
        this.requiresCharging = requiresCharging;
        this.requiresBatteryNotLow = requiresBatteryNotLow;
    }
}
