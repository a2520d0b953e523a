/*
 * The orientation that the classroom screen cast asks for (0 none, 1 landscape, 2 rotated).
 */
package e.g.f0.e.i;

public class ScreenOrientationController {
    private static final ScreenOrientationController INSTANCE = new ScreenOrientationController();

    private int orientation;

    public static ScreenOrientationController getInstance() {
        return INSTANCE;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
