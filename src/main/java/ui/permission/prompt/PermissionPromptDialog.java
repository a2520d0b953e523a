/*
 * Shows a dialog that lists permissions, one text row each with a bold title followed by its
 * description, and a single confirm button. The constructors inflate the layout, round the
 * container's background, wire the button and the dismiss listener, and make the dialog
 * non-cancelable. showPermissions then fills the content area and shows the dialog. The callback
 * field is shared by the click and dismiss handlers: confirm notifies it, and dismissal notifies
 * it once and then clears it.
 */
package ui.permission.prompt;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.permissions.CPermissions;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.common.util.DisplayUtils;

import java.util.List;

/**
 * 权限提示弹窗
 */
@NBSInstrumented
public class PermissionPromptDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    public Context context;
    /**
     * Set in initView. addPermissionItems appends rows to it.
     */
    public LinearLayout contentLayout;

    /**
     * May be null. Both onClick and onDismiss check it before use.
     */
    public PromptCallback callback;

    public PermissionPromptDialog(@NonNull Context context) {
        super(context, R.style.cx_cpermission_prompt);
        this.context = context;
        initView();
    }

    /**
     * initView runs after the super call and sets the dialog non-cancelable, so it ends
     * uncancelable whatever value is passed for cancelable.
     */
    public PermissionPromptDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initView();
    }

    private GradientDrawable createBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
        // The 13dp radius is converted to pixels for the current screen density.
        gradientDrawable.setCornerRadius(DisplayUtils.dpToPx(context, 13f));
        return gradientDrawable;
    }

    private void initView() {
        // This must run before the findViewById calls below, which look up views in this layout.
        super.setContentView(R.layout.dialog_global_cpermissions_prompt);
        LinearLayout root = findViewById(R.id.ll_container);
        root.setBackground(createBackground());
        findViewById(R.id.bt_ok).setOnClickListener(this);
        contentLayout = findViewById(R.id.ll_content);
        // Back presses and outside touches won't close the dialog, and confirming doesn't dismiss
        // it here, so the callback or caller must dismiss it.
        setCancelable(false);
        setOnDismissListener(this);
    }

    private SpannableStringBuilder buildPermissionText(CPermissions.Permission permission) {
        String title = context.getString(permission.resId);
        String desc = context.getString(permission.descResId);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder()
                .append(title)
                .append(desc);
        // Only the title is bold. If the title is 4 characters long, indices 0 to 3 get the span
        // and the description that follows stays normal.
        stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return stringBuilder;
    }

    private void addPermissionItems(List<CPermissions.Permission> permissions) {
        for (int i = 0; i < permissions.size(); i++) {
            CPermissions.Permission permission = permissions.get(i);
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setLineSpacing(DisplayUtils.dpToPx(context, 2f), 1f);
            textView.setText(buildPermissionText(permission));
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            // The first row gets no top margin, so the 12dp gap appears only between rows.
            params.topMargin = i == 0 ? 0 : DisplayUtils.dpToPx(context, 12f);
            contentLayout.addView(textView, params);
        }
    }

    @Override
    public void onClick(View v) {
        // These instrumentation enter and exit calls bracket the handler.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.bt_ok) {
            if (callback != null) {
                callback.onConfirm();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (callback != null) {
            callback.onDismiss();
        }
        // Clearing the callback stops a later click or dismiss from reaching a stale callback.
        callback = null;
    }

    public void showPermissions(List<CPermissions.Permission> list) {
        // Rows are appended without clearing earlier ones. An empty list adds nothing but still
        // shows the dialog.
        addPermissionItems(list);
        show();
    }

    public void setCallback(PromptCallback callback) {
        this.callback = callback;
    }

    public interface PromptCallback {
        /**
         * 点击确定
         */
        void onConfirm();

        /**
         * 弹窗消失
         */
        void onDismiss();
    }
}
