/*
 * Runs the page indicator's animations; what they compute reaches its UpdateListener.
 */
package pager.indicator.view.controller;

import pager.indicator.view.value.Value;

public class AnimationController {

    public interface UpdateListener {
        void onValueUpdated(Value value);
    }
}
