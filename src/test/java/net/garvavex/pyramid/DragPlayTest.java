/*
 * Robolectric tests of touch play. They press, move and release through Player, then check the
 * board, the score, the undo history and drawn pixels. Each test deals a known bottom row, so
 * which cards pair and the score that follows are fixed.
 */
package net.garvavex.pyramid;

import static net.garvavex.pyramid.Player.bottomRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import app.game.KlondikeGame;
import app.geometry.Rect;
import app.solitaire.cards.CardContainer;
import app.undo.ActionManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Play by dragging, with enable_drag_mode on (the default). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DragPlayTest {

  /**
   * Card codes shared with the other play tests.
   */
  static final int TWO = 0xC2, FOUR = 0xC4, FIVE = 0xD5, EIGHT = 0xE8, NINE = 0xF9, KING = 0xCD;

  @Test
  public void aLiftedCardFollowsThePointerAndPairsWhereItIsDropped() {
    Player p = Player.start();
    KlondikeGame game = p.game();
    p.deal(bottomRow(FIVE, TWO, EIGHT, FOUR), NINE, TWO);
    CardContainer five = p.card(6, 0);
    Rect from = five.getBounds();
    Rect to = p.card(6, 2).getBounds();
    int x = from.x + from.width / 2;
    // The test presses 2 px below the five's top edge, then moves by the offset to the eight plus
    // 18 px. The pointer ends 20 px below the eight's top edge, so the card keeps its grip point.
    p.press(MotionEvent.ACTION_DOWN, x, from.y + 2);
    p.press(MotionEvent.ACTION_MOVE, x + to.x - from.x, to.y + 20);
    assertTrue(five.isEmpty());
    // The dragged image's centre is 18 px below the eight's centre, which matches the pointer's
    // extra offset.
    assertEquals(Player.imageColour(FIVE),
      p.colourAt(to.x + to.width / 2, to.y + 18 + to.height / 2));
    p.press(MotionEvent.ACTION_UP, x + to.x - from.x, to.y + 20);
    p.idle(500);
    assertTrue(five.isEmpty());
    assertTrue(p.card(6, 2).isEmpty());
    // The five and eight pair for 10 points and one undo step.
    assertEquals(10, game.gameState.score);
    assertEquals(1, ActionManager.getInstance().history.size());

    // The stock was dealt nine then two, so a double tap moves the two to the waste and leaves the
    // nine. The nine is then dragged onto the four, a pair worth another 10 points.
    p.doubleTap(game.stock);
    assertEquals(TWO, game.waste.getTopCard().getCard());
    Rect stock = game.stock.getBounds();
    Rect four = p.card(6, 3).getBounds();
    p.drag(game.stock.getTopCard(), four.x - stock.x, four.y - stock.y);
    p.idle(500);
    assertTrue(game.stock.isEmpty());
    assertTrue(p.card(6, 3).isEmpty());
    assertEquals(20, game.gameState.score);
  }

  @Test
  public void aCardDroppedOnNoPairOnNothingOnTheDiscardOrTooCloseGoesBack() {
    Player p = Player.start();
    p.deal(bottomRow(FIVE, TWO, EIGHT));
    // The discard starts with one card, so a refused drop there shows in its count.
    p.game().discard.pushCard(EIGHT | 0x10);
    CardContainer five = p.card(6, 0);
    int width = five.getBounds().width;
    // The drops fail in turn: one width right lands on the two, which does not pair with five.
    // Three widths up lands on nothing, and the discard refuses the card. A twentieth of a width
    // is too short to count as a drag, and it is checked without idling.
    p.drag(five, width, 0);
    p.idle(500);
    assertEquals(FIVE, five.getCard());
    p.drag(five, 0, -3 * width);
    p.idle(500);
    assertEquals(FIVE, five.getCard());
    Rect discard = p.game().discard.getBounds();
    p.drag(five, discard.x - five.getBounds().x, discard.y - five.getBounds().y);
    p.idle(500);
    assertEquals(FIVE, five.getCard());
    assertEquals(1, p.game().discard.getCardCount());
    p.drag(five, width / 20, 0);
    assertEquals(FIVE, five.getCard());
    assertEquals(0, p.game().gameState.score);
    assertTrue(ActionManager.getInstance().history.isEmpty());
  }

  @Test
  public void aTappedKingIsRemoved() {
    Player p = Player.start();
    p.deal(bottomRow(KING, FIVE, EIGHT));
    // A single tap on a king removes it for 5 points, without any drag.
    p.tap(p.card(6, 0));
    assertTrue(p.card(6, 0).isEmpty());
    assertEquals(5, p.game().gameState.score);
  }
}
