/*
 * Stand-in for the date picker library's wheel holder: its listener e_2 hears the year (a), month
 * (b) and day (c) wheels move to an index.
 */
package e.g.x.g;

public class c_2 {
    public interface e_2 {
        void a(int index);

        void b(int index);

        void c(int index);
    }
}
