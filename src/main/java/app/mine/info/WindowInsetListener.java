/*
 * Told when the host's window insets change; it reads them back from the helper.
 */
package app.mine.info;

import com.elnoren.study.mine.WindowInsetHelper;

public interface WindowInsetListener {
    void onInsetsChanged(WindowInsetHelper helper);
}
