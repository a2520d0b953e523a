/*
 * Checks CourseClassWindowSearchActivity: classes arrive through the classInfos extra, and tapping
 * search lists those whose name contains the typed keyword, or a not-found line when none matches.
 * results() collects the text of the result area through StartExample.collectText, which puts a
 * newline after each text, as the expected strings show.
 */
package com.elnoren.mobile.fanya.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.StartExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CourseClassWindowSearchActivityTest {
    private static Clazz clazz(String name) {
        Clazz clazz = new Clazz();
        clazz.name = name;
        return clazz;
    }

    private static String results(CourseClassWindowSearchActivity activity) {
        StringBuilder text = new StringBuilder();
        StartExample.collectText(activity.findViewById(R.id.flSearchResult), text);
        return text.toString();
    }

    @Test
    public void searchListsTheClassesWhoseNameHoldsTheKeyword() {
        ArrayList<Clazz> classes = new ArrayList<>();
        classes.add(clazz("一班"));
        classes.add(clazz("二班"));
        classes.add(clazz("三年级一班"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseClassWindowSearchActivity.class)
                .putParcelableArrayListExtra("classInfos", classes);
        CourseClassWindowSearchActivity activity =
                Robolectric.buildActivity(CourseClassWindowSearchActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.etSearch)).setText("一班");
        activity.findViewById(R.id.btnSearch).performClick();
        // The keyword 一班 is contained in 一班 and in 三年级一班 but not in 二班. Matches keep their input
        // order, and the history view is hidden once results show.
        assertEquals("一班\n三年级一班\n", results(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.tvHistory).getVisibility());

        ((EditText) activity.findViewById(R.id.etSearch)).setText("四班");
        activity.findViewById(R.id.btnSearch).performClick();
        // No class name contains 四班, so the area holds only the not-found message.
        assertEquals("没有找到班级\n", results(activity));
    }
}
