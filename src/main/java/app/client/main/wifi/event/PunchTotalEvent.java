/*
 * Posted when the number of people in an attendance list is known; onDuty tells the on-duty list
 * (duty 1) from the off-duty one.
 */
package app.client.main.wifi.event;

public class PunchTotalEvent {
    public final int total;
    public final boolean onDuty;

    public PunchTotalEvent(int total, boolean onDuty) {
        this.total = total;
        this.onDuty = onDuty;
    }
}
