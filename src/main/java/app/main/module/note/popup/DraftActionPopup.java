/*
 * The bottom popup shown when an editor with content is left: a first action (discard), a second
 * action (save the draft) and cancel.
 */
package app.main.module.note.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class DraftActionPopup extends PopupWindow {

    public interface OnActionListener {
        void onCancel();

        void onFirstAction();

        void onSecondAction();

        void onDismissed();
    }

    private final TextView firstView;
    private final TextView secondView;
    private OnActionListener listener;

    public DraftActionPopup(Context context) {
        // Inflates pw_draft_action without a parent at full width and content height, and makes
        // the popup focusable so it takes key input while shown.
        super(LayoutInflater.from(context).inflate(R.layout.pw_draft_action, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        firstView = view.findViewById(R.id.tv_first);
        secondView = view.findViewById(R.id.tv_second);
        // dismiss runs the dismiss listener at once, so a tap here calls onDismissed before
        // onFirstAction; the second item below keeps the same order.
        firstView.setOnClickListener(v -> {
            dismiss();
            listener.onFirstAction();
        });
        secondView.setOnClickListener(v -> {
            dismiss();
            listener.onSecondAction();
        });
        // Cancel only reports the tap and leaves the popup open; closing it is up to the listener.
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> listener.onCancel());
        // Runs for every dismissal, including the ones the two action items make.
        setOnDismissListener(() -> listener.onDismissed());
    }

    public void setFirstText(String text) {
        firstView.setText(text);
    }

    public void setSecondText(String text) {
        secondView.setText(text);
    }

    public void setFirstTextColor(int color) {
        firstView.setTextColor(color);
    }

    /**
     * Must be set before the popup is shown, because all four handlers call the listener without a
     * null check.
     */
    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }
}
