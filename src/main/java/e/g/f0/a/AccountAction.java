/*
 * Work that needs a logged-in user; AccountManager.checkLogin runs it.
 */
package e.g.f0.a;

public interface AccountAction {
    void run();
}
