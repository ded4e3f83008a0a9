/*
 * Checks how a round and a game end: clearing the pyramid brings up a "Board completed" dialog,
 * and having no pair left brings up "Game over". The tests then check what the dialog buttons and
 * the refresh button deal next. The helpers count the cards left in the pyramid and check that a
 * new deal is full, so each test can compare state before and after a button. Score, redeals and
 * the time label are the values compared across a round.
 */
package net.garvavex.pyramid;

import static net.garvavex.pyramid.Player.bottomRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import app.game.KlondikeGame;
import app.solitaire.piles.CardColumn;
import java.util.ArrayList;
import net.garvavex.pyramid_free.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The end of a round and of a game: the dialogs and what their buttons deal. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundEndTest {

  /**
   * Suit | rank, as in Player: TWO is clubs 2, FOUR clubs 4, FIVE diamonds 5, EIGHT hearts 8, NINE
   * spades 9 and KING clubs 13. FIVE+EIGHT and FOUR+NINE sum to 13, and KING is removed on its
   * own.
   */
  static final int TWO = 0xC2, FOUR = 0xC4, FIVE = 0xD5, EIGHT = 0xE8, NINE = 0xF9, KING = 0xCD;

  static int pyramidCount(KlondikeGame game) {
    // Adds up faceUpCount over all seven columns, which deal keeps equal to the number of
    // non-empty slots.
    int count = 0;
    for (CardColumn column : (ArrayList<CardColumn>) game.board.columns) {
      count += column.faceUpCount;
    }
    return count;
  }

  static void assertNewDeal(KlondikeGame game) {
    // A full new deal is 28 pyramid cards plus 24 stock cards, 52 in all, with phase back at 0.
    assertEquals(28, pyramidCount(game));
    assertEquals(24, game.stock.getCardCount());
    assertEquals(0, game.phase);
  }

  static String time(Player p) {
    return p.activity.timeLabel.getText().toString();
  }

  @Test
  public void aClearedBoardPausesAndContinuesWithTheScoreTheRedealsAndTheTime() {
    Player p = Player.start();
    // A lone KING in the pyramid, so removing it clears the board. Setting redeals to 1 shows
    // whether Continue keeps that value or resets it.
    p.deal(bottomRow(KING), FIVE, EIGHT);
    p.game().gameState.redeals = 1;
    // Three seconds pass before the tap, which is why the message says "Time: 3 seconds". The
    // King's 5 points give "Score: 5".
    p.idle(3000);
    p.tap(p.card(6, 0));
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Board completed", shadowOf(dialog).getTitle().toString());
    assertEquals("Score: 5\nTime: 3 seconds", shadowOf(dialog).getMessage().toString());
    // The time label must not move during the 5 s the dialog is shown.
    String paused = time(p);
    p.idle(5000);
    assertEquals(paused, time(p));
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    p.idle(2000);
    assertFalse(dialog.isShowing());
    assertNewDeal(p.game());
    assertEquals(5, p.game().gameState.score);
    assertEquals(1, p.game().gameState.redeals);
    // 3 s before the dialog plus the 2 s idle after Continue make "Time 5". The 5 s with the
    // dialog open are not counted.
    assertEquals("Time 5", time(p));

    p.deal(bottomRow(KING), FIVE, EIGHT);
    p.tap(p.card(6, 0));
    // The negative button starts over instead: the score drops to 0 and redeals go back to 2.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
      .performClick();
    p.idle(500);
    assertNewDeal(p.game());
    assertEquals(0, p.game().gameState.score);
    assertEquals(2, p.game().gameState.redeals);
  }

  @Test
  public void withNoPairLeftTheRoundEndsAndStartOverDealsTheNextWithOneRedealFewer() {
    Player p = Player.start();
    // Once the KING is gone, only TWO and FOUR remain, and 2 + 4 = 6, so nothing can pair and
    // phase becomes 3.
    p.deal(bottomRow(KING, TWO), FOUR);
    p.tap(p.card(6, 0));
    assertEquals(3, p.game().phase);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Game over", shadowOf(dialog).getTitle().toString());
    assertEquals("Score: 5\nTime: 0 seconds", shadowOf(dialog).getMessage().toString());
    // The positive button deals the next round with score 5 carried over and one redeal fewer.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    p.idle(500);
    assertNewDeal(p.game());
    assertEquals(5, p.game().gameState.score);
    assertEquals(1, p.game().gameState.redeals);
  }

  @Test
  public void withNoRedealLeftTheGameIsOverOnceAndStartOverBeginsAgainAtZero() {
    Player p = Player.start();
    p.deal(bottomRow(KING, TWO), FOUR);
    // With redeals at 0, the same dead end finishes the whole game.
    p.game().gameState.redeals = 0;
    p.tap(p.card(6, 0));
    assertTrue(p.game().gameState.gameOver);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    p.idle(1000);
    // After 1 s the latest dialog is still the same one, so no second dialog has been stacked on
    // it.
    assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    assertEquals(View.VISIBLE, p.activity.menuLayout.getVisibility());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    p.idle(500);
    assertNewDeal(p.game());
    assertFalse(p.game().gameState.gameOver);
    assertEquals(0, p.game().gameState.score);
    // Start over resets the game: gameOver is cleared, the score is 0 and redeals are back at 2.
    assertEquals(2, p.game().gameState.redeals);
  }

  @Test
  public void theRefreshButtonStartsANewGame() {
    Player p = Player.start();
    p.deal(bottomRow(KING, FIVE, EIGHT));
    // Removing the KING earns 5 points, so the refresh button's reset of the score to 0 shows.
    p.tap(p.card(6, 0));
    p.activity.findViewById(R.id.button_refresh).performClick();
    p.idle(500);
    assertNewDeal(p.game());
    assertEquals(0, p.game().gameState.score);
  }

  @Test
  public void aRoundGoesOnWhileAnOpenCardTheStockOrTheWasteCanStillPair() {
    Player p = Player.start();
    KlondikeGame game = p.game();
    p.deal(bottomRow(TWO), FOUR, NINE);
    // checkRoundEnd is called directly, without any tap. With stock FOUR then NINE on top, phase
    // stays 0.
    game.checkRoundEnd();
    assertEquals(0, game.phase);
    p.deal(bottomRow(TWO), NINE, TWO, FOUR);
    // The same FOUR and NINE, now in the order NINE, TWO, FOUR with FOUR on top, end the round
    // (phase 3).
    game.checkRoundEnd();
    assertEquals(3, game.phase);
    p.deal(bottomRow(FIVE), TWO);
    game.waste.pushCard(EIGHT);
    // deal does not touch phase, so the 3 left by the last check is reset by hand. The FIVE in the
    // pyramid and the EIGHT on the waste sum to 13, so the round goes on.
    game.phase = 0;
    game.checkRoundEnd();
    assertEquals(0, game.phase);
    // With stock.remaining at 0, the same board ends the round, and redeals then read 0.
    game.stock.remaining = 0;
    game.checkRoundEnd();
    assertEquals(3, game.phase);
    assertEquals(0, game.gameState.redeals);
  }
}
