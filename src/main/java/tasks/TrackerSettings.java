/*
 * Carries the executor on which the constraint trackers deliver listener callbacks. The tests pass
 * Runnable::run so that callbacks run at once on the calling thread.
 */
package tasks;

import java.util.concurrent.Executor;

/**
 * How the constraint trackers run: executor is where they tell their listener of a change.
 */
public final class TrackerSettings {

    public final Executor executor;

    public TrackerSettings(Executor executor) {
        this.executor = executor;
    }
}
