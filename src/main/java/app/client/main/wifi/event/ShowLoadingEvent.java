/*
 * Posted when an attendance list has finished a load, for the host's loading state.
 */
package app.client.main.wifi.event;

public class ShowLoadingEvent {
    public final boolean finished;

    public ShowLoadingEvent(boolean finished) {
        this.finished = finished;
    }
}
