/*
 * Shows one quiz question over the video and hands the learner's choices back through a single
 * listener. setTestData fills in the question, rebuilds one CheckBox per option lettered from A,
 * and resets the buttons so only submit shows. A submit tap collects the ticked letters, swaps
 * submit for continue and calls onSubmit; continue and back just forward to the listener. The
 * listener must be set before any button is tapped, since every click calls it directly.
 */
package com.elnoren.mobile.player.course.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.player.course.model.TestItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A quiz question over the video: its options to tick, "submit" (hands on the ticked options, by
 * letter), then "continue"; "back" leaves the player.
 */
public class VideoTestView extends LinearLayout {

    /**
     * Receives the view's three button actions; the view holds one listener at a time, replaced by
     * each setCallBackListener call.
     */
    public interface CallBackListener {
        void onSubmit(TestItem testItem, List<String> selectedList);

        void onContinue();

        void onBack();
    }

    private final TextView questionView;
    private final LinearLayout optionsView;
    /**
     * Left public, so code outside this view can also change their visibility; setTestData and a
     * submit tap switch between them.
     */
    public final Button submitButton;
    public final Button continueButton;
    private CallBackListener listener;
    /**
     * The question last given to setTestData, handed back unchanged by onSubmit; it is null until
     * setTestData runs.
     */
    private TestItem testItem;

    public VideoTestView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        questionView = new TextView(context);
        questionView.setTextColor(Color.BLACK);
        optionsView = new LinearLayout(context);
        optionsView.setOrientation(VERTICAL);
        submitButton = new Button(context);
        submitButton.setText("提交");
        continueButton = new Button(context);
        continueButton.setText("继续学习");
        Button backButton = new Button(context);
        backButton.setText("返回");
        addView(questionView);
        addView(optionsView);
        addView(submitButton);
        addView(continueButton);
        addView(backButton);
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> selected = new ArrayList<>();
                // The only children of optionsView are the CheckBoxes added by setTestData, in
                // option order, so child index i maps to letter 'A' + i; ticking the first and
                // third of four options gives [A, C].
                for (int i = 0; i < optionsView.getChildCount(); i++) {
                    if (((CheckBox) optionsView.getChildAt(i)).isChecked()) {
                        selected.add(String.valueOf((char) ('A' + i)));
                    }
                }
                // Submit is hidden before the listener runs, so a question is submitted once per
                // setTestData, and continue takes its place.
                submitButton.setVisibility(GONE);
                continueButton.setVisibility(VISIBLE);
                listener.onSubmit(testItem, selected);
            }
        });
        continueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onContinue();
            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBack();
            }
        });
    }

    public void setCallBackListener(CallBackListener listener) {
        this.listener = listener;
    }

    public void setTestData(TestItem item) {
        testItem = item;
        questionView.setText(item.getDescription());
        // Old options are removed so the lettering restarts at A for each new question.
        optionsView.removeAllViews();
        for (int i = 0; i < item.getOptions().size(); i++) {
            CheckBox option = new CheckBox(getContext());
            // Adding the char to a String yields the letter and then the text, so option index 1
            // with text "Yes" shows as "B. Yes".
            option.setText((char) ('A' + i) + ". " + item.getOptions().get(i));
            optionsView.addView(option);
        }
        // Every new question starts unanswered, with submit shown and continue hidden.
        submitButton.setVisibility(VISIBLE);
        continueButton.setVisibility(GONE);
    }
}
