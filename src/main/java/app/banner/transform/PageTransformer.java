/*
 * Contract for applying a visual effect to a page from its signed distance to the settled
 * position.
 */
package app.banner.transform;

import android.view.View;

public interface PageTransformer {

    void transformPage(View view, float fraction);

}
