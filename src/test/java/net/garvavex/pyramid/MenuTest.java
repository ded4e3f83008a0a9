/*
 * Robolectric tests of the menu paths: the hardware menu key and the sliding bar, the menu dialog
 * and its pause, and the options screen's keys and defaults. They also cover how the activity
 * applies changed settings when it returns from the options. menuKey sends a menu key-down, and
 * startedActivity reads the class of the next intent the activity started.
 */
package net.garvavex.pyramid;

import static net.garvavex.pyramid.Player.bottomRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import net.garvavex.solitaire.OptionsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewConfiguration;

/** The menu key, the menu bar and dialog, the options screen and the settings it sets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {

  /**
   * Card codes for the deals used here.
   */
  static final int FIVE = 0xD5, EIGHT = 0xE8, KING = 0xCD;

  static void menuKey(Player p) {
    p.activity.onKeyDown(KeyEvent.KEYCODE_MENU,
      new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
  }

  static String startedActivity(Player p) {
    return shadowOf(p.activity).getNextStartedActivity().getComponent().getClassName();
  }

  @Test
  public void theMenuKeySlidesTheBarInAndOutOnlyWhereTheDeviceHasOne() {
    // The flag is set before the activity is built, so the activity sees a permanent menu key when
    // it is created.
    ShadowViewConfiguration.setHasPermanentMenuKey(true);
    Player p = new Player(Robolectric.buildActivity(PyramidActivity.class).setup());
    View menu = p.activity.menuLayout;
    assertEquals(View.GONE, menu.getVisibility());
    menuKey(p);
    assertEquals(View.VISIBLE, menu.getVisibility());
    // Showing starts a slide animation. Hiding takes effect only after the slide ends, through
    // MenuHider, hence the 300 ms idle before GONE is checked.
    assertNotNull(menu.getAnimation());
    menuKey(p);
    p.idle(300);
    assertEquals(View.GONE, menu.getVisibility());
    // Once the bar is hidden, the status bar's bottom padding is 5 dp in whole pixels; at density
    // 2 that is 10.
    assertEquals((int) (5 * p.activity.density), p.activity.statusBar.getPaddingBottom());

    // On an activity started through Player.start, two presses of the key leave the bar visible.
    Player noKey = Player.start();
    menuKey(noKey);
    menuKey(noKey);
    assertEquals(View.VISIBLE, noKey.activity.menuLayout.getVisibility());
  }

  @Test
  public void menuTypeOneOpensTheMenuDialogWhichPausesTheGame() {
    // game_menu_type 1 replaces the bar with a dialog, whose buttons the test checks by their
    // text.
    Player p = Player.start("game_menu_type", "1");
    menuKey(p);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Preferences", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
    assertEquals("Start over", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
    assertTrue(p.game().paused);
    // The positive button goes through ButtonAction to the menu button's handler, which starts
    // OptionsActivity. Closing the dialog clears paused through DismissListener.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    p.idle(100);
    assertEquals(OptionsActivity.class.getName(), startedActivity(p));
    assertFalse(p.game().paused);
  }

  @Test
  public void theMenuButtonOpensTheOptionsWithEverySettingAndItsDefault() {
    Player p = Player.start();
    p.activity.menuButton.performClick();
    assertEquals(OptionsActivity.class.getName(), startedActivity(p));

    // Preferences are cleared, so the screen shows only the defaults from the XML.
    Player.prefs().edit().clear().commit();
    OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
    // The screen's preference file is the one Player.prefs reads, as the write-through check below
    // confirms.
    assertEquals("net.garvavex.pyramid_free_preferences",
      options.getPreferenceManager().getSharedPreferencesName());
    String[] on = {"use_timer", "animate_auto_moves", "use_sound", "scale", "auto_rotate",
      "enable_drag_mode", "save_session"};
    for (String key : on) {
      assertTrue(key, ((CheckBoxPreference) options.findPreference(key)).isChecked());
    }
    for (String key : new String[] {"save_score", "full_screen"}) {
      assertFalse(key, ((CheckBoxPreference) options.findPreference(key)).isChecked());
    }
    assertEquals("1", ((ListPreference) options.findPreference("back_type")).getValue());
    ListPreference menuType = (ListPreference) options.findPreference("game_menu_type");
    assertEquals("0", menuType.getValue());
    // A value set on the screen's preference is written straight to the shared file.
    menuType.setValue("1");
    assertEquals("1", Player.prefs().getString("game_menu_type", null));
  }

  @Test
  @Config(qualifiers = "w1280dp-h800dp-land")
  public void comingBackFromTheOptionsAppliesThemAndTheGameGoesOn() {
    Player p = Player.start();
    assertEquals(162, p.game().cardWidth);
    p.deal(bottomRow(KING, FIVE, EIGHT));
    // The king is removed before the reload, so the test can check that the board and score
    // survive it.
    p.tap(p.card(6, 0));
    Player.prefs().edit().putBoolean("use_timer", false).putBoolean("full_screen", true)
      .putBoolean("auto_rotate", false).putString("back_type", "0").putBoolean("scale", false)
      .putBoolean("enable_drag_mode", false).commit();
    // Returning from the options makes the activity reread the preferences; the request code is 0
    // and there is no data.
    p.activity.onActivityResult(0, Activity.RESULT_OK, null);
    p.idle(100);
    PyramidActivity a = p.activity;
    // Each changed setting shows up: timer off hides the time label, and full_screen sets the
    // window flag. auto_rotate off shows the rotate button and fixes landscape. back_type 0 hides
    // the back button, scale off shrinks cards from 162 to 73 px, and drag mode turns off.
    assertEquals(View.GONE, a.timeLabel.getVisibility());
    assertTrue((a.getWindow().getAttributes().flags
      & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    assertEquals(View.VISIBLE, a.rotateButton.getVisibility());
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
    assertEquals(View.GONE, a.backButton.getVisibility());
    assertEquals(73, p.game().cardWidth);
    assertFalse(p.game().dragMode);
    assertTrue(p.card(6, 0).isEmpty());
    assertEquals(FIVE, p.card(6, 1).getCard());
    assertEquals(5, p.game().gameState.score);
  }

  @Test
  public void theRotateButtonFlipsTheOrientation() {
    // With auto_rotate off, the rotate button switches the requested orientation from the test's
    // default one to landscape.
    Player p = Player.start("auto_rotate", false);
    p.activity.rotateButton.performClick();
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.activity.getRequestedOrientation());
  }
}
