/*
 * Static clock of play time since the class loaded, minus total pause time. updateElapsed
 * recomputes elapsedTime only while pausedTime is 0, so the value freezes during a pause.
 */
package app.solitaire.cards;

public abstract class GameTimer
{
    public static final long startTime;
    public static long elapsedTime;
    public static long pausedTime;
    public static long totalPauseTime;

    public static void updateElapsed() {
        if (pausedTime == 0L) {
            elapsedTime = System.currentTimeMillis() - startTime - totalPauseTime;
        }
    }

    static {
        startTime = System.currentTimeMillis();
        pausedTime = 0L;
        totalPauseTime = 0L;
    }
}
