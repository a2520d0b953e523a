/*
 * The language the app shows.
 */
package e.g.u.v;

import android.content.Context;

import java.util.Locale;

public class LanguageUtils {
    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }
}
