/*
 * EventBus event: a record was taken out of the common list on the edit tab.
 */
package app.core.mobile.study.home.record.event;

import com.elnoren.mobile.resource.ui.ResourceLog;

public class RecordChangeEvent {
    public ResourceLog log;

    public RecordChangeEvent(ResourceLog log) {
        this.log = log;
    }
}
