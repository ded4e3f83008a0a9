/*
 * Robolectric tests of the constraint trackers against simulated device state. network installs a
 * fake active network on the shadow ConnectivityManager. broadcast sends a system intent and
 * drains the main looper so registered receivers run before the assertions. settings runs
 * callbacks inline, so each listener report is already in reports right after the broadcast that
 * caused it.
 */
package app.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import constraints.NetworkTracker;
import constraints.WorkSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import tasks.TrackerSettings;

/** The trackers follow the device's network, charging and battery, as Robolectric sets them. */
@RunWith(RobolectricTestRunner.class)
public class WorkConstraintsTrackerTest {

  final Application app = RuntimeEnvironment.getApplication();
  final TrackerSettings settings = new TrackerSettings(Runnable::run);
  /**
   * Holds one entry per onConstraintsMet call. Each entry is a copy, so later changes to the list
   * passed in cannot alter what was recorded.
   */
  final List<List> reports = new ArrayList<>();
  final ConstraintsListener listener = new ConstraintsListener() {
    @Override
    public void onConstraintsMet(List workSpecIds) {
      reports.add(new ArrayList(workSpecIds));
    }

    @Override
    public void onConstraintsNotMet(ArrayList workSpecIds) {
    }
  };

  void network(int type, boolean connected, boolean roaming) {
    // Subtype 0 and available are fixed; only the type, the connection state and the roaming flag
    // vary.
    NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true,
      connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    info.setRoaming(roaming);
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
      .setActiveNetworkInfo(info);
  }

  void broadcast(String action) {
    app.sendBroadcast(new Intent(action));
    // Broadcasts are delivered on the main looper, so it is idled before returning.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void aSpecIsReportedMetOnlyOnceChargingAndAnUnmeteredNetworkBothHold() {
    // The spec starts on disconnected Wi-Fi, so the UNMETERED requirement holds it back from the
    // start.
    network(ConnectivityManager.TYPE_WIFI, false, false);
    WorkConstraintsTracker tracker = new WorkConstraintsTracker(app, settings, listener);
    tracker.replace(Arrays.asList(new WorkSpec("a", NetworkTracker.UNMETERED, true, false)));
    assertFalse(tracker.areConstraintsMet("a"));
    broadcast(Intent.ACTION_POWER_CONNECTED);
    // Charging alone produces a report, but with an empty id list, because the network still holds
    // spec a back.
    assertEquals(Arrays.asList(List.of()), reports);
    assertFalse(tracker.areConstraintsMet("a"));
    network(ConnectivityManager.TYPE_WIFI, true, false);
    broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
    // Once Wi-Fi connects, both constraints hold, and the second report names a.
    assertEquals(List.of("a"), reports.get(1));
    assertTrue(tracker.areConstraintsMet("a"));

    // After reset, further power and connectivity broadcasts must add no reports and leave no
    // receivers registered.
    tracker.reset();
    broadcast(Intent.ACTION_POWER_DISCONNECTED);
    broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
    assertEquals(2, reports.size());
    assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
  }

  @Test
  public void eachNetworkKindHoldsBackWorkOnTheNetworksItDoesNotAllow() {
    int[] kinds = {NetworkTracker.CONNECTED, NetworkTracker.UNMETERED, NetworkTracker.NOT_ROAMING,
      NetworkTracker.METERED};
    // Each row gives the network type, the roaming flag, and the expected isConstrained results
    // for CONNECTED, UNMETERED, NOT_ROAMING and METERED in that order. Connected Wi-Fi counts as
    // unmetered, so only METERED holds it back. Mobile counts as metered here, so it fails
    // UNMETERED, and roaming mobile also fails NOT_ROAMING.
    Object[][] networks = {
      {ConnectivityManager.TYPE_WIFI, false, "false false false true"},
      {ConnectivityManager.TYPE_MOBILE, false, "false true false false"},
      {ConnectivityManager.TYPE_MOBILE, true, "false true true false"},
    };
    for (Object[] network : networks) {
      network((Integer) network[0], true, (Boolean) network[1]);
      StringBuilder constrained = new StringBuilder();
      for (int kind : kinds) {
        NetworkTracker tracker = new NetworkTracker(app, settings, kind);
        // readState ignores its intent, so null is passed and the state comes straight from the
        // shadowed network.
        constrained.append(tracker.isConstrained(tracker.readState(null))).append(' ');
      }
      assertEquals(network[2], constrained.toString().trim());
    }
  }
}
