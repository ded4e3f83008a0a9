/*
 * Launches the app with default settings and checks that the first deal uses every card exactly
 * once. The seven columns must hold 1 to 7 slots, and the pyramid and stock together must hold 52
 * distinct non-zero cards. The whole window is then drawn into target/start.png, and the time and
 * score labels are printed.
 */
package net.garvavex.pyramid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import app.solitaire.piles.CardColumn;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowViewConfiguration;

/**
 * The start: the app as it launches. It leaves target/start.png, the window, and prints the
 * time and score labels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

  @Test
  public void startDealsAFullDeck() throws Exception {
    // A device without a menu key, as most are: the menu bar stays shown.
    ShadowViewConfiguration.setHasPermanentMenuKey(false);
    // This is Player.start without writing any settings: setup, then 100 ms for work posted during
    // startup.
    PyramidActivity activity = Robolectric.buildActivity(PyramidActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

    Set<Integer> cards = new HashSet<>();
    int rows = 0;
    for (CardColumn column : (ArrayList<CardColumn>) activity.game.board.columns) {
      // ++rows requires column k to have k slots, so the columns total 1+2+…+7 = 28.
      assertEquals(++rows, column.slots.length);
      for (int card : column.slots) {
        cards.add(card);
      }
    }
    // 28 distinct values in 28 slots means the pyramid holds no duplicate.
    assertEquals(28, cards.size());
    assertEquals(24, activity.game.stock.getCardCount());
    for (int i = 0; i < 24; i++) {
      cards.add(activity.game.stock.getCard(i));
    }
    // 24 stock cards added to the 28 give 52 distinct values.
    assertEquals(52, cards.size());
    // 0 marks an empty slot, so 52 distinct non-zero values make a full deck.
    assertFalse(cards.contains(0));

    // The decor view is the whole window, menu bar included, and the bitmap is sized to match it.
    View window = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
      Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(bitmap));
    // The target directory must exist, or FileOutputStream throws FileNotFoundException.
    try (FileOutputStream out = new FileOutputStream("target/start.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println(activity.timeLabel.getText() + " | " + activity.scoreLabel.getText());
  }
}
