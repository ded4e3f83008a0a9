package app.undo;

/**
 * An open composite on ActionManager's composite stack. CompositeBuilder is the only kind.
 */
public interface ActionBuilder
{
}
