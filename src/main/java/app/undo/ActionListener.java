package app.undo;

/**
 * Told by ActionManager when an action has been done. ActionManager casts it to KlondikeGame.
 */
public interface ActionListener
{
}
