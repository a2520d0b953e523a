/*
 * One shared instance holds at most one listener. All three listener forms are stored as an
 * OnResourceSelectListener wrapper, so whichever setter ran last wins. select forwards the picks
 * to that listener.
 */
package e.g.u.w1;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

/**
 * Hands the resources picked in a resource picker to the screen that opened it.
 */
public class ResourceSelectManager {

    public interface OnResourceSelectListener {
        void onSelected(List<Resource> resources);
    }

    /** The course chat's form of the listener. */
    public interface OnResourceSelectedListener {
        void onResourceSelected(List<Resource> resources);
    }

    /** The linked-courses screen's form of the listener. */
    public interface Callback {
        void onResourcesSelected(List<Resource> resources);
    }

    private static final ResourceSelectManager INSTANCE = new ResourceSelectManager();
    /**
     * A single slot: any of the three setters replaces whatever was set before, of any form.
     */
    private OnResourceSelectListener listener;

    public static ResourceSelectManager getInstance() {
        return INSTANCE;
    }

    public void setListener(OnResourceSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when no listener is set; the list is passed on as given.
     */
    public void select(List<Resource> resources) {
        if (listener != null) {
            listener.onSelected(resources);
        }
    }

    /**
     * Wraps the course chat's form so select can call it through onSelected.
     */
    public void setListener(final OnResourceSelectedListener listener) {
        setListener(new OnResourceSelectListener() {
            @Override
            public void onSelected(List<Resource> resources) {
                listener.onResourceSelected(resources);
            }
        });
    }

    /**
     * Same wrapping for the linked-courses Callback; it also replaces any earlier listener.
     */
    public void setCallback(final Callback callback) {
        setListener(new OnResourceSelectListener() {
            @Override
            public void onSelected(List<Resource> resources) {
                callback.onResourcesSelected(resources);
            }
        });
    }
}
