/*
 * Mutable boolean box; RecordLogs.isExpanded reads its value from log params.
 */
package app.home.state;

public class BoolHolder {
    public boolean value;

    public BoolHolder(boolean value) {
        this.value = value;
    }
}
