/*
 * Lets the user pick a start date and an end date, then opens ShareCommonLogListActivity with both
 * added to whatever extras this screen was launched with. Tapping startLayout or endLayout builds
 * a TimePickerView whose range is bounded by the other chosen date. Its selection callback stores
 * the chosen Date and shows it formatted, and a second callback registered on the picker enables
 * okButton only while both dates are set. startTime and endTime are the state shared between the
 * picker callbacks and the ok handler; until both exist, okButton stays unclickable on its
 * disabled background.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.pickerview.TimePickerView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import core.common.library.activity.BaseActivity;
import e.g.x.d.b_2;
import e.g.x.g.a_2;
import e.g.x.g.c_2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@NBSInstrumented
public class CommLogCalanderSelectActivity extends BaseActivity implements View.OnClickListener {

    public RelativeLayout startLayout, endLayout;
    public ImageView backButton;
    public TextView startTimeView, endTimeView, okButton, titleView;
    /**
     * Both start null and are set only by the picker's selection callback; once set they stay set
     * for the life of the screen, so the ok check only has to test them against null.
     */
    public Date startTime, endTime;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CommLogCalanderSelectActivity.class.getName());
 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commonlog_calander_select);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        startTimeView = findViewById(R.id.tv_startTime);
        endTimeView = findViewById(R.id.tv_endTime);
        okButton = findViewById(R.id.tv_ok);
        startLayout = findViewById(R.id.rl_start);
        endLayout = findViewById(R.id.rl_end);
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        startLayout.setOnClickListener(this);
        endLayout.setOnClickListener(this);
        // setOnClickListener above makes a view clickable, so this call has to come after it for
        // okButton to start disabled.
        okButton.setClickable(false);
        okButton.setBackgroundResource(R.drawable.bg_circular_bead_ffcdcdcd);
    }

    /**
     * isStart decides which field the selection fills and which bound is taken from the other
     * date.
     */
    private void showDatePicker(final boolean isStart) {
        //选择时间
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // Both calendars start at the current moment and startDate is then moved back to a fixed
        // earliest day, so by default the window runs from that day up to now.
        startDate.set(2015, 0, 1);
        // Picking the start caps the window at the chosen end date, and picking the end raises its
        // floor to the chosen start date, so the window handed to the builder keeps the two picks
        // in order.
        if (isStart) {
            if (endTime != null)
                endDate.setTime(endTime);
        } else {
            if (startTime != null)
                startDate.setTime(startTime);
        }

        final a_2 pvTime = new TimePickerView.a_2(this, new TimePickerView.b_2() {
            @Override
            public void a(Date date, View v) {//选中事件回调
                // A new formatter is made for each selection, using the default locale; the
                // pattern gives a four-digit year and a two-digit month and day, with 年, 月 and 日
                // after each.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                if (isStart) {
                    startTime = date;
                    startTimeView.setText(simpleDateFormat.format(date));
                    startTimeView.setTextColor(0xff0099ff);
                } else {
                    endTime = date;
                    endTimeView.setText(simpleDateFormat.format(date));
                    endTimeView.setTextColor(0xff0099ff);
                }
            }
        })
                .a(true)
                .a(startDate, endDate)//起始终止年月日设定
                .a(endDate)//默认选中时间
                .b(false)
                .a(false)
                .c(false)
                .a(Gravity.CENTER)
                .c(getResources().getString(R.string.choose_year))
                .k(getResources().getColor(R.color.color_333333))
                .a(TimePickerView.Type.YEAR_MONTH_DAY)
                .c(getResources().getColor(R.color.elnoren_blue))
                .g(getResources().getColor(R.color.elnoren_blue))
                .a(new c_2.e_2() {
                    @Override
                    public void a(int index) {

                    }

                    @Override
                    public void b(int index) {

                    }

                    @Override
                    public void c(int index) {

                    }
                })
                .a();
        pvTime.a(new b_2() {
            @Override
            public void a(Object options1) {
                // Re-evaluated on every call, so okButton is clickable only while both dates are
                // non-null; this is the only place in the class that makes it clickable.
                if (!(startTime == null || endTime == null)) {
                    okButton.setClickable(true);
                    okButton.setBackgroundResource(R.drawable.bg_circular_bead_ff0099ff);
                } else {
                    okButton.setClickable(false);
                    okButton.setBackgroundResource(R.drawable.bg_circular_bead_ffcdcdcd);
                }
            }
        });
        pvTime.l();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == backButton) {
            finish();
        } else if (v == startLayout) {
            showDatePicker(true);
        } else if (v == endLayout) {
            showDatePicker(false);
        } else if (v == okButton) {
            // Reuses the incoming extras so anything the caller passed travels on to the list
            // screen, adds the two Date values as Serializable entries, and falls back to a fresh
            // Bundle when there were no extras.
            Bundle bundle = this.getIntent().getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putSerializable("startTime", startTime);
            bundle.putSerializable("endTime", endTime);
            Intent intent = new Intent(this, ShareCommonLogListActivity.class);
            intent.putExtras(bundle);
            // This screen is not finished here, so going back from the list returns to the dates
            // already chosen.
            startActivity(intent);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CommLogCalanderSelectActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CommLogCalanderSelectActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CommLogCalanderSelectActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CommLogCalanderSelectActivity.class.getName());
        super.onStop();
    }

}
