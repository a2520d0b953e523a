/*
 * Builds a popup toolbar with one row per given string and places it relative to an anchor view.
 * setItems must run first, because it creates the PopupWindow in the shared popupWindow field that
 * both show methods read. Each show method first measures the content with unspecified specs to
 * get its natural size. showAbove always puts it over the anchor, while showAdaptive picks above,
 * below or vertically centered from the anchor's screen position, status bar height and screen
 * height.
 */
package app.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.common.util.ActivityUtils;
import app.common.util.DisplayUtils;

import java.util.List;

public class ToolbarPopup {
    /**
     * Stays null until setItems runs; showAbove, showAdaptive and the item click handler all
     * dereference it.
     */
    public PopupWindow    popupWindow;

    /**
     * showAsDropDown places the popup under the anchor, so the negative dY of anchor height plus
     * popup height lifts it to touch the anchor's top, and dX centers it. Example: an anchor of
     * 100x40 and a popup of 200x80 give dX (100-200)/2 = -50 and dY -(40+80) = -120.
     */
    public void showAbove(View view) {
        final View contentView = popupWindow.getContentView();

        // Calculate the true width and height
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(width, height);
        width = contentView.getMeasuredWidth();
        height = contentView.getMeasuredHeight();
        // Set the horizontal and vertical offset
        final int dX = (view.getWidth() - width) / 2;
        final int dY = -(view.getHeight() + height);
        popupWindow.showAsDropDown(view, dX, dY);
    }

    /**
     * Returns the view's top edge in screen coordinates, which showAdaptive compares against the
     * popup height and the screen height.
     */
    private int getLocationY(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return location[1];
    }

    public interface ItemListener {
        /**
         * Indicate a toolbar item is clicked
         *
         * @param popupWindow
         * @param item
         */
        void onItemClick(PopupWindow popupWindow, String item);
    }

    public static PopupWindow getPopupWindow(ToolbarPopup help) {
        return help.popupWindow;
    }

    /**
     * Replaces any previous window with a new focusable one, whose transparent background and
     * outside-touchable flag let a tap outside dismiss it. Returns this so that a show call can be
     * chained.
     */
    public ToolbarPopup setItems(Context context, List<String> items, ItemListener listener) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_1_group, null);
        View btn = popupView.findViewById(R.id.btn);
        btn.setVisibility(View.GONE);
        LinearLayout llItems = (LinearLayout) popupView.findViewById(R.id.llItems);
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i_ = 0; i_ < items.size(); i_++) {
            View itemView = inflater.inflate(R.layout.pw_toolbar_item, null);
            // The first row hides its divider, so dividers appear only between rows.
            if(i_ == 0){
                itemView.findViewById(R.id.show_divler).setVisibility(View.GONE);
            }
            TextView tv = (TextView) itemView.findViewById(R.id.btn1);
            final String item = items.get(i_);
            tv.setText(item);
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        // The window is passed so the listener can dismiss it; with a null
                        // listener a click does nothing.
                        listener.onItemClick(getPopupWindow(ToolbarPopup.this), item);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            llItems.addView(itemView);
        }
        return this;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void showAdaptive(Context context, View target) {
        // With no context nothing is shown, since the screen size lookups need it.
        if (context == null) {
            return;
        }
        View contentView = popupWindow.getContentView();

        // Calculate the true width and height
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        RelativeLayout rlContent = (RelativeLayout)contentView.findViewById(com.fanzhou.R.id.rlContent);
        contentView.measure(width, height);
        width = contentView.getMeasuredWidth();
        height = contentView.getMeasuredHeight();
        Rect r = new Rect();
        // For a target that is not visible the rect stays zero, so r.top is 0 and dY is just
        // -height.
        if (target.getVisibility() == View.VISIBLE) {
            target.getGlobalVisibleRect(r);
        }
        // Set the horizontal and vertical offset
        final int dX = (DisplayUtils.getScreenWidth(context) - width) / 2;
        final int dY = -height + r.top;
        // dX centers the popup on the screen width and goes negative when the popup is wider than
        // the screen; finalDx clamps that to 0 for the two fallback placements.
        int finalDx = dX < 0 ? 0 : dX;
        int locationY = this.getLocationY(target);
        int statusBarHeight = ActivityUtils.getStatusBarHeight(target.getContext());
        int height_ = DisplayUtils.getScreenHeight(target.getContext());
        int targetHeight  = target.getMeasuredHeight();
        // Fall back to 60 when the status bar height is unknown
        statusBarHeight = statusBarHeight ==  -1 ? 60 : statusBarHeight;
        // Not enough room above the target: show below it if it fits there, otherwise center vertically
        if (locationY - height < statusBarHeight) {
            // Example: with the target top at 100, popup height 150 and status bar 60, 100-150 =
            // -50 < 60, so there is no room above; with screen height 1920 and target height 40,
            // 1920-100-40 = 1780 > 150, so it drops below.
            if ((height_ - locationY - targetHeight) > height) {
                if(rlContent != null) {
                    // rlContent may be absent from the content layout, hence the null check before
                    // the background is swapped.
                    rlContent.setBackgroundResource(R.drawable.bg_view_selection_toolbar2_top);
                }
                int[] targetLocation = new int[2];
                target.getLocationOnScreen(targetLocation);
                popupWindow.showAsDropDown(target, finalDx - targetLocation[0],  0);
            }else{
                popupWindow.showAtLocation(target, Gravity.CENTER_VERTICAL, finalDx, 0);
            }
        } else {
            // With room above, dY is the target's visible top minus the popup height, so the
            // popup's bottom meets the target's top.
            popupWindow.showAtLocation(target, Gravity.TOP, 0, dY);
        }
    }



}
