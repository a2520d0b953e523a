/*
 * Posted when a main tab is tapped again: the page of that tab goes back to its top.
 */
package lib.study.mobile.webview.event;

public class BackTopEvent {
    private final int tab;

    public BackTopEvent(int tab) {
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }
}
