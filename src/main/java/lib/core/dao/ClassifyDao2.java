/*
 * The classify names that shelf books are filed under.
 */
package lib.core.dao;

public interface ClassifyDao2 {
    /** Renames a classify; false when the new name is empty or already taken. */
    boolean rename(String from, String to);
}
