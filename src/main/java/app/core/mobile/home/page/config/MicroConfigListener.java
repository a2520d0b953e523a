/*
 * Told when the unit's home-page config has been loaded.
 */
package app.core.mobile.home.page.config;

import com.elnoren.mobile.study.home.config.bean.MicroConfig;

public interface MicroConfigListener {
    void onConfigUpdated(MicroConfig config);
}
