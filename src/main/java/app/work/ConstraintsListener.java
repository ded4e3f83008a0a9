/*
 * Callback that receives the work spec ids whose constraints became met or not met.
 */
package app.work;

import java.util.ArrayList;
import java.util.List;

public interface ConstraintsListener
{
    void onConstraintsMet(final List workSpecIds);

    void onConstraintsNotMet(final ArrayList workSpecIds);
}
