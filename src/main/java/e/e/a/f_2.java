/*
 * The image loader under its short name: a(resId).a(view) shows a drawable, b().load(url).b(target)
 * loads a bitmap into a target. It hands on to imaging.loader.ImageLoader.
 */
package e.e.a;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import e.e.a.u.j.c_2;
import imaging.loader.ImageLoader;
import imaging.loader.request.target.BitmapTarget;

public class f_2 {
    private Integer resId;
    private String url;

    public static f_2 a(Fragment fragment) {
        return new f_2();
    }

    public f_2 a(Integer resId) {
        this.resId = resId;
        return this;
    }

    public void a(ImageView view) {
        view.setImageResource(resId);
    }

    public f_2 b() {
        return this;
    }

    public f_2 load(String url) {
        this.url = url;
        return this;
    }

    public void b(final c_2 target) {
        ImageLoader.load(url, new BitmapTarget(target.view) {
            @Override
            public void setResource(Bitmap resource) {
                target.a(resource);
            }
        });
    }
}
