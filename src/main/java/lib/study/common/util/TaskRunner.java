/*
 * Runs a step that may throw, in place: what it throws is printed, so the caller goes on.
 */
package lib.study.common.util;

public class TaskRunner {

    public static void execute(ThrowingRunnable task) {
        try {
            task.run();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
