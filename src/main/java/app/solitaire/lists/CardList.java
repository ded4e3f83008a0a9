/*
 * Holds the D-pad places in insertion order and picks where the focus goes next. findMove scores
 * each valid place other than the start by the offset between centres. It counts progress along
 * the chosen direction once and sideways offset twice, and keeps the lowest score. On a tie the
 * earlier place in the list wins.
 */
package app.solitaire.lists;

import app.geometry.Rect;
import app.input.CardMove;
import app.input.MoveType;
import java.util.ArrayList;

/**
 * The places the D-pad focus can go to.
 */
public final class CardList {

    public final ArrayList items;

    public CardList(int capacity) {
        items = new ArrayList(capacity);
    }

    /**
     * The valid place nearest to from in the direction of type, where a step aside counts twice
     * a step ahead. Without a type the nearest in any direction, and without from the first.
     */
    public final CardMove findMove(CardMove from, MoveType type) {
        CardMove best = null;
        long bestDistance = Long.MAX_VALUE;
        for (CardMove move : (ArrayList<CardMove>) items) {
            if (move == from || !move.isValid()) {
                continue;
            }
            if (from == null) {
                // With no start, the first valid place in list order is returned without scoring.
                return move;
            }
            Rect a = from.getBounds();
            Rect b = move.getBounds();
            long dx = (b.x + b.width / 2) - (a.x + a.width / 2);
            long dy = (b.y + b.height / 2) - (a.y + a.height / 2);
            long ahead;
            long aside;
            if (type == MoveType.PICK_ONE || type == MoveType.PICK_TWO) {
                // For PICK_ONE, progress is leftward: a place whose centre is 30 px to the left
                // gives -dx, which is 30.
                ahead = type == MoveType.PICK_ONE ? -dx : dx;
                aside = Math.abs(dy);
            } else if (type != null) {
                ahead = type == MoveType.PICK_THREE ? -dy : dy;
                aside = Math.abs(dx);
            } else {
                ahead = Math.abs(dx) + Math.abs(dy);
                aside = 0;
            }
            // Example moving right: a place 100 right and 10 down scores 100 + 20 = 120, and one
            // 60 right and 40 down scores 60 + 80 = 140, so the first wins.
            long distance = ahead + 2 * aside;
            // With a direction, places level with or behind the start (ahead 0 or less) are
            // rejected. Without a type every valid place competes. The result is null when none
            // qualifies.
            if ((ahead > 0 || type == null) && distance < bestDistance) {
                best = move;
                bestDistance = distance;
            }
        }
        return best;
    }
}
