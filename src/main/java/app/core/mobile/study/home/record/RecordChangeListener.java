/*
 * Callback RecordAddFragment fires after toggling a record's top sign, passing that record.
 */
package app.core.mobile.study.home.record;

import com.elnoren.mobile.resource.ui.ResourceLog;

public interface RecordChangeListener {
    void onRecordAdded(ResourceLog log);

    void onRecordRemoved(ResourceLog log);
}
