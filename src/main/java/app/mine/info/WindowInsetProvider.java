/*
 * Lets a host activity give its fragments the WindowInsetHelper used for inset padding.
 */
package app.mine.info;

import com.elnoren.study.mine.WindowInsetHelper;

/**
 * Description: 提供宿主页面的窗口区域信息
 * <p>
 */
public interface WindowInsetProvider {

    WindowInsetHelper getInsetHelper();
}
