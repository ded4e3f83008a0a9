package app.game;

import app.input.Animator;
import app.solitaire.anim.Highlight;
import app.input.Bounds;
import app.input.CardDragEvent;
import app.solitaire.cards.CardContainer;
import app.solitaire.cards.CardStack;
import app.solitaire.cards.GameBase;
import app.solitaire.core.Game;
import app.geometry.Point;
import app.solitaire.lists.CardList;
import app.solitaire.moves.CardAnimation;
import app.solitaire.piles.Card;
import app.solitaire.piles.CardColumn;
import app.solitaire.piles.ColumnSpec;
import app.undo.ActionManager;
import app.undo.CompositeBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Open cards are removed singly or in pairs when their ranks, the low four bits of the card id,
 * sum to 13. Seven board columns are chained through previous and next links.
 */
public final class KlondikeGame extends Game {

    public final EmptyPile discard;
    public final WastePile waste;
    public final StockPile stock;
    public final ColumnSpec[] columns = new ColumnSpec[7];

    public ActionFactory actionFactory;
    public Animator animator;
    public PyramidDPadHandler dPadHandler;

    public final SelectionState gameState = new SelectionState();
    public int moveCounter;

    public final PyramidDragContext drag = new PyramidDragContext(this, 1);
    public boolean dragMode;

    public PyramidDragContext dPadDrag;
    public StockDropHandler stockValidator;
    public PyramidDragHandler wasteValidator;

    public KlondikeGame(GameBase base) {
        super(base);

        // Column specs are built with the values 1 to 7, one per column.
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new ColumnSpec(i + 1);
        }

        // Create a column for each slot and chain it to the previous one.
        for (ColumnSpec slot : columns) {
            CardColumn column = new CardColumn(slot);
            column.game = this;
            ArrayList boardColumns = board.columns;
            // The column added last becomes this column's previous. It is refreshed after its next
            // link changes.
            CardColumn previous = boardColumns.size() != 0
                    ? (CardColumn) boardColumns.get(boardColumns.size() - 1)
                    : null;
            if (previous != null) {
                previous.next = column;
                previous.refresh();
            }
            column.previous = previous;
            column.game = board.game;
            boardColumns.add(column);
        }

        // The WastePile is created first because the StockPile constructor takes it. Both piles
        // are updated and drawn, while the discard is only drawn.
        waste = new WastePile();
        waste.owner = this;
        updatables.add(waste);
        drawables.add(waste);

        stock = new StockPile(this, waste);
        stock.owner = this;
        updatables.add(stock);
        drawables.add(stock);

        discard = new EmptyPile();
        discard.owner = this;
        drawables.add(discard);
    }

    @Override
    public final Animator getAnimator() {
        // Built once and cached. The drop handlers used by stopAnimations stay null until this has
        // run.
        if (animator != null) {
            return animator;
        }

        CardList list = new CardList(3);
        dPadHandler = new PyramidDPadHandler(this);

        for (CardColumn column : (ArrayList<CardColumn>) board.columns) {
            for (Card card : column.cards) {
                PyramidDPadHandler handler = dPadHandler;
                if (card.dragInfo == null) {
                    card.dragInfo = new CardDragEvent(card);
                    card.dragInfo.handler = handler;
                }
                CardDragEvent info = card.dragInfo;
                // A dragInfo kept from an earlier handler is pointed at the current one.
                if (info.handler != handler) {
                    info.handler = handler;
                }
                ((List) list.items).add(info);
            }
        }

        stockValidator = new StockDropHandler(this);
        if (stock.dragInfo == null) {
            stock.dragInfo = new Bounds(stock);
            stock.dragInfo.validator = stockValidator;
        }
        Bounds stockInfo = stock.dragInfo;
        if (stockInfo.validator != stockValidator) {
            stockInfo.validator = stockValidator;
        }
        ((List) list.items).add(stockInfo);

        wasteValidator = new PyramidDragHandler(this);
        CardStack wastePile = waste;
        if (wastePile.dragInfo == null) {
            wastePile.dragInfo = new Bounds(wastePile);
            wastePile.dragInfo.validator = wasteValidator;
        }
        Bounds wasteInfo = wastePile.dragInfo;
        if (wasteInfo.validator != wasteValidator) {
            wasteInfo.validator = wasteValidator;
        }
        ((List) list.items).add(wasteInfo);

        animator = new Animator(list);
        return animator;
    }

    /**
     * Consumes the given list: the columns take random cards, then the rest go to the stock,
     * leaving it empty. If there are fewer cards than slots, nextInt(0) throws
     * IllegalArgumentException.
     */
    @Override
    public final void deal(ArrayList list) {
        Random random = new Random();
        for (CardColumn column : (ArrayList<CardColumn>) board.columns) {
            int size = column.spec.size;
            int[] cards = new int[size];
            for (int i = 0; i < size; i++) {
                int index = random.nextInt(list.size());
                int card = (Integer) list.get(index);
                list.remove(index);
                cards[i] = card;
            }
            if (size != column.spec.size) {
                throw new AssertionError("Cards count doesn't match slots count.");
            }
            column.faceUpCount = 0;
            for (int i = 0; i < size; i++) {
                int card = cards[i];
                column.slots[i] = card;
                // An id of 0 counts as an empty slot, so faceUpCount is the number of non-zero
                // cards.
                if (card != 0) {
                    column.faceUpCount++;
                }
            }
            CardColumn previous = column.previous;
            if (previous != null) {
                previous.refresh();
            }
        }

        // The remaining cards go to the stock in random order.
        Random stockRandom = new Random();
        while (list.size() > 0) {
            int index = stockRandom.nextInt(list.size());
            int card = (Integer) list.get(index);
            list.remove(index);
            stock.pushCard(card);
        }
    }

    @Override
    public final void reset() {
        // Undo history is cleared first so no recorded action refers to the piles emptied below.
        ActionManager.getInstance().clear();
        for (CardColumn column : (ArrayList<CardColumn>) board.columns) {
            int[] slots = column.slots;
            for (int i = 0; i < slots.length; i++) {
                slots[i] = 0;
            }
            column.faceUpCount = 0;
        }
        phase = 0;
        stopAnimations(true);

        SelectionState state = gameState;
        state.score = 0;
        state.setSelectedCard(null);
        state.removedCount = 0;
        // Two redeals are available. endRound uses one each time a round ends without recycle.
        state.redeals = 2;
        state.rounds = 0;
        state.gameOver = false;

        // remaining is restored to initialCount before the stock is emptied.
        stock.remaining = stock.initialCount;
        stock.clear();
        waste.clear();
        discard.clear();
    }

    @Override
    public final boolean onTouch(CardContainer card, boolean down, boolean up, boolean doubleTap, Point touch, Point offset) {
        // Manual mode acts on a release over a top card. Tapping the selected card again deselects
        // it. A card whose rank is 13, or that pairs with the selection, is removed. With no
        // selection, the card becomes selected. A non-matching tap keeps the old selection and
        // returns false.
        if (!dragMode) {
            // Manual mode: two-click pair-sum-to-13 capture.
            if (up && card.isTop()) {
                SelectionState state = gameState;
                CardContainer selected = state.selectedCard;
                if (card == selected) {
                    state.setSelectedCard(null);
                    return true;
                }
                if (pairSumsToThirteen(card, null)) {
                    selected = null;
                }
                if (pairSumsToThirteen(card, selected)) {
                    state.setSelectedCard(null);
                    // selected may be null here, in which case moveCards removes only the tapped
                    // card.
                    moveCards(selected, card);
                    return true;
                } else {
                    if (selected == null) {
                        state.setSelectedCard(card);
                        return true;
                    }
                    return false;
                }
            }
            return false;
        }

        // Drag mode: drop a dragged card, start a drag, or discard a card that sums to 13 alone.
        // While a drag is active, a release that is no double tap drops onto a top card, or
        // otherwise drops with no target.
        if (drag != null && drag.active) {
            if (!doubleTap && up) {
                if (card.isTop()) {
                    drag.drop(card);
                    return true;
                }
                drag.drop(null);
                return true;
            }
        } else if (!doubleTap && card.isTop() && !card.isEmpty()) {
            boolean pairs = pairSumsToThirteen(card, null);
            if (down && !pairs && !doubleTap) {
                drag.sourceCard = card;
                // pop takes the card off its source as soon as the drag starts.
                drag.dragCard = card.pop();
                drag.sourcePile = new Point(touch.x, touch.y);
                drag.destinationCard = new Point(touch.x, touch.y);
                drag.destinationPile = new Point(offset.x, offset.y);
                drag.active = true;
                return true;
            }
            // A lone card of rank 13 is discarded on release instead of dragged.
            if (up && pairs) {
                animateMove(card, true);
                return true;
            }
        }
        return false;
    }

    public static boolean rankSumsToThirteen(int a, int b) {
        return a + b == 13;
    }

    /**
     * A null side counts as rank 0, so a single card matches only at rank 13. Only the low four
     * bits are compared, so 0x25 & 0xf gives 5, which pairs with rank 8.
     */
    public static boolean pairSumsToThirteen(CardContainer a, CardContainer b) {
        int ra = 0;
        if (a != null) {
            int ca = a.getCard();
            ra = ca & 0xf;
        }
        int rb = 0;
        if (b != null) {
            int cb = b.getCard();
            rb = cb & 0xf;
        }
        return rankSumsToThirteen(ra, rb);
    }

    /**
     * Ends the current round: a cleared board or a remaining redeal
     * ({@code gameState.redeals}) lets play continue, otherwise the game is over.
     */
    public final void endRound(boolean recycle) {
        // recycle sets phase 2 and counts a round without spending a redeal. Otherwise a redeal is
        // spent and phase becomes 3. With redeals at 0, gameOver is set and phase becomes 4. For
        // example, redeals 2 allows two such rounds, and the third ends the game.
        phase = recycle ? 2 : 3;
        SelectionState state = gameState;
        int pass;
        boolean flip;
        if (!recycle && (pass = state.redeals - 1) >= 0) {
            state.redeals = pass;
            flip = true;
        } else {
            flip = recycle;
        }
        if (flip) {
            state.rounds = state.rounds + 1;
            phase = !recycle ? 3 : 2;
        } else {
            state.gameOver = true;
            phase = 4;
        }
    }

    /**
     * Checks whether a pair summing to 13 can still be made from the open
     * cards on the board, the stock and the waste pile; if none can, or the
     * board is finished, ends the round.
     */
    public final void checkRoundEnd() {
        // Once gameOver is set, nothing more is checked, so the game ends only once.
        SelectionState state = gameState;
        if (state.gameOver) {
            return;
        }

        int previousRank;
        boolean noPair;
        // Reaching a removedCount of 52 or a cleared board ends the round without scanning.
        if (state.removedCount != 52 && !(board.isCleared())) {
            previousRank = 0;
            ArrayList matched = new ArrayList();
            // noPair stays true only while no removable card or pair has been found.
            noPair = true;

            for (CardColumn column : (ArrayList<CardColumn>) board.columns) {
                if (column.faceUpCount == 0) {
                    // empty column; skip
                } else {
                    for (int index = 0; index < column.spec.size; index++) {
                        Card card = column.cardAt(index);
                        if (card.isEmpty() || !card.isTop()) {
                            continue;
                        }
                        int cardVal = card.getCard();
                        int rank = cardVal & 0xf;
                        boolean paired = rankSumsToThirteen(rank, 0);
                        if (!paired) {
                            for (Object obj : matched) {
                                if (rankSumsToThirteen(rank, ((Integer) obj).intValue())) {
                                    paired = true;
                                    break;
                                }
                            }
                        }
                        if (paired) {
                            noPair = false;
                            break;
                        }
                        // Ranks of open board cards seen so far. Stock and waste cards are never
                        // added, so they only pair with board cards or their neighbour.
                        matched.add(Integer.valueOf(rank));
                    }
                }
                if (!noPair) {
                    break;
                }
            }

            if (noPair) {
                for (int si = 0; si < stock.getCardCount(); si++) {
                    int sv = stock.getCard(si);
                    int sr = sv & 0xf;
                    // previousRank holds the previous stock card's rank, so adjacent stock cards
                    // can pair. For example, ranks 4 then 9 match.
                    boolean paired = rankSumsToThirteen(sr, 0) || rankSumsToThirteen(sr, previousRank);
                    if (!paired) {
                        for (Object obj : matched) {
                            if (rankSumsToThirteen(sr, ((Integer) obj).intValue())) {
                                paired = true;
                                break;
                            }
                        }
                    }
                    previousRank = sr;
                    if (paired) {
                        noPair = false;
                        break;
                    }
                }
            } else {
                previousRank = 0;
            }

            // Waste cards count only while redeals remain. They are scanned from the top down, and
            // the first is paired with the last stock rank carried in previousRank.
            if (noPair && stock.remaining > 0) {
                CardStack wastePile = waste;
                for (int wi = wastePile.getCardCount() - 1; wi >= 0; wi--) {
                    int wv = wastePile.getCard(wi);
                    int wr = wv & 0xf;
                    boolean paired = rankSumsToThirteen(wr, 0) || rankSumsToThirteen(wr, previousRank);
                    if (!paired) {
                        for (Object obj : matched) {
                            if (rankSumsToThirteen(wr, ((Integer) obj).intValue())) {
                                paired = true;
                                break;
                            }
                        }
                    }
                    if (paired) {
                        noPair = false;
                        break;
                    }
                    previousRank = wr;
                }
            }
        } else {
            noPair = true;
        }

        // No pair anywhere: the round ends, as a recycle if the board is cleared.
        if (noPair) {
            endRound(board.isCleared());
        }
    }

    /**
     * Built lazily. With scoring on, the drag limit is scoreFactor * 2, so scoreFactor 3 gives 6.
     */
    public final ActionFactory getActionFactory() {
        if (actionFactory != null) {
            return actionFactory;
        }
        if (scoring) {
            actionFactory = new StandardActionFactory(gameState, scoreFactor * 2);
        } else {
            actionFactory = new CardAnimation(gameState);
        }
        actionFactory.setGame(this);
        return actionFactory;
    }

    /**
     * One removal adds 1 to the counter and 5 to the score. With isDiscard, source.getCardInfo()
     * is called, which PeekableDeck does not support.
     */
    public final void animateMove(CardContainer source, boolean isDiscard) {
        CompositeBuilder builder = new CompositeBuilder();
        builder.add(getActionFactory().createDragCommand(source, discard.getTopCard()));
        builder.add(new CounterAction(gameState));
        builder.add(new ScoreAction(gameState));
        if (isDiscard) {
            builder.add(new Highlight(this, source.getCardInfo()));
        }
        ActionManager.getInstance().enqueue(builder.build());
    }

    public final void moveCards(CardContainer a, CardContainer b) {
        if (a == null && b == null) {
            return;
        }
        // Pending work is finished before both moves are built inside one composite pushed on the
        // manager's stack.
        finishPending();
        ActionManager manager = ActionManager.getInstance();
        CompositeBuilder builder = new CompositeBuilder(0, false);
        manager.compositeStack.push(builder);
        if (a != null) {
            // Only the last card removed gets the Highlight step. A lone card gets it because b is
            // null.
            animateMove(a, b == null);
        }
        if (b != null) {
            animateMove(b, true);
        }
        ActionManager.getInstance().popComposite();
    }

    /**
     * Does nothing and returns false unless an animator exists and is running. Forced, it finishes
     * the current animation and clears running. Unforced, it finishes only when something is
     * queued and leaves running set. Either way, drags on all three handlers are cancelled.
     */
    public final boolean stopAnimations(boolean force) {
        Animator anim = animator;
        if (anim != null) {
            boolean running = anim.running;
            boolean result = false;
            if (running) {
                if (force) {
                    if (running) {
                        if (!running) {
                            anim.current = null;
                        } else {
                            anim.finish(null, false);
                        }
                        anim.running = false;
                    }
                    result = true;
                } else {
                    if (running && anim.queued != null) {
                        running = true;
                    } else {
                        running = false;
                    }
                    if (running) {
                        if (!running) {
                            anim.current = null;
                        } else {
                            anim.finish(null, false);
                        }
                        result = true;
                    } else {
                        result = false;
                    }
                }
                if (dPadHandler != null) {
                    dPadHandler.cancelDrag();
                }
                if (stockValidator != null) {
                    stockValidator.cancelDrag();
                }
                if (wasteValidator != null) {
                    wasteValidator.cancelDrag();
                }
            }
            return result;
        }
        return false;
    }
}
