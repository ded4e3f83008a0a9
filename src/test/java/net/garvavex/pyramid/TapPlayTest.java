/*
 * Plays by tapping, with dragging turned off by the local start wrapper. The tests cover removing
 * a King, selecting and pairing cards, cards covered by the row below, dealing from the stock,
 * recycling the waste, bursts of quick taps, three routes to undo, and the animation and sound
 * settings. Boards come from Player.deal with bottomRow, and results are read from game state, the
 * labels, ActionManager history and pixels of the drawn board.
 */
package net.garvavex.pyramid;

import static net.garvavex.pyramid.Player.bottomRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import app.game.KlondikeGame;
import app.solitaire.cards.CardContainer;
import app.solitaire.cards.CardUtils;
import app.undo.ActionManager;
import java.util.Arrays;
import java.util.function.Consumer;
import net.garvavex.pyramid_free.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Play by tapping, with enable_drag_mode off. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TapPlayTest {

  /**
   * Suit | rank, as in Player. FIVE+EIGHT and FOUR+NINE sum to 13, while TWO, in the sums these
   * tests use, pairs with neither.
   */
  static final int TWO = 0xC2, FOUR = 0xC4, FIVE = 0xD5, EIGHT = 0xE8, NINE = 0xF9, KING = 0xCD;
  /**
   * The ARGB colour expected at the pixel just inside the top-left corner of a selected card.
   */
  static final int HIGHLIGHT = 0xFFFFEB3B;

  static Player start(Object... settings) {
    // enable_drag_mode false comes first. Pairs are written in order, so a caller who passes that
    // key again overrides it.
    Object[] all = new Object[settings.length + 2];
    all[0] = "enable_drag_mode";
    all[1] = false;
    System.arraycopy(settings, 0, all, 2, settings.length);
    return Player.start(all);
  }

  @Test
  public void aTappedKingGoesToTheDiscard() {
    Player p = start();
    p.deal(bottomRow(KING, FIVE, EIGHT));
    p.tap(p.card(6, 0));
    KlondikeGame game = p.game();
    assertTrue(p.card(6, 0).isEmpty());
    assertEquals(1, game.discard.getCardCount());
    assertEquals(5, game.gameState.score);
    // 513 is the card back, so the discard shows its top card face down.
    assertEquals(Player.imageColour(513), p.colourOf(game.discard));
    assertEquals("Score 5", p.activity.scoreLabel.getText().toString());
  }

  @Test
  public void aTapSelectsAndACardSummingTo13ByRankRemovesBoth() {
    Player p = start();
    p.deal(bottomRow(FIVE, TWO, EIGHT, FIVE, EIGHT));
    CardContainer five = p.card(6, 0);
    // The first tap on an open card selects it and draws the highlight at its corner.
    p.tap(five);
    assertTrue(five.isSelected());
    assertEquals(HIGHLIGHT, p.colourAt(five.getBounds().x + 1, five.getBounds().y + 1));
    // 5 + 2 = 7, so tapping TWO neither pairs nor moves the selection.
    p.tap(p.card(6, 1));
    assertTrue(five.isSelected());
    assertFalse(p.card(6, 1).isSelected());
    // Tapping the selected card again clears the selection.
    p.tap(five);
    assertFalse(five.isSelected());
    p.tap(five);
    // FIVE then EIGHT make 13, so both are removed. Each card is worth 5, which gives a score of
    // 10 and a removedCount of 2.
    p.tap(p.card(6, 2));
    assertTrue(five.isEmpty());
    assertTrue(p.card(6, 2).isEmpty());
    assertEquals(10, p.game().gameState.score);
    assertEquals(2, p.game().gameState.removedCount);
  }

  @Test
  public void aCardIsCoveredUntilBothCardsBelowItAreGone() {
    Player p = start();
    // KING | 0x10 is the diamonds King, a second card distinct from KING.
    int[] pyramid = bottomRow(KING, KING | 0x10, EIGHT);
    // Index 15 is row 5, place 0, which rests on row 6 places 0 and 1.
    pyramid[15] = FIVE;
    p.deal(pyramid);
    CardContainer five = p.card(5, 0);
    p.tap(five);
    assertFalse(five.isSelected());
    p.tap(p.card(6, 0));
    // With one King gone, the FIVE is still covered by the other, and tapping it still does
    // nothing.
    assertFalse(five.isTop());
    p.tap(five);
    assertFalse(five.isSelected());
    p.tap(p.card(6, 1));
    assertTrue(five.isTop());
    p.tap(five);
    assertTrue(five.isSelected());
  }

  @Test
  public void theStockDealsOnADoubleTapAndItsTopCardPairsWithThePyramidAndTheWaste() {
    Player p = start();
    KlondikeGame game = p.game();
    // The stock is FOUR, EIGHT, FIVE with FIVE on top, and the stock pile shows that card's image.
    p.deal(bottomRow(NINE, FIVE, EIGHT), FOUR, EIGHT, FIVE);
    assertEquals(Player.imageColour(FIVE), p.colourOf(game.stock));
    // A double tap deals one card, FIVE, to the waste, leaving EIGHT on top of the stock.
    p.doubleTap(game.stock);
    assertEquals(2, game.stock.getCardCount());
    assertEquals(FIVE, game.waste.getTopCard().getCard());
    p.tap(game.stock);
    assertTrue(game.stock.isHighlighted());
    // Tapping the highlighted stock EIGHT and then the waste FIVE pairs them.
    p.tap(game.waste);
    assertEquals(1, game.stock.getCardCount());
    assertTrue(game.waste.isEmpty());
    p.tap(game.stock);
    // FOUR from the stock plus NINE at row 6, place 0 make 13. Two pairs at 10 points each give
    // 20.
    p.tap(p.card(6, 0));
    assertTrue(game.stock.isEmpty());
    assertTrue(p.card(6, 0).isEmpty());
    assertEquals(20, game.gameState.score);
  }

  @Test
  public void theEmptyStockTakesTheWasteBackThreeTimes() {
    Player p = start();
    KlondikeGame game = p.game();
    // A single stock card makes each loop deal it and then recycle it.
    p.deal(bottomRow(FIVE, EIGHT), TWO);
    // Each pass deals TWO, shows the flip image (4360) on the empty stock, recycles the waste and
    // lowers remaining through 2, 1 and 0.
    for (int recycles = 3; recycles > 0; recycles--) {
      p.doubleTap(game.stock);
      assertTrue(game.stock.isEmpty());
      assertEquals(Player.imageColour(4360), p.colourOf(game.stock));
      p.doubleTap(game.stock);
      assertEquals(TWO, game.stock.getTopCard().getCard());
      assertEquals(recycles - 1, game.stock.remaining);
    }
    p.doubleTap(game.stock);
    // Once the recycles are used up, the empty stock shows the noflip image (4368) and the round
    // is still on.
    assertEquals(Player.imageColour(4368), p.colourOf(game.stock));
    assertEquals(0, game.phase);
    p.doubleTap(game.stock);
    // One more double tap on the spent stock ends the round.
    assertEquals(3, game.phase);
  }

  @Test
  public void quickDoubleTapsDealNoMoreCardsThanTheStockHolds() {
    Player p = start();
    KlondikeGame game = p.game();
    int[] deck = CardUtils.allCards;
    // Two stock cards, deck[29] on top, and the remaining 22 cards already on the waste.
    p.deal(Arrays.copyOf(deck, 28), deck[28], deck[29]);
    for (int i = 30; i < 52; i++) {
      game.waste.pushCard(deck[i]);
    }
    for (int taps = 0; taps < 6; taps++) {
      // Six taps 50 ms apart can form several double taps.
      p.tapNow(game.stock.getTopCard());
      p.idle(50);
    }
    p.idle(1500);
    assertTrue(game.stock.isEmpty());
    assertEquals(3, game.stock.remaining);
    assertEquals(24, game.waste.getCardCount());
    assertEquals(deck[28], game.waste.getTopCard().getCard());
    // Only the two stock cards are dealt, deck[29] and then deck[28], so the waste reaches 24 with
    // deck[28] on top. There is one history entry per card dealt, and remaining stays at 3.
    assertEquals(2, ActionManager.getInstance().history.size());
  }

  @Test
  public void quickTapsOnTheEmptiedStockRedealOnce() {
    Player p = start();
    KlondikeGame game = p.game();
    p.deal(bottomRow(FIVE, EIGHT), TWO, FOUR);
    // Deals FOUR, leaving TWO as the only stock card.
    p.doubleTap(game.stock);
    for (int taps = 0; taps < 5; taps++) {
      p.tapNow(game.stock.getTopCard());
      p.idle(60);
    }
    p.idle(1500);
    assertEquals(2, game.stock.getCardCount());
    assertEquals(2, game.stock.remaining);
    // Three history entries: this deal, the deal of TWO and a single recycle. The recycle puts
    // both cards back and uses one redeal, so remaining goes from 3 to 2.
    assertEquals(3, ActionManager.getInstance().history.size());
    // Deal, deal and recycle again, which uses one more redeal.
    p.doubleTap(game.stock);
    p.doubleTap(game.stock);
    p.doubleTap(game.stock);
    assertEquals(2, game.stock.getCardCount());
    assertEquals(1, game.stock.remaining);
  }

  @Test
  public void undoTakesBackThePairFromTheButtonTheBackKeyAndTheMenu() {
    // Three routes: the on-screen back button, the back key with back_type "0", and the menu key
    // with game_menu_type "1" followed by the dialog's neutral button.
    undoPair(start(), p -> p.activity.backButton.performClick());
    undoPair(start("back_type", "0"), p -> p.activity.onKeyDown(KeyEvent.KEYCODE_BACK,
      new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    undoPair(start("game_menu_type", "1"), p -> {
      p.activity.onKeyDown(KeyEvent.KEYCODE_MENU,
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
      ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL)
        .performClick();
    });
  }

  /** Pairs two cards and undoes the pair while it is still on its way. */
  static void undoPair(Player p, Consumer<Player> undo) {
    // FIVE and EIGHT pair, and KING is a bystander.
    p.deal(bottomRow(FIVE, TWO, EIGHT, KING));
    p.tap(p.card(6, 0));
    // tapNow leaves no idle time, so the undo arrives while the pair is still moving.
    p.tapNow(p.card(6, 2));
    undo.accept(p);
    p.idle(500);
    assertEquals(FIVE, p.card(6, 0).getCard());
    assertEquals(EIGHT, p.card(6, 2).getCard());
    assertTrue(p.game().discard.isEmpty());
    assertEquals(0, p.game().gameState.score);
    // Undo must also take back the 10 points and the 2 removed cards.
    assertEquals(0, p.game().gameState.removedCount);
  }

  @Test
  public void aMoveTravelsAndTocksOnlyWithItsSettingsOn() {
    // Default settings. 100 ms after the tap, the King has left the pyramid but not yet reached
    // the discard. By 400 ms it has arrived and the tock has sounded.
    Player animated = tapKing(start());
    animated.idle(100);
    assertTrue(animated.card(6, 0).isEmpty());
    assertTrue(animated.game().discard.isEmpty());
    animated.idle(300);
    assertEquals(1, animated.game().discard.getCardCount());
    assertTrue(shadowOf(animated.activity.soundPool).wasResourcePlayed(R.raw.tock));

    // With both settings off, the King is on the discard without any idle time and no tock is
    // played.
    Player still = tapKing(start("animate_auto_moves", false, "use_sound", false));
    assertEquals(1, still.game().discard.getCardCount());
    assertFalse(shadowOf(still.activity.soundPool).wasResourcePlayed(R.raw.tock));
  }

  /** Taps a King with no time after it. */
  static Player tapKing(Player p) {
    // Removing the KING leaves only FIVE and EIGHT on the board.
    p.deal(bottomRow(KING, FIVE, EIGHT));
    p.tapNow(p.card(6, 0));
    return p;
  }
}
