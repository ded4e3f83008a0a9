/*
 * Game keeps rows and piles as strings and counters as ints. putIntPref takes the value first,
 * while putStringPref takes the key first.
 */
package app.solitaire.cards;

/**
 * What a game asks of the activity that hosts it: the preferences its session is kept in.
 */
public interface GameBase
{

    int getIntPref(String key);

    String getStringPref(String key);

    void putIntPref(int value, String key);

    void putStringPref(String key, String value);
}
