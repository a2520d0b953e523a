/*
 * EventBus event: the common records changed; subscribers reload them when refresh is true.
 */
package app.core.mobile.study.home.event;

public class RecordRefreshEvent {
    public boolean refresh;

    public RecordRefreshEvent(boolean refresh) {
        this.refresh = refresh;
    }
}
