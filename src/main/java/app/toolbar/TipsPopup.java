/*
 * Shows a tip popup above an anchor view, with its arrow image shifted sideways to point at the
 * anchor's center. setup must run first, because it creates the window and looks up the arrow that
 * the show methods use.
 */
package app.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.common.util.DisplayUtils;

import java.util.List;

public class TipsPopup {
    public PopupWindow    popupWindow;
    public ImageView      arrow;

    /**
     * Builds a focusable window showing the tips, one a line, whose transparent background and
     * outside-touchable flag let a tap outside dismiss it, and returns this for chaining.
     */
    public TipsPopup setup(Context context, List<String> items) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_tips_login, null);
        arrow = (ImageView) popupView.findViewById(R.id.ivArrow);
        ((TextView) popupView.findViewById(R.id.tvTips)).setText(TextUtils.join("\n", items));
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        return this;
    }

    /**
     * Plain drop-down under the anchor; the arrow keeps whatever margin it last had.
     */
    public void showBelow(View view) {
        popupWindow.showAsDropDown(view);
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * The arrow margin is set before measuring, so the measured popup size already includes it.
     */
    public void showWithArrow(View view) {
        final View contentView = popupWindow.getContentView();
        int[] p = new int[2];
        LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.getLocationOnScreen(p);
        // Point the arrow at the horizontal center of the anchor view
        int x = p[0] + view.getMeasuredWidth() / 2 - DisplayUtils.dp2px(view.getContext(), 4.0f);


        // Calculate the true width and height
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        ivLp.leftMargin = x;
        arrow.setLayoutParams(ivLp);
        contentView.measure(width, height);
        width = contentView.getMeasuredWidth();
        height = contentView.getMeasuredHeight();
        // Set the horizontal and vertical offset
        final int dX = (view.getWidth() - width) / 2;
        final int dY = -(view.getHeight() + height);
        popupWindow.showAsDropDown(view, dX, dY);
    }

}
