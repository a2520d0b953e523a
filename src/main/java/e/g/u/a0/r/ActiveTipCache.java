/*
 * The groups whose unfinished-activities tip the user has closed in this run of the app.
 */
package e.g.u.a0.r;

import java.util.HashSet;
import java.util.Set;

public class ActiveTipCache {
    public static final Set<String> dismissedGroupIds = new HashSet<>();
}
