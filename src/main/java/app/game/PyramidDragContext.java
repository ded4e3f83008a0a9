/*
 * Tracks one pyramid pick-and-drop and carries it out through KlondikeGame. In mode 0, setSource
 * records a candidate. startDrag then either passes that source alone to moveCards, when its pair
 * check against a null partner passes, or pops its top card into dragCard. While a card is lifted,
 * setDestination follows focus, and finishDrag either moves the pair or queues a return animation
 * before going back to picking; reset restores a lifted card. The pointer paths work from active,
 * dragCard and the Point fields, and reuse state as a squared distance threshold.
 */
package app.game;

import android.graphics.Canvas;
import app.geometry.Point;
import app.geometry.Rect;
import app.input.Bounds;
import app.input.CardMove;
import app.solitaire.cards.CardContainer;
import app.solitaire.cards.CardUtils;
import app.undo.ActionManager;
import app.undo.BaseAction;

/**
 * Holds the state of one pyramid drag, shared by both handlers through game.dPadDrag. The
 * fields are typed Object and are cast to Point in the pointer paths (draw default, drop,
 * getDragBounds, moveDrag) and to CardMove/CardContainer in the selection paths. In mode 0, state
 * runs 0 (idle), 1 (picking a source) and 2 (card lifted).
 */
public final class PyramidDragContext {

    public final KlondikeGame game;
    public CardContainer sourceCard;
    public Object sourcePile;
    public Object destinationCard;
    public Object destinationPile;
    public int dragCard;
    public boolean active;
    public int state;
    public final int mode;

    public PyramidDragContext(KlondikeGame game, int mode) {
        this.mode = mode;
        if (mode != 1) {
            this.game = game;
            // active starts true in mode 0, so while it stays true canFocus applies the rank test
            // in state 2.
            active = true;
            state = 0;
        } else {
            this.game = game;
            // In touch mode, state holds the squared minimum drag distance.
            int i = CardUtils.renderer.cardWidth;
            // The threshold is compared with a squared distance, which avoids a square root. For
            // example, a cardWidth of 80 gives 6400 / 100 = 64, so drags shorter than 8 px count
            // as too short. Integer division truncates, so a width of 75 gives 56.
            state = (i * i) / 100;
        }
    }

    public final Rect draw(Canvas canvas) {
        Rect bounds;
        bounds = Rect.EMPTY;
        switch (mode) {
            default: {
                if (active) {
                    bounds = getDragBounds();
                    // The card is drawn at the sourcePile point minus the destinationPile point,
                    // which is the same origin getDragBounds returns.
                    CardUtils.renderer.draw(dragCard, canvas, ((Point) sourcePile).x - ((Point) destinationPile).x, ((Point) sourcePile).y - ((Point) destinationPile).y);
                }
                break;
            }
            case 0: {
                if (state == 2 && dragCard != 0) {
                    Rect targetBounds = ((CardContainer) destinationCard).getBounds();
                    int x = targetBounds.x;
                    // The lifted card is drawn one eighth of a card height below the target's top.
                    // With a cardHeight of 96, it sits 12 px lower, and the overlay image is drawn
                    // at the same point.
                    int y = targetBounds.y + (CardUtils.renderer.cardHeight / 8);
                    CardUtils.renderer.draw(dragCard, canvas, x, y);
                    CardUtils.renderer.draw(8449, canvas, x, y);
                }
            }
        }
        return bounds;
    }

    public final void drop(CardContainer target) {
        if (!active) {
            return;
        }
        Point current = (Point) sourcePile;
        Point start = (Point) destinationCard;
        int dx = current.x - start.x;
        int dy = current.y - start.y;
        // Too short a drag: the card goes back to its source.
        if (dy * dy + dx * dx < state) {
            // The card is written straight back into its container without any animation.
            sourceCard.setCard(dragCard);
            active = false;
            return;
        }
        // The move starts from the card's current drag rectangle, so either outcome animates from
        // where the card was released.
        PeekableDeck cardMove = new PeekableDeck(dragCard, sourceCard, getDragBounds());
        KlondikeGame klondikeGame = game;
        int destCard = 0;
        // A drop counts only on a different container whose pair check passes. Otherwise an
        // animated move back to the source is queued, kept out of the undo history.
        if (target != null && target != sourceCard && klondikeGame != null && KlondikeGame.pairSumsToThirteen(cardMove, target)) {
            klondikeGame.moveCards(cardMove, target);
            destCard = 1;
        }
        if (destCard == 0) {
            BaseAction action = klondikeGame.getActionFactory().createDragCommand(cardMove, sourceCard);
            action.active = false;
            ActionManager.getInstance().enqueue(action);
        }
        // The pointer drag ends here whichever branch ran.
        active = false;
    }

    public final Rect getDragBounds() {
        int dx = ((Point) sourcePile).x - ((Point) destinationPile).x;
        int dy = ((Point) sourcePile).y - ((Point) destinationPile).y;
        int width = CardUtils.renderer.cardWidth;
        int height = CardUtils.renderer.cardHeight;
        return new Rect(dx, dy, width, height);
    }

    public final void startDrag() {
        KlondikeGame klondikeGame;
        CardContainer cardContainer = sourceCard;
        klondikeGame = game;
        boolean destCard = false;
        if (KlondikeGame.pairSumsToThirteen(cardContainer, null)) {
            klondikeGame.moveCards(sourceCard, null);
            destCard = true;
        }

        if (!destCard) {
            state = 2;
            // The destination starts at the source, so finishing at once on the same container
            // sends the card straight back.
            destinationPile = (CardMove) sourcePile;
            destinationCard = sourceCard;
            // pop takes the top card out of the container; reset or finishDrag must account for
            // it.
            dragCard = ((CardContainer) destinationCard).pop();
        }
    }

    public final boolean canFocus(Bounds b) {
        boolean focusable;

        switch (state) {
            case 0:
            case 1:
                focusable = true;
                break;

            case 2:
                if (!active) {
                    focusable = true;
                } else {
                    int shCard = dragCard;
                    // The low four bits of the dragged card and of the target pile's top card are
                    // passed as ranks. Only piles that pass rankSumsToThirteen can take focus.
                    focusable = KlondikeGame.rankSumsToThirteen((shCard & 0xF), (b.pile.getTopCard().getCard() & 0xF));
                }
                break;
            default:
                throw new IllegalStateException(
                        "PyramidDPadDragContext::isFocusable encountered an invalid state: " + state);
        }
        return focusable;
    }

    public final void moveDrag(int x, int y) {
        if (!active) {
            return;
        }
        if (Math.abs(x - ((Point) sourcePile).x) <= 0) {
            Math.abs(y - ((Point) sourcePile).y);
        }
        ((Point) sourcePile).x = x;
        ((Point) sourcePile).y = y;
    }

    public final boolean setDestination(CardMove pile, CardContainer card) {
        // An invalid pile leaves the previous destination in place, so finishDrag uses the last
        // valid target.
        if (!pile.isValid()) {
            return false;
        }
        destinationPile = pile;
        destinationCard = card;
        return true;
    }

    public final void finishDrag() {
        // The checks below are preconditions: finishDrag is only reached in state 2 after
        // startDrag has lifted a card and set both ends.
        if (state != 2) {
            throw new IllegalStateException(
                    "PyramidDPadDragContext::finishDrag encountered an invalid state: " + state);
        }
        if (dragCard == 0) {
            throw new IllegalStateException(
                    "dragCard is not set");
        }
        if (sourcePile == null || sourceCard == null) {
            throw new IllegalStateException(
                    "source is not set");
        }
        if (destinationPile == null || destinationCard == null) {
            throw new IllegalStateException(
                    "destination is not set");
        }
        // The target point is taken before any move, for use by the return animation.
        Rect targetBounds = ((CardContainer) destinationCard).getBounds();
        int targetX = targetBounds.x;
        int targetY = targetBounds.y + (CardUtils.renderer.cardHeight / 8);
        int shCard = dragCard;
        CardContainer srcCard = sourceCard;
        CardContainer tgtCard = (CardContainer) destinationCard;
        KlondikeGame klondikeGame = game;
        boolean destCard = false;
        // Ending on the source container skips the move and falls through to the return path.
        if (srcCard != tgtCard) {
            Rect tb = tgtCard.getBounds();
            PeekableDeck m = new PeekableDeck(shCard, srcCard, new Rect(tb.x, tb.y + (CardUtils.renderer.cardHeight / 8), tb.width, tb.height));
            boolean destCard1 = false;
            if (klondikeGame != null && KlondikeGame.pairSumsToThirteen(m, tgtCard)) {
                klondikeGame.moveCards(m, tgtCard);
                destCard1 = true;
            }
            destCard = destCard1;
        }

        if (!destCard) {
            CardContainer source = sourceCard;
            Rect sourceBounds = source.getBounds();
            // targetY already includes one eighth of a card height, and another is added here. For
            // example, with cardHeight 96 and a target y of 200, targetY is 212 and the animation
            // starts at 224.
            PeekableDeck returning = new PeekableDeck(dragCard, source, new Rect(targetX, (CardUtils.renderer.cardHeight / 8) + targetY, sourceBounds.width, sourceBounds.height));
            BaseAction action = klondikeGame.getActionFactory().createDragCommand(returning, source);
            action.active = false;
            ActionManager.getInstance().enqueue(action);
        }
        destinationPile = null;
        sourcePile = null;
        dragCard = 0;
        // The context goes back to picking (1) rather than idle, so the next event selects a new
        // source. sourceCard and destinationCard stay set.
        state = 1;
    }

    public final boolean setSource(CardMove cardMove, CardContainer cardContainer) {
        // A null or empty container is rejected and the prior source is kept, which lets onDragEnd
        // skip startDrag.
        if (cardContainer != null && !cardContainer.isEmpty()) {
            sourcePile = cardMove;
            sourceCard = cardContainer;
            return true;
        }
        return false;
    }

    public final void reset() {
        sourcePile = null;
        // A card that was lifted is put back only in state 2 with a nonzero dragCard, which undoes
        // startDrag's pop without an animation.
        if (sourceCard != null && state == 2) {
            int shCard = dragCard;
            if (shCard != 0) {
                sourceCard.setCard(shCard);
            }
        }
        destinationPile = null;
        destinationCard = null;
        dragCard = 0;
        state = 0;
    }
}
