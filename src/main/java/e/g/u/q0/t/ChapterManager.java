package e.g.u.q0.t;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;

import java.util.ArrayList;

/**
 * Hands the chapters picked in a chapter picker to the screen that opened it.
 */
public class ChapterManager {

    /** Callers implement one of the two names: the picks arrive at it. */
    public interface OnChapterSelectedListener {
        default void onSelected(Course course, ArrayList<Knowledge> knowledgeList) {
            onChapterSelected(course, knowledgeList);
        }

        default void onChapterSelected(Course course, ArrayList<Knowledge> knowledgeList) {
        }
    }

    /** The linked-courses screen's form of the listener. */
    public interface Listener {
        void onChaptersSelected(Course course, ArrayList<Knowledge> knowledges);
    }

    private static final ChapterManager INSTANCE = new ChapterManager();
    private OnChapterSelectedListener listener;

    public static ChapterManager getInstance() {
        return INSTANCE;
    }

    public void setListener(OnChapterSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedChapters(Course course, ArrayList<Knowledge> knowledgeList) {
        if (listener != null) {
            listener.onSelected(course, knowledgeList);
        }
    }

    public void setListener(final Listener listener) {
        setListener(new OnChapterSelectedListener() {
            @Override
            public void onSelected(Course course, ArrayList<Knowledge> knowledges) {
                listener.onChaptersSelected(course, knowledges);
            }
        });
    }

    /** Called when the picker closes, after it handed on its picks. */
    public void clear() {
        listener = null;
    }
}
