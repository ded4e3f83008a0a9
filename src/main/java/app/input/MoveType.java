/*
 * Chooses the axis and the sign along which CardList.findMove measures progress.
 */
package app.input;

/**
 * The four directions of the D-pad: left, right, up and down.
 */
public enum MoveType {
    PICK_ONE, PICK_TWO, PICK_THREE, PICK_FOUR
}
