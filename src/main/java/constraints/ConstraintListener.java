/*
 * Callback through which a constraint reports the ids of work specs it no longer holds back.
 */
package constraints;

import java.util.ArrayList;

/**
 * Told the ids of the work specs a constraint no longer holds back.
 */
public interface ConstraintListener {

    void onConstraintMet(ArrayList workSpecIds);
}
