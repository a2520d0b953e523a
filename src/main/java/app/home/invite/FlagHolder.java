/*
 * Mutable boolean box whose public value callers read and overwrite.
 */
package app.home.invite;

public class FlagHolder {
    public boolean value;

    public FlagHolder(boolean value) {
        this.value = value;
    }
}
