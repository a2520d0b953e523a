/*
 * Base of the page indicator's animations: the animator that an animation builds (none until
 * then), the duration that it gives its parts, and the listener that receives its values;
 * progress sets the animation to a point between 0 and 1.
 */
package pager.indicator.view.animation;

import android.animation.Animator;

import pager.indicator.view.controller.AnimationController;

public abstract class BaseAnimation<T extends Animator> {
    public static final int DEFAULT_ANIMATION_TIME = 350;

    public long animationDuration = DEFAULT_ANIMATION_TIME;
    public AnimationController.UpdateListener listener;
    public T animator;

    public BaseAnimation(AnimationController.UpdateListener listener) {
        this.listener = listener;
    }

    public abstract T createAnimator();

    public abstract BaseAnimation progress(float progress);

    public BaseAnimation duration(long duration) {
        animationDuration = duration;
        return this;
    }
}
