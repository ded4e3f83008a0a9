/*
 * Holds the pyramid rows as CardColumn objects in a raw list and forwards touches to its game.
 * Game saves and restores rows by index in this list, so the list order is the order of the row
 * keys in a session.
 */
package app.solitaire.core;

import app.geometry.Point;
import app.solitaire.cards.CardContainer;
import app.solitaire.piles.CardColumn;
import java.util.ArrayList;

/**
 * The pyramid: its rows of cards, from the top row down, and the way touches reach the game.
 */
public final class Board {

    public final ArrayList columns = new ArrayList();
    public final Game game;

    public Board(Game game) {
        this.game = game;
    }

    /**
     * True once every row is empty: the pyramid is cleared.
     */
    public final boolean isCleared() {
        for (CardColumn column : (ArrayList<CardColumn>) columns) {
            // faceUpCount counts a row's non-zero slots and is kept in step by Card.pop and
            // setCard, so 0 means the row has no cards left.
            if (column.faceUpCount != 0) {
                return false;
            }
        }
        return true;
    }

    public final boolean handleTouch(CardContainer container, boolean down, boolean up,
                                     boolean doubleTap, Point touch, Point offset) {
        return game.onTouch(container, down, up, doubleTap, touch, offset);
    }
}
