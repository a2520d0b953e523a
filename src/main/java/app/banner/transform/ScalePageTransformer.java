/*
 * Scales each page around its center according to its distance from the settled position. The
 * builder sets maxScale and derives minScale as totalScale - maxScale.
 */
package app.banner.transform;

import android.support.annotation.FloatRange;
import android.view.View;

public class ScalePageTransformer implements PageTransformer {

    public float minScale = 0.2f;
    public float maxScale = 0.8f;

    public static class Builder{
        public ScalePageTransformer transformer = new ScalePageTransformer();
        public float totalScale = 1;

        public Builder setTotalScale(@FloatRange(from = 0.01) float totalScale){
            this.totalScale = totalScale;
            return this;
        }

        public Builder setMaxScale(@FloatRange(from = 0.01) float scale){
            transformer.maxScale = scale;
            return this;
        }

        public ScalePageTransformer build(){
            // Example: totalScale 1 and maxScale 0.8 give minScale 0.2, which are also the
            // defaults.
            transformer.minScale = totalScale - transformer.maxScale;
            return transformer;
        }

    }

    @Override
    public void transformPage(View view, float fraction) {
        // 居中缩放
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        // 计算缩放大小
        fraction = 1 - Math.abs(fraction);
        // sat ranges from maxScale + minScale (= totalScale) when fraction is 0 down to maxScale
        // when |fraction| is 1. With the defaults, a centered page is drawn at 1.0 and a page one
        // step away at 0.8. An |fraction| above 1 shrinks the page further.
        float sat = maxScale + minScale * fraction;
        // 设置缩放
        view.setScaleX(sat);
        view.setScaleY(sat);
    }
}
