/*
 * A task that may throw; TaskRunner runs it and prints what it throws.
 */
package lib.study.common.util;

public interface ThrowingRunnable {
    void run() throws Throwable;
}
