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

    private static final ResourceSelectManager INSTANCE = new ResourceSelectManager();
    private OnResourceSelectListener listener;

    public static ResourceSelectManager getInstance() {
        return INSTANCE;
    }

    public void setListener(OnResourceSelectListener listener) {
        this.listener = listener;
    }

    public void select(List<Resource> resources) {
        if (listener != null) {
            listener.onSelected(resources);
        }
    }
}
