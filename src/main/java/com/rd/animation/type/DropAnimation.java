/*
 * Animates a "drop" shape for a pager indicator by driving its width, height and radius with
 * integer value animators and sending each new frame to an update listener. buildAnimation
 * rebuilds the AnimatorSet only when its five inputs differ from the last build. In the set, the
 * width grows for the full duration while the height moves out and the radius shrinks during the
 * first half. The height and radius then return to their start values in the second half.
 * progress() seeks those child animators by hand so that a scroll position can stand in for
 * elapsed time.
 */
package com.rd.animation.type;

import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.view.animation.AccelerateDecelerateInterpolator;

import pager.indicator.view.animation.BaseAnimation;
import pager.indicator.view.controller.AnimationController;
import pager.indicator.view.value.data.DropAnimationValue;

import java.util.ArrayList;

public class DropAnimation extends BaseAnimation<AnimatorSet> {

    /**
     * The last values passed to buildAnimation. They start at 0, so a first call whose arguments
     * are all zero builds nothing.
     */
    public int fromWidth;
    public int toWidth;
    public int fromHeight;
    public int toHeight;
    public int radius;
    /**
     * One shared value object. Each update overwrites a single field, so the listener always sees
     * the newest width, height and radius together.
     */
    public DropAnimationValue animationValue = new DropAnimationValue();

    public enum AnimationType {
        Width,
        Height,
        Radius
    }

    public DropAnimation(@NonNull AnimationController.UpdateListener listener) {
        super(listener);
    }

    public DropAnimation buildAnimation(int fromWidth, int toWidth, int fromHeight, int toHeight, int radius) {
        // animationDuration is read only while building, so calling duration() alone does not
        // change a set that is already built.
        if (hasChanged(fromWidth, toWidth, fromHeight, toHeight, radius)) {

            animator = createAnimator();
            this.fromWidth = fromWidth;
            this.toWidth = toWidth;
            this.fromHeight = fromHeight;
            this.toHeight = toHeight;
            this.radius = radius;

            // For example, radius 12 gives 8, and radius 10 gives 6.66, which truncates to 6.
            int midRadius = (int) (radius / 1.5);
            long widthDuration = animationDuration;
            // Each half-length animator takes half the time, so the height and radius finish their
            // out-and-back trip when the width finishes.
            long heightDuration = widthDuration / 2;

            ValueAnimator widthAnimation = createValueAnimator(fromWidth, toWidth, widthDuration, AnimationType.Width);
            ValueAnimator heightAnimation1 = createValueAnimator(fromHeight, toHeight, heightDuration, AnimationType.Height);
            ValueAnimator radiusAnimation1 = createValueAnimator(radius, midRadius, heightDuration, AnimationType.Radius);
            ValueAnimator heightAnimation2 = createValueAnimator(toHeight, fromHeight, heightDuration, AnimationType.Height);
            ValueAnimator radiusAnimation2 = createValueAnimator(midRadius, radius, heightDuration, AnimationType.Radius);

            // The height, radius and width animators start together. The two before() animators
            // both start when heightAnimation1 ends, at the halfway point.
            animator.play(heightAnimation1)
                    .with(radiusAnimation1)
                    .with(widthAnimation)
                    .before(heightAnimation2)
                    .before(radiusAnimation2);
        }

        return this;
    }

    @NonNull
    @Override
    public AnimatorSet createAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Each child animator also sets its own AccelerateDecelerateInterpolator in
        // createValueAnimator.
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        return animatorSet;
    }

    @Override
    public DropAnimation duration(long l) {
        super.duration(l);
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public DropAnimation progress(float progress) {
        if (animator != null) {
            // For example, with a duration of 300 and a progress of 0.7, playTime is 210. The
            // first-half animators clamp to 150, the width animator gets 210, and the second-half
            // animators get 210 - 150 = 60.
            long playTime = (long) (progress * animationDuration);
            boolean isNext = false;

            AnimatorSet animatorSet = (AnimatorSet) animator;
            // Children are visited in the order they were added to the set: first-half height,
            // radius, width, then second-half height and radius.
            ArrayList<ValueAnimator> valueAnimators = (ArrayList<ValueAnimator>) (ArrayList) animatorSet.getChildAnimations();

            for (ValueAnimator animator : valueAnimators) {
                long duration = animator.getDuration();
                long playTimeOffset = playTime;

                // once a full-length animator has been passed, the following ones start after it
                if (isNext) {
                    playTimeOffset = playTime - duration;
                }
                // A second-half animator whose start time has not yet been reached is left
                // untouched.
                if (playTimeOffset < 0) {
                    continue;
                }
                if (playTimeOffset >= duration) {
                    playTimeOffset = duration;
                }

                PropertyValuesHolder[] values = animator.getValues();
                if (values != null) {
                    if (values.length > 0) {
                        animator.setCurrentPlayTime(playTimeOffset);
                    }
                }
                if (!isNext && duration >= animationDuration) {
                    isNext = true;
                }
            }
        }
        return this;
    }

    /**
     * Every frame of the returned animator is routed through applyAnimatedValue with the fixed
     * type, which picks the field that it writes.
     */
    private ValueAnimator createValueAnimator(int from, int to, long duration, final AnimationType type) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyAnimatedValue(animation, type);
            }
        });

        return animator;
    }

    private boolean hasChanged(int fromWidth, int toWidth, int fromHeight, int toHeight, int radius) {
        if (this.fromWidth != fromWidth) return true;
        if (this.toWidth != toWidth) return true;
        if (this.fromHeight != fromHeight) return true;
        if (this.toHeight != toHeight) return true;
        if (this.radius != radius) return true;

        return false;
    }

    private void applyAnimatedValue(@NonNull ValueAnimator animator, @NonNull AnimationType type) {
        Object animValue = animator.getAnimatedValue();
        // The value is unboxed from the Integer that ValueAnimator.ofInt produces.
        int value = (int) animValue;
        switch (type) {
            case Width:
                animationValue.setWidth(value);
                break;
            case Height:
                animationValue.setHeight(value);
                break;
            case Radius:
                animationValue.setRadius(value);
                break;
        }

        if (listener != null) {
            listener.onValueUpdated(animationValue);
        }
    }
}
