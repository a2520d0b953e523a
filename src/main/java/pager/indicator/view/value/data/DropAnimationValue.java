/*
 * One frame of the drop animation: the dot's width, height and radius.
 */
package pager.indicator.view.value.data;

import pager.indicator.view.value.Value;

/**
 * Mutable holder without checks: each field stays 0 until set, and as a Value it reaches
 * UpdateListener.onValueUpdated, whose receiver must cast it back to read these sizes.
 */
public class DropAnimationValue implements Value {
    private int width;
    private int height;
    private int radius;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
