/*
 * Mutable int box whose public value callers read and overwrite.
 */
package app.home.state;

public class IntHolder {
    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
