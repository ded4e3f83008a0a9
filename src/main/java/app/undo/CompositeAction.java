/*
 * Base for child-based actions; popComposite drops one whose isEmpty is true.
 */
package app.undo;

public abstract class CompositeAction extends BaseAction
{
    public CompositeAction(boolean reversible)
    {
        super(reversible);
    }

    public abstract boolean isEmpty();
}
