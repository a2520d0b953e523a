/*
 * Strings from the app's resources through AppContext's Application, for code without a Context;
 * needs AppContext.init first.
 */
package lib.app.common;

import android.content.Context;

import framework.app.AppContext;

public class StringResources {

    public static Context getAppContext() {
        return AppContext.getInstance().getContext();
    }

    public static String getString(int resId) {
        return getAppContext().getString(resId);
    }
}
