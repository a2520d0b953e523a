/*
 * Stand-in for the date picker library's dismiss listener (not served; the code calls it under
 * these renamed names): told when a picker closes.
 */
package e.g.x.d;

public interface b_2 {
    void a(Object picker);
}
