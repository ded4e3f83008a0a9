/*
 * Card codes pack the rank (1 to 13) in the low nibble and the suit in the high nibble.
 * describeCards renders codes as text for CardStack's assertion messages, and the static block
 * builds all 52 codes.
 */
package app.solitaire.cards;

import images.CardImages;

public abstract class CardUtils
{
    public static final int[] allCards;
    public static CardImages renderer;

    public static String describeCards(final int[] cards) {
        String value = "";
        final StringBuilder sb = new StringBuilder(cards.length * 6);
        for (int i = 0; i < cards.length; ++i) {
            // Ranks 1 and 11 to 13 become letters; any other low nibble, including 0, 14 or 15,
            // prints as its number.
            final int val = cards[i] & 0xF;
            switch (val) {
                case 1: {
                    value = "A";
                    break;
                }
                case 11: {
                    value = "J";
                    break;
                }
                case 12: {
                    value = "Q";
                    break;
                }
                case 13: {
                    value = "K";
                    break;
                }
                default: {
                    value = "" + val;
                    break;
                }
            }
            // Each entry is the rank, a lowercase o, then the suit letter; for example, 193 (0xC1)
            // gives AoC.
            value += "o";
            final int type = cards[i] & 0xF0;
            switch (type) {
                case 192: {
                    value += "C";
                    break;
                }
                case 208: {
                    value += "D";
                    break;
                }
                case 224: {
                    value += "H";
                    break;
                }
                case 240: {
                    value += "S";
                    break;
                }
                default: {
                    // A code whose high nibble is none of the four suits throws instead of being
                    // rendered.
                    throw new AssertionError("Unknown card type: " + type);
                }
            }
            // Every entry, the last included, is followed by ", ".
            sb.append(value).append(", ");
        }
        return sb.toString();
    }

    static {
        allCards = new int[52];
        int index = 0;
        // The suit values 192, 208, 224 and 240 step by 16, and ranks up to 13 fit below that, so
        // OR joins them without overlap. allCards[0] is 193 and allCards[51] is 253, grouped by
        // suit.
        for (int i = 192; i <= 240; i += 16) {
            for (int j = 1; j <= 13; ++j) {
                allCards[index++] = (i | j);
            }
        }
    }
}
