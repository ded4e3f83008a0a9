/*
 * Decides, for one kind of network requirement, whether the current network holds back the work
 * specs that ask for that kind. getFilter names the connectivity broadcast that should trigger a
 * fresh readState, readState builds a State from the system's active network, and isConstrained
 * compares that State with kind. hasConstraint picks out only the specs whose networkType equals
 * kind. The tracker keeps nothing of its own beyond kind and what its Constraint base holds.
 */
package constraints;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import tasks.TrackerSettings;

/**
 * The network, for the work specs that ask for its kind of network: any connected one, an
 * unmetered one, one that is not roaming, or a metered one. The value is a State.
 */
public final class NetworkTracker extends Constraint {

    /**
     * The values a WorkSpec's networkType may take. With NOT_REQUIRED, hasConstraint is false for
     * every spec, so such a tracker never holds work back.
     */
    public static final int NOT_REQUIRED = 0;
    public static final int CONNECTED = 1;
    public static final int UNMETERED = 2;
    public static final int NOT_ROAMING = 3;
    public static final int METERED = 4;

    /**
     * What the active network is like.
     */
    public static final class State {
        public final boolean connected, metered, roaming;

        public State(boolean connected, boolean metered, boolean roaming) {
            this.connected = connected;
            this.metered = metered;
            this.roaming = roaming;
        }
    }

    /**
     * Fixed at construction, so one tracker serves only the specs whose networkType matches it.
     */
    public final int kind;

    public NetworkTracker(Context context, TrackerSettings settings, int kind) {
        super(context, settings);
        this.kind = kind;
    }

    @Override
    public final boolean hasConstraint(WorkSpec spec) {
        return kind != NOT_REQUIRED && spec.networkType == kind;
    }

    @Override
    public final boolean isConstrained(Object value) {
        // Every kind needs a connection, so a disconnected network holds back all of them. Past
        // that, each kind tests one flag: connected unmetered roaming Wi-Fi passes UNMETERED but
        // fails NOT_ROAMING and METERED. NOT_REQUIRED and unknown kinds reach default and never
        // constrain.
        State state = (State) value;
        switch (kind) {
            case CONNECTED:
                return !state.connected;
            case UNMETERED:
                return !state.connected || state.metered;
            case NOT_ROAMING:
                return !state.connected || state.roaming;
            case METERED:
                return !state.connected || !state.metered;
            default:
                return false;
        }
    }

    @Override
    public final Object readState(Intent intent) {
        // The intent is never read, because the state always comes afresh from
        // ConnectivityManager; the tests pass null. With no active network, connected and roaming
        // are both false.
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //noinspection deprecation
        NetworkInfo info = manager.getActiveNetworkInfo();
        //noinspection deprecation
        return new State(info != null && info.isConnected(), manager.isActiveNetworkMetered(),
                info != null && info.isRoaming());
    }

    @Override
    public final IntentFilter getFilter() {
        //noinspection deprecation
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }
}
