/*
 * Told when an editor step, such as baking the stickers into the image or saving it, is done.
 */
package app.editimage.panel;

public interface EditCallback {
    void onComplete();
}
