/*
 * Work that needs a logged-in user; AccountManager.checkLogin or runWithLogin runs it. Callers
 * name its one step run or onAuthorized: an implementation overrides one of the two.
 */
package e.g.f0.a;

public interface AccountAction {
    default void run() {
        onAuthorized();
    }

    default void onAuthorized() {
        run();
    }
}
