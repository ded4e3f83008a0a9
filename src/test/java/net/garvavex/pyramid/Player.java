/*
 * Drives PyramidActivity under Robolectric the way a person would, so tests can set up a board and
 * check what happens. start writes settings to the app's preferences, builds and sets up the
 * activity, and advances the main looper, so it must come before every other call. deal then
 * overwrites the board, stock, waste and discard the activity dealt. tap, doubleTap and drag build
 * MotionEvents and send them to activity.canvas, and the colour helpers draw the canvas or a
 * cached card image to read back pixels.
 */
package net.garvavex.pyramid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import app.game.KlondikeGame;
import app.geometry.Rect;
import app.piles.BasePile;
import app.solitaire.cards.CardContainer;
import app.solitaire.cards.CardUtils;
import app.solitaire.piles.CardColumn;
import images.CachedImage;
import java.time.Duration;
import java.util.ArrayList;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowViewConfiguration;

/**
 * Plays the app as a person would: it starts PyramidActivity with some settings and touches the
 * board. Cards are suit | rank: clubs 0xC0, diamonds 0xD0, hearts 0xE0, spades 0xF0.
 */
final class Player {

  /**
   * Kept so tests can drive the lifecycle directly, for example configurationChange or
   * pause().stop().destroy().
   */
  final ActivityController<PyramidActivity> controller;
  /**
   * Taken from the controller once, at construction, and never reassigned here.
   */
  final PyramidActivity activity;

  Player(ActivityController<PyramidActivity> controller) {
    this.controller = controller;
    this.activity = controller.get();
  }

  /**
   * start writes its settings to this file before the activity is built, so they are in place when
   * setup runs.
   */
  static SharedPreferences prefs() {
    return RuntimeEnvironment.getApplication()
      .getSharedPreferences("net.garvavex.pyramid_free_preferences", Context.MODE_PRIVATE);
  }

  /** Starts the app with settings given as key, value pairs, on a device without a menu key. */
  static Player start(Object... settings) {
    // Set before the activity is built, so setup already sees a device without a menu key.
    ShadowViewConfiguration.setHasPermanentMenuKey(false);
    SharedPreferences.Editor editor = prefs().edit();
    // Settings alternate key, value, so i steps by two. An odd-length list throws
    // ArrayIndexOutOfBoundsException at settings[i + 1].
    for (int i = 0; i < settings.length; i += 2) {
      // Booleans are stored as booleans. Every other value is cast to String, so ("back_type",
      // "0") is stored as the text "0", and a number would throw ClassCastException.
      if (settings[i + 1] instanceof Boolean) {
        editor.putBoolean((String) settings[i], (Boolean) settings[i + 1]);
      } else {
        editor.putString((String) settings[i], (String) settings[i + 1]);
      }
    }
    // commit writes synchronously, so the values are stored before setup runs on the next line.
    editor.commit();
    // setup() takes the activity through create, start, postCreate, resume and visible. The 100 ms
    // idle then runs work posted during startup.
    Player player = new Player(Robolectric.buildActivity(PyramidActivity.class).setup());
    player.idle(100);
    return player;
  }

  KlondikeGame game() {
    return activity.game;
  }

  /**
   * Lays out the 28 pyramid cards, top row first, and the stock, bottom card first; the waste
   * and the discard are emptied.
   */
  void deal(int[] pyramid, int... stock) {
    // n walks the flat 28-card array across the columns in order. Column r has r + 1 slots, so row
    // r begins at index r(r+1)/2, and row 6 begins at 21.
    int n = 0;
    for (CardColumn column : (ArrayList<CardColumn>) game().board.columns) {
      // faceUpCount is rebuilt as the number of non-zero slots, because 0 marks an empty place.
      // For example, bottomRow(KING) leaves every column at 0 except row 6, which gets 1.
      column.faceUpCount = 0;
      for (int i = 0; i < column.slots.length; i++) {
        column.slots[i] = pyramid[n++];
        column.faceUpCount += column.slots[i] != 0 ? 1 : 0;
      }
    }
    // Columns are refreshed in a second pass, once every slot of every column holds its new value.
    for (CardColumn column : (ArrayList<CardColumn>) game().board.columns) {
      column.refresh();
    }
    // All three piles are cleared, so the stock holds exactly the given cards. pushCard puts them
    // on in order, so the last argument ends up on top: deal(p, FOUR, EIGHT, FIVE) shows FIVE.
    game().stock.clear();
    game().waste.clear();
    game().discard.clear();
    for (int card : stock) {
      game().stock.pushCard(card);
    }
  }

  /** A pyramid of the given cards in the bottom row's first places, the rest of it empty. */
  static int[] bottomRow(int... cards) {
    // Index 21 is the first place of the bottom row (1+2+…+6 = 21). Passing more than 7 cards
    // makes arraycopy throw IndexOutOfBoundsException.
    int[] pyramid = new int[28];
    System.arraycopy(cards, 0, pyramid, 21, cards.length);
    return pyramid;
  }

  CardContainer card(int row, int index) {
    // row picks the column, and index picks the place inside it, for example card(6, 0) for
    // pyramid[21].
    return ((CardColumn) game().board.columns.get(row)).cardAt(index);
  }

  void idle(long millis) {
    // Runs every task on the paused main looper that falls due within this much simulated time,
    // including timers and animation frames.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** A tap on the visible top edge of a card or a pile, then time for it to be done. */
  void tap(CardContainer container) {
    touch(container, 1);
  }

  void doubleTap(CardContainer container) {
    touch(container, 2);
  }

  void tap(BasePile pile) {
    tap(pile.getTopCard());
  }

  void doubleTap(BasePile pile) {
    doubleTap(pile.getTopCard());
  }

  private void touch(CardContainer container, int taps) {
    // The taps go out back to back with no idle between them, so they fall inside the double-tap
    // window. The 500 ms idle afterwards lets the resulting move finish.
    for (int i = 0; i < taps; i++) {
      tapNow(container);
    }
    idle(500);
  }

  /** A tap with no time after it. */
  void tapNow(CardContainer container) {
    Rect bounds = container.getBounds();
    // Worked example: bounds at x 100, width 60, y 300 give the point (130, 302), the horizontal
    // centre two pixels below the top edge.
    int x = bounds.x + bounds.width / 2;
    int y = bounds.y + 2;
    press(MotionEvent.ACTION_DOWN, x, y);
    press(MotionEvent.ACTION_UP, x, y);
  }

  /** Presses the top edge of a container, moves by dx, dy and lets go. */
  void drag(CardContainer container, int dx, int dy) {
    Rect bounds = container.getBounds();
    int x = bounds.x + bounds.width / 2;
    int y = bounds.y + 2;
    press(MotionEvent.ACTION_DOWN, x, y);
    // There is a single MOVE straight to the end point, with no steps in between.
    press(MotionEvent.ACTION_MOVE, x + dx, y + dy);
    press(MotionEvent.ACTION_UP, x + dx, y + dy);
  }

  void press(int action, int x, int y) {
    // The down time and the event time are both the current uptime, so taps sent back to back look
    // nearly simultaneous. The event goes straight to the canvas view, not through the window.
    long now = SystemClock.uptimeMillis();
    MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
    activity.canvas.dispatchTouchEvent(event);
    // Events from obtain come from a shared pool, so each one is handed back once it has been
    // dispatched.
    event.recycle();
  }

  /** The colour at the centre of a loaded image: a card id, or 513 back, 4360 flip, 4368 noflip. */
  static int imageColour(int id) {
    // Looks the id up in the renderer's image cache, so the image must already have been loaded by
    // drawing.
    Bitmap image = (Bitmap) ((CachedImage) CardUtils.renderer.images.get(id)).value;
    return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
  }

  /** The colour the board shows at the centre of a pile. */
  int colourOf(BasePile pile) {
    Rect bounds = pile.getBounds();
    return colourAt(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
  }

  /** The colour the board shows at a point. */
  int colourAt(int x, int y) {
    // Each call draws the whole canvas view into a new bitmap, so the result shows the current
    // state, including highlights and cards in motion. x and y are in the view's coordinates.
    Bitmap bitmap = Bitmap.createBitmap(activity.canvas.getWidth(), activity.canvas.getHeight(),
      Bitmap.Config.ARGB_8888);
    activity.canvas.draw(new Canvas(bitmap));
    return bitmap.getPixel(x, y);
  }
}
