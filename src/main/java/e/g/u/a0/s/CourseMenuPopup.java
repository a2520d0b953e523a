/*
 * The course menu of a course chat: one entry per course page.
 */
package e.g.u.a0.s;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class CourseMenuPopup {
    /**
     * One callback per course page in the menu.
     */
    public interface OnMenuClickListener {
        void onCourseHomeClick();

        void onQuestionClick();

        void onHomeworkClick();

        void onMaterialClick();

        void onSettingClick();

        void onNoticeClick();

        void onTopicClick();

        void onExamClick();

        void onMemberClick();

        void onMoreClick();
    }

    private OnMenuClickListener listener;

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    public PopupWindow createPopup(Activity activity, int style) {
        // Builds the popup from popup_task_panel, sized to its content. focusable true means the
        // popup takes focus, so outside touches and the back key close it.
        return new PopupWindow(activity.getLayoutInflater().inflate(com.elnoren.mobile.R.layout.popup_task_panel, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }
}
