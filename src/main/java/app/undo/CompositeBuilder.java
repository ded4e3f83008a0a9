/*
 * Collects the actions enqueued while it sits on ActionManager's compositeStack. build turns them
 * into a ParallelAction or a SequentialAction, which popComposite records as one history entry.
 */
package app.undo;

import java.util.ArrayList;

public final class CompositeBuilder implements ActionBuilder
{
    /**
     * When false, enqueue keeps children out of the queue, and popComposite queues the built
     * composite instead.
     */
    public final boolean           enabled;
    public final ArrayList< BaseAction > children;
    /**
     * Cached result of build; children added afterwards are not in it, because the composite
     * copies the list.
     */
    public       CompositeAction composite;
    /* 0 BUILDS A PARALLEL ACTION, ANY OTHER TYPE A SEQUENTIAL ONE */
    public       int             type;
    public final boolean           reversible;

    public CompositeBuilder()
    {
        // Defaults to a sequential, enabled builder.
        this(1, true);
    }

    public CompositeBuilder(int type, boolean enabled)
    {
        this.type      = type;
        this.children  = new ArrayList<>();
        this.reversible = true;
        this.enabled   = enabled;
    }

    public void add(BaseAction action)
    {
        switch (this.type)
        {
            case 0:
                this.children.add(action);
                break;

            default:
                this.children.add(action);
                break;
        }
    }

    /**
     * Repeated calls return the same cached composite.
     */
    public CompositeAction build()
    {
        switch (this.type)
        {
            case 0:
                if (this.composite == null)
                {
                    this.composite = new ParallelAction(this.children, this.reversible);
                }
                return this.composite;

            default:
                if (this.composite == null)
                {
                    this.composite = new SequentialAction(this.children, this.reversible);
                }
                return this.composite;
        }
    }
}
