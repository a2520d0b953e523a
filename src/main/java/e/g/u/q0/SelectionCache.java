/*
 * The course chat's name for the one EventCache that hands picks between screens.
 */
package e.g.u.q0;

import app.cache.EventCache;

public class SelectionCache extends EventCache {
}
