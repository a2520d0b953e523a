/*
 * The values of one frame of a page-indicator animation, as the animation hands them on.
 */
package pager.indicator.view.value;

public interface Value {
}
