package e.g.u.q0.t;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;

import java.util.ArrayList;

/**
 * Hands the chapters picked in a chapter picker to the screen that opened it.
 */
public class ChapterManager {

    public interface OnChapterSelectedListener {
        void onSelected(Course course, ArrayList<Knowledge> knowledgeList);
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
}
