/*
 * Custom view that paints the board and turns touch events into calls on piles or pyramid cards.
 * onDraw paints the pyramid columns, then the piles in game.drawables, then what the game draws
 * itself, so later layers cover earlier ones. onTouchEvent finds the target with targetAt and uses
 * lastTarget and lastUpTime to detect a double tap. It passes presses and releases to touch and
 * moves to the game's drag context, then lets the game run its idle check and repaints. Until
 * setGame is called, the view draws nothing and ignores touches.
 */
package net.garvavex.solitaire;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import app.game.KlondikeGame;
import app.game.PyramidDragContext;
import app.geometry.Point;
import app.geometry.Rect;
import app.piles.BasePile;
import app.solitaire.cards.CardUtils;
import app.solitaire.piles.Card;
import app.solitaire.piles.CardColumn;
import java.util.ArrayList;

/**
 * The board view: it draws the game, and turns touches into touches of a pile or of a pyramid
 * card. A press on the place of the last tap within the double-tap time is a double tap, down
 * and up. While a card is dragged it follows the pointer and is dropped on release.
 */
public class GameCanvas extends View {

  /**
   * Fill painted first only when clearCanvas is set; otherwise the cards are drawn without
   * clearing the canvas.
   */
  public static final int BOARD_COLOUR = 0xFF1B5E20;

  public KlondikeGame game;
  public boolean clearCanvas;
  public Object lastTarget;
  public long lastUpTime;
  public boolean doubleTap;

  public GameCanvas(Context context, AttributeSet attrs) {
    super(context, attrs);
    setFocusable(true);
  }

  /**
   * Every pile in game.drawables is given the same board that the canvas draws and that receives
   * card touches.
   */
  public final void setGame(KlondikeGame game) {
    this.game = game;
    for (Object pile : game.drawables) {
      ((BasePile) pile).board = game.board;
    }
  }

  public final void setClearCanvas(boolean clearCanvas) {
    this.clearCanvas = clearCanvas;
  }

  public final void redraw() {
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (game == null) {
      return;
    }
    if (clearCanvas) {
      canvas.drawColor(BOARD_COLOUR);
    }
    // Columns are painted in list order, so a later column covers an earlier one where they
    // overlap. targetAt searches from the last column for the same reason.
    for (CardColumn column : (ArrayList<CardColumn>) game.board.columns) {
      for (Card card : column.cards) {
        if (!card.isEmpty()) {
          Rect bounds = card.getBounds();
          CardUtils.renderer.draw(card.getCard(), canvas, bounds.x, bounds.y);
          if (card.isSelected()) {
            // A selected card gets a second image drawn over it at the same position.
            CardUtils.renderer.draw(8449, canvas, bounds.x, bounds.y);
          }
        }
      }
    }
    for (Object pile : game.drawables) {
      ((BasePile) pile).draw(canvas);
    }
    game.draw(canvas);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (game == null) {
      return false;
    }
    int x = (int) event.getX();
    int y = (int) event.getY();
    PyramidDragContext drag = game.drag;
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        Object target = targetAt(x, y);
        // A double tap needs the same non-null target as the previous press, and no more than the
        // system double-tap timeout since the last release. For example, with a 300 ms timeout, a
        // press at 1250 ms on the card released at 1000 ms counts.
        doubleTap = target != null && target == lastTarget
          && event.getEventTime() - lastUpTime <= ViewConfiguration.getDoubleTapTimeout();
        // Stored on every press, null included, so a press on empty space breaks a pending double
        // tap.
        lastTarget = target;
        touch(target, x, y, true, false);
        break;
      case MotionEvent.ACTION_MOVE:
        // Moves go only to the drag context and never to piles or cards.
        drag.moveDrag(x, y);
        break;
      case MotionEvent.ACTION_UP:
        // Recorded before the release is handled, for the next press's double-tap test.
        lastUpTime = event.getEventTime();
        // A release goes through what is under it as a tap does; a dragged card that nothing there
        // takes is dropped on nothing.
        if (drag.active) {
          drag.moveDrag(x, y);
          // A release that ends a drag never counts as part of a double tap.
          doubleTap = false;
        }
        touch(targetAt(x, y), x, y, false, true);
        if (drag.active) {
          drag.drop(null);
        }
        break;
      default:
        // Other actions, such as cancel or extra pointers, are consumed without the idle check or
        // a repaint.
        return true;
    }
    game.isIdle();
    invalidate();
    return true;
  }

  /**
   * The pile at a point, or else the pyramid card drawn uppermost there.
   */
  public final Object targetAt(int x, int y) {
    // Piles take precedence: a point inside a pile returns the pile even where a pyramid card
    // overlaps it.
    for (Object pile : game.drawables) {
      if (((BasePile) pile).containsPoint(x, y)) {
        return pile;
      }
    }
    ArrayList<CardColumn> columns = game.board.columns;
    for (int row = columns.size() - 1; row >= 0; row--) {
      for (Card card : columns.get(row).cards) {
        Rect bounds = card.getBounds();
        // Bounds are half-open, so a point on the shared edge of two touching cards matches only
        // the right or lower one.
        if (!card.isEmpty() && x >= bounds.x && x < bounds.x + bounds.width
          && y >= bounds.y && y < bounds.y + bounds.height) {
          return card;
        }
      }
    }
    return null;
  }

  /**
   * Piles get the raw point. A card also gets the point relative to its own top-left corner; for
   * example, a touch at (130, 220) on a card at (100, 200) passes (30, 20).
   */
  public final void touch(Object target, int x, int y, boolean down, boolean up) {
    if (target instanceof BasePile) {
      ((BasePile) target).onTouch(x, y, down, up, doubleTap);
    } else if (target != null) {
      Rect bounds = ((Card) target).getBounds();
      game.board.handleTouch((Card) target, down, up, doubleTap, new Point(x, y),
        new Point(x - bounds.x, y - bounds.y));
    }
  }
}
