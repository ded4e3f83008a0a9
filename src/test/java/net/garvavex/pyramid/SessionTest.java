/*
 * Checks that a session survives a rotation and a full stop and restart, that save_session off
 * starts a fresh game, and how the time of play counts. board flattens every saved value, the time
 * label included, into a list of strings, so two sessions compare with a single assertEquals.
 * Tests play a little, change state, rebuild the activity through the controller or a new
 * Player.start, and compare the lists.
 */
package net.garvavex.pyramid;

import static net.garvavex.pyramid.Player.bottomRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.game.KlondikeGame;
import app.solitaire.cards.CardUtils;
import app.solitaire.piles.CardColumn;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The time of play and the session kept across stops and rebuilds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionTest {

  static final int TWO = 0xC2, FOUR = 0xC4, FIVE = 0xD5, EIGHT = 0xE8, KING = 0xCD;

  /** Everything a session keeps, as text. */
  static List<String> board(Player p) {
    KlondikeGame game = p.game();
    // The order is the seven columns, then stock, waste and discard, then redeals, score and
    // removedCount, and last the time label.
    List<String> state = new ArrayList<>();
    for (CardColumn column : (ArrayList<CardColumn>) game.board.columns) {
      state.add(java.util.Arrays.toString(column.slots));
    }
    state.add(game.stock.serialize());
    state.add(game.waste.serialize());
    state.add(game.discard.serialize());
    state.add(game.gameState.redeals + " " + game.gameState.score + " " + game.gameState.removedCount);
    state.add(p.activity.timeLabel.getText().toString());
    return state;
  }

  @Test
  public void aStoppedGameComesBackAsItWasAfterARotationAndAtTheNextStart() {
    Player p = Player.start();
    p.deal(bottomRow(KING, FIVE, EIGHT, TWO), FOUR, TWO);
    // Removing the KING scores 5, and the double tap deals TWO from the stock to the waste.
    // remaining and redeals are then set to values a new game would not have, so their restore is
    // tested.
    p.tap(p.card(6, 0));
    p.doubleTap(p.game().stock);
    p.game().stock.remaining = 1;
    p.game().gameState.redeals = 1;
    p.idle(4000);
    List<String> played = board(p);
    // 100 ms at start, 500 ms after the tap, 500 ms after the double tap and 4000 ms of idle add
    // up to 5.1 s, which shows as "Time 5".
    assertEquals("Time 5", played.get(played.size() - 1));

    // Adds the landscape qualifier, so configurationChange delivers a real change of orientation.
    RuntimeEnvironment.setQualifiers("+land");
    p.controller.configurationChange();
    p.idle(100);
    assertEquals(played, board(p));
    assertEquals(1, p.game().stock.remaining);

    // A full teardown. Player.start with no settings then builds a new activity, whose board must
    // come from the saved session.
    p.controller.pause().stop().destroy();
    Player again = Player.start();
    assertEquals(played, board(again));
    assertEquals(1, again.game().stock.remaining);
  }

  @Test
  public void aCardLiftedWithTheDPadIsSavedInItsPlace() {
    Player p = Player.start();
    int[] deck = CardUtils.allCards;
    // A full distinct deck, so a lost or doubled card would change the total counted below.
    p.deal(Arrays.copyOf(deck, 28), Arrays.copyOfRange(deck, 28, 52));
    DPadTest.key(p, KeyEvent.KEYCODE_DPAD_RIGHT);
    DPadTest.key(p, KeyEvent.KEYCODE_DPAD_CENTER);
    // DPAD_RIGHT then DPAD_CENTER leaves the card at row 6, place 0 lifted out of its slot.
    assertTrue(p.card(6, 0).isEmpty());

    RuntimeEnvironment.setQualifiers("+land");
    p.controller.configurationChange();
    p.idle(100);
    KlondikeGame game = p.game();
    // The stock, waste, discard and pyramid together must still hold 52 cards after the rebuild.
    int cards = game.stock.getCardCount() + game.waste.getCardCount()
      + game.discard.getCardCount();
    for (CardColumn column : (ArrayList<CardColumn>) game.board.columns) {
      cards += column.faceUpCount;
    }
    assertEquals(52, cards);
    // deck[21] is the card deal put first in row 6, so the lifted card came back to its place.
    assertEquals(deck[21], p.card(6, 0).getCard());
  }

  @Test
  public void withSaveSessionOffTheAppStartsANewGame() {
    Player p = Player.start();
    p.deal(bottomRow(KING, FIVE, EIGHT));
    p.tap(p.card(6, 0));
    p.controller.pause().stop().destroy();
    // The setting is written before the new activity is built.
    Player again = Player.start("save_session", false);
    assertEquals(0, again.game().gameState.score);
    assertEquals(24, again.game().stock.getCardCount());
    // The played deal had only three cards in the bottom row, so a card at place 4 shows that a
    // new deal was made.
    assertNotEquals(0, again.card(6, 4).getCard());
  }

  @Test
  public void theTimeStopsWhileTheAppIsPausedOrADialogIsUp() {
    Player p = Player.start();
    // The 100 ms from start plus 3000 ms make 3.1 s. The 5 s while paused do not count, so the
    // label reads "Time 3".
    p.idle(3000);
    p.controller.pause();
    p.idle(5000);
    p.controller.resume();
    p.idle(100);
    assertEquals("Time 3", p.activity.timeLabel.getText().toString());
    // game.paused is set by hand, as a dialog would set it. The 5 s that pass while it is set do
    // not count, and the 2 s after it bring the label to "Time 5".
    p.game().paused = true;
    p.idle(5000);
    p.game().paused = false;
    p.idle(2000);
    assertEquals("Time 5", p.activity.timeLabel.getText().toString());
  }
}
