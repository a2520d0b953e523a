/*
 * Base activity that puts a SwipeBackLayout around its screen so that a swipe can close it, with
 * setSlideMode choosing whether swiping works and from which area. onCreate inflates and attaches
 * the layout; a finished swipe calls onSwipeBackFinish, which runs the prepareFinish hook and then
 * finishes the activity.
 */
package group.reply.ui;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.elnoren.mobile.R;
import com.fanzhou.widget.SwipeBackLayout;

import core.common.library.activity.BaseActivity;

/**
 * 具备左滑返回功能
 */
public class SwipeBackBaseActivity extends BaseActivity implements SwipeBackLayout.OnSwipeBackListener {

    //滑动模式
    public static final int SLIDE_FORBIDDEN = 0;//禁止滑动.
    public static final int SLIDE_EDGE_OFF = 1;//所有区域滑动.
    public static final int SLIDE_EDGE_ON = 2;//边缘滑动.

    public SwipeBackLayout swipeBackLayout;


    /**
     * Does nothing before onCreate has attached the layout; values other than the three constants
     * are ignored.
     */
    public void setSlideMode(int slideMode) {
        if (swipeBackLayout == null) {
            return;
        }
        if (slideMode == SLIDE_FORBIDDEN) {//禁用滑动
            swipeBackLayout.setForbidSlide(true);
        } else if (slideMode == SLIDE_EDGE_OFF) {//所有区域可以滑动
            swipeBackLayout.setScreenEdge(false);
            swipeBackLayout.setForbidSlide(false);
        } else if (slideMode == SLIDE_EDGE_ON) {
            swipeBackLayout.setForbidSlide(false);
            swipeBackLayout.setScreenEdge(true);
        }
    }


    @Override
    public void onSwipeBackFinish() {
        prepareFinish();
        // Skips finish() if the activity is already closing.
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Empty hook that subclasses can override to run work before a swipe closes the activity.
     */
    public void prepareFinish() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.base_swipe_back_layout, null);
        swipeBackLayout.attachToActivity(this);
        swipeBackLayout.setOnSwipeBackListener(this);
    }

}
