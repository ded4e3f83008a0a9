/*
 * Base of a game view. It owns the board, the pile lists and the play settings, and registers
 * itself as ActionManager's listener when constructed. saveGame first settles everything in
 * flight, then writes each row as comma-separated card ids under "row" plus its index. It writes
 * each drawable pile's serialized form under "pile" plus its index, and the counters and playing
 * time as ints. startGame resets, then either deals a fresh deck or reads the same keys back, so
 * board.columns and drawables must keep the same order between saving and restoring.
 */
package app.solitaire.core;

import app.game.KlondikeGame;
import app.geometry.Point;
import app.piles.BasePile;
import app.solitaire.cards.AbstractCardView;
import app.solitaire.cards.CardContainer;
import app.solitaire.cards.CardUtils;
import app.solitaire.cards.GameBase;
import app.solitaire.cards.GameTimer;
import app.solitaire.piles.CardColumn;
import app.undo.ActionListener;
import app.undo.ActionManager;
import java.util.ArrayList;

/**
 * A game on the board: its piles, its rows and the settings the activity gives it. A session is
 * kept in the host's preferences: saveGame saves it and startGame starts a game,
 * from the saved session or freshly dealt.
 */
public abstract class Game extends AbstractCardView implements ActionListener {

    public final GameBase base;
    public final Board board = new Board(this);
    public final ArrayList updatables = new ArrayList();
    public final ArrayList drawables = new ArrayList();
    public final ArrayList animatables = new ArrayList();
    public int phase;
    public boolean scoring = true;
    public int scoreFactor;
    public boolean paused;
    public long startTime;
    public int savedTime;
    public int boardWidth;
    public float cardScale;
    public int cardWidth, cardHeight;
    public int spacing;
    public boolean animateAutoMoves;

    public Game(GameBase base) {
        this.base = base;
        // ActionManager is one shared instance, so the most recently constructed game becomes its
        // listener.
        ActionManager.getInstance().listener = this;
    }

    public abstract void deal(ArrayList list);

    public abstract void reset();

    public abstract boolean onTouch(CardContainer card, boolean down, boolean up,
                                    boolean doubleTap, Point touch, Point offset);

    /**
     * Completes every queued move at once.
     */
    public final void finishPending() {
        ActionManager.getInstance().flush();
    }

    /**
     * Saves the game: the rows, every pile, the counters, the score and the time played.
     */
    public final void saveGame() {
        KlondikeGame game = (KlondikeGame) this;
        // A lifted card goes back to its place first: the D-pad's is put back, the dragged one is
        // dropped on nothing.
        game.stopAnimations(true);
        game.drag.drop(null);
        // Pending moves are completed only after that, so no card is in flight and every popped
        // card is back in a container before the rows are written.
        finishPending();
        for (int i = 0; i < board.columns.size(); i++) {
            int[] slots = ((CardColumn) board.columns.get(i)).slots;
            StringBuilder row = new StringBuilder();
            for (int card : slots) {
                // Every slot is written, removed ones as 0, each followed by a comma; a two-slot
                // row with its second card removed becomes "12,0,".
                row.append(card).append(',');
            }
            base.putStringPref("row" + i, row.toString());
        }
        for (int i = 0; i < drawables.size(); i++) {
            // Piles are keyed by their position in drawables, so a restore must see the same list
            // order.
            base.putStringPref("pile" + i, ((BasePile) drawables.get(i)).serialize());
        }
        base.putIntPref(game.gameState.removedCount, "counter");
        base.putIntPref(game.gameState.redeals, "redeals");
        base.putIntPref(game.gameState.score, "score");
        base.putIntPref(game.gameState.rounds, "rounds");
        base.putIntPref(game.gameState.gameOver ? 1 : 0, "over");
        base.putIntPref(phase, "phase");
        // Playing time is the span since startTime plus the time restored; for example 40 elapsed
        // on top of 100 saved stores 140.
        base.putIntPref((int) (GameTimer.elapsedTime - startTime) + savedTime, "time");
    }

    /**
     * Starts the game: with restore and a saved session, the saved game goes on; otherwise a new
     * one is dealt from a full deck.
     */
    public final void startGame(boolean restore) {
        KlondikeGame game = (KlondikeGame) this;
        reset();
        paused = false;
        // The clock restarts now with savedTime at 0; a restore fills savedTime again from "time".
        startTime = GameTimer.elapsedTime;
        savedTime = 0;
        // A missing "pile0" means there is no saved session, so even a restore deals a fresh game.
        if (!restore || base.getStringPref("pile0") == null) {
            ArrayList deck = new ArrayList();
            // The full deck is copied in CardUtils.allCards order into a mutable list and handed
            // to deal.
            for (int card : CardUtils.allCards) {
                deck.add(card);
            }
            deal(deck);
            return;
        }
        for (int i = 0; i < board.columns.size(); i++) {
            CardColumn column = (CardColumn) board.columns.get(i);
            // split drops the empty string after the final comma, so there is one entry per slot.
            // faceUpCount is counted up from whatever reset left it at.
            String[] cards = base.getStringPref("row" + i).split(",");
            for (int j = 0; j < column.slots.length; j++) {
                column.slots[j] = Integer.parseInt(cards[j]);
                if (column.slots[j] != 0) {
                    column.faceUpCount++;
                }
            }
        }
        // Coverage is worked out only after every row is loaded, because each row's covered flags
        // read the next row's slots.
        for (CardColumn column : (ArrayList<CardColumn>) board.columns) {
            column.refresh();
        }
        for (int i = 0; i < drawables.size(); i++) {
            ((BasePile) drawables.get(i)).deserialize(base.getStringPref("pile" + i));
        }
        game.gameState.removedCount = base.getIntPref("counter");
        game.gameState.redeals = base.getIntPref("redeals");
        game.gameState.score = base.getIntPref("score");
        game.gameState.rounds = base.getIntPref("rounds");
        game.gameState.gameOver = base.getIntPref("over") == 1;
        phase = base.getIntPref("phase");
        // The restored time becomes savedTime and is added to the new span since startTime at the
        // next save.
        savedTime = base.getIntPref("time");
    }
}
