/*
 * Robolectric tests of keyboard play. They drive the activity through key events and check
 * selection, highlighting, pile counts, score and drawn pixels. Player starts a game, deals chosen
 * cards and idles the clock. key sends one D-pad code and then idles 500 ms, so moves and
 * animations finish before the next step. In pyramid, two cards pair when their ranks sum to
 * thirteen, and a king goes alone.
 */
package net.garvavex.pyramid;

import static net.garvavex.pyramid.Player.bottomRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.game.KlondikeGame;
import app.game.PyramidDPadHandler;
import app.game.PyramidDragContext;
import app.geometry.Rect;
import app.input.CardDragEvent;
import app.solitaire.cards.CardContainer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Play with the D-pad: the arrows move the focus, the centre key picks and pairs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DPadTest {

  /**
   * Card codes for the deals. The tests rely only on which name is which card.
   */
  static final int TWO = 0xC2, FOUR = 0xC4, FIVE = 0xD5, EIGHT = 0xE8, NINE = 0xF9, KING = 0xCD;

  static void key(Player p, int code) {
    KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, code);
    // The centre key is delivered through onKeyUp and the arrows through onKeyDown, each with an
    // ACTION_DOWN event object.
    if (code == KeyEvent.KEYCODE_DPAD_CENTER) {
      p.activity.onKeyUp(code, event);
    } else {
      p.activity.onKeyDown(code, event);
    }
    p.idle(500);
  }

  @Test
  public void theFirstArrowShowsTheFocusAndEachMovesItToTheNearestPlaceThatWay() {
    Player p = Player.start();
    KlondikeGame game = p.game();
    // The bottom row is five, two, eight; the later argument goes to the stock, and a nine is
    // placed on the waste.
    p.deal(bottomRow(FIVE, TWO, EIGHT), FOUR);
    game.waste.pushCard(NINE);
    // The first arrow only shows the focus, on the leftmost bottom card (row 6, column 0), and
    // does not move it.
    key(p, KeyEvent.KEYCODE_DPAD_RIGHT);
    assertTrue(p.card(6, 0).isSelected());
    key(p, KeyEvent.KEYCODE_DPAD_RIGHT);
    assertFalse(p.card(6, 0).isSelected());
    assertTrue(p.card(6, 1).isSelected());
    // Up from the bottom row reaches the waste, the nearest place above. Left from there reaches
    // the stock, and down returns to the first bottom card.
    key(p, KeyEvent.KEYCODE_DPAD_UP);
    assertTrue(game.waste.isHighlighted());
    key(p, KeyEvent.KEYCODE_DPAD_LEFT);
    assertFalse(game.waste.isHighlighted());
    assertTrue(game.stock.isHighlighted());
    key(p, KeyEvent.KEYCODE_DPAD_DOWN);
    assertTrue(p.card(6, 0).isSelected());
  }

  @Test
  public void theCentreKeyPicksACardThatThenPairsOrGoesBackAndAKingAtOnce() {
    Player p = Player.start();
    p.deal(bottomRow(KING, FIVE, TWO, EIGHT, FOUR));
    key(p, KeyEvent.KEYCODE_DPAD_RIGHT);
    // The king has no partner and goes at once, which brings the score to 5.
    key(p, KeyEvent.KEYCODE_DPAD_CENTER);
    assertTrue(p.card(6, 0).isEmpty());
    assertEquals(5, p.game().gameState.score);

    // After the king goes, the focus rests on the next card, the five.
    CardContainer five = p.card(6, 1);
    assertTrue(five.isSelected());
    // The centre key lifts the five. Its place reads empty, and its image is drawn lower, which
    // the test checks by the pixel colour an eighth of the card's height below the centre.
    key(p, KeyEvent.KEYCODE_DPAD_CENTER);
    assertTrue(five.isEmpty());
    Rect over = five.getBounds();
    assertEquals(Player.imageColour(FIVE), p.colourAt(over.x + over.width / 2,
      over.y + over.height / 8 + over.height / 2));
    // A second press puts the lifted five back in its place.
    key(p, KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(FIVE, five.getCard());

    // With the five lifted again, right skips the two, which cannot pair with it, and lands on the
    // eight. The five and eight pair, which takes the score from 5 to 15. Afterwards the
    // animator's source is a card event whose container holds the focus.
    key(p, KeyEvent.KEYCODE_DPAD_CENTER);
    key(p, KeyEvent.KEYCODE_DPAD_RIGHT);
    key(p, KeyEvent.KEYCODE_DPAD_CENTER);
    assertTrue(five.isEmpty());
    assertTrue(p.card(6, 3).isEmpty());
    assertEquals(TWO, p.card(6, 2).getCard());
    assertEquals(15, p.game().gameState.score);
    assertTrue(p.game().animator.source.isValid());
    assertTrue(((CardDragEvent) p.game().animator.source).container.isSelected());
  }

  @Test
  public void theCentreKeyPicksTheStocksTopCardAndTwiceQuicklyDeals() {
    Player p = Player.start();
    KlondikeGame game = p.game();
    // The stock's remaining arguments run bottom to top, so the eight sits on the nine. Centre on
    // the stock takes the eight and leaves one card. Pairing it with the five sends both to the
    // discard.
    p.deal(bottomRow(FIVE, TWO, KING), NINE, EIGHT);
    key(p, KeyEvent.KEYCODE_DPAD_UP);
    key(p, KeyEvent.KEYCODE_DPAD_LEFT);
    assertTrue(game.stock.isHighlighted());
    key(p, KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(1, game.stock.getCardCount());
    key(p, KeyEvent.KEYCODE_DPAD_DOWN);
    key(p, KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(NINE, game.stock.getTopCard().getCard());
    assertTrue(p.card(6, 0).isEmpty());
    assertEquals(2, game.discard.getCardCount());

    p.deal(bottomRow(FIVE, TWO, KING), NINE, FOUR);
    KeyEvent centre = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
    key(p, KeyEvent.KEYCODE_DPAD_UP);
    key(p, KeyEvent.KEYCODE_DPAD_LEFT);
    // Two centre key-ups with no idle between them count as a quick double press. They deal the
    // stock's top card, the four, to the waste instead of lifting it.
    p.activity.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, centre);
    p.activity.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, centre);
    p.idle(500);
    assertEquals(NINE, game.stock.getTopCard().getCard());
    assertEquals(FOUR, game.waste.getTopCard().getCard());
  }

  @Test
  public void withACardLiftedOnlyItsPartnersAndItsOwnPlaceTakeTheFocus() {
    Player p = Player.start();
    p.deal(bottomRow(FIVE, TWO, EIGHT));
    // Builds a handler directly on the game. startDrag takes the context from state 1 to state 2,
    // and then only the lifted five's own place and its partner, the eight, can take the focus;
    // the two cannot.
    PyramidDPadHandler handler = new PyramidDPadHandler(p.game());
    PyramidDragContext context = handler.getDragContext();
    CardDragEvent source = new CardDragEvent(p.card(6, 0));
    context.state = 1;
    context.setSource(source, source.container);
    context.startDrag();
    assertEquals(2, context.state);
    assertTrue(handler.isFocusable(source));
    assertFalse(handler.isFocusable(new CardDragEvent(p.card(6, 1))));
    assertTrue(handler.isFocusable(new CardDragEvent(p.card(6, 2))));
  }
}
