/*
 * Checks the values DropAnimation reports to its listener and when it rebuilds its AnimatorSet,
 * setting progress by hand rather than letting time run.
 */
package com.rd.animation.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.animation.AnimatorSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pager.indicator.view.value.data.DropAnimationValue;

@RunWith(RobolectricTestRunner.class)
public class DropAnimationTest {

    @Test
    public void widthRunsThroughWhileHeightAndRadiusDropAndComeBack() {
        List<String> frames = new ArrayList<>();
        // Each frame is recorded as width "x" height "r" radius, so one string captures all three
        // values.
        DropAnimation animation = new DropAnimation(value -> {
            DropAnimationValue drop = (DropAnimationValue) value;
            frames.add(drop.getWidth() + "x" + drop.getHeight() + "r" + drop.getRadius());
        }).duration(400).buildAnimation(10, 30, 10, 4, 6);

        animation.progress(0.25f);
        assertEquals("12x7r5", frames.get(frames.size() - 1));
        animation.progress(0.75f);
        // At both a quarter and three quarters, height and radius show the same dropped values (7
        // and 5) while width keeps rising. They reach 10 and 6 only at full progress.
        assertEquals("27x7r5", frames.get(frames.size() - 1));
        animation.progress(1f);
        assertEquals("30x10r6", frames.get(frames.size() - 1));
    }

    @Test
    public void rebuildsOnlyWhenAValueChanges() {
        DropAnimation animation = new DropAnimation(value -> { }).buildAnimation(10, 30, 10, 4, 6);
        AnimatorSet first = animation.animator;
        // The same five arguments reuse the existing AnimatorSet. Changing only the last one (6 to
        // 8) builds a new one.
        assertSame(first, animation.buildAnimation(10, 30, 10, 4, 6).animator);
        assertNotSame(first, animation.buildAnimation(10, 30, 10, 4, 8).animator);
    }
}
