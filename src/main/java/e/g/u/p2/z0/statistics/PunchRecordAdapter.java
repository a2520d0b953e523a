/*
 * Rows of the clock-in records: name and time.
 */
package e.g.u.p2.z0.statistics;

import com.elnoren.mobile.wifi.bean.PunchRecord;

import java.util.List;

/**
 * Shows each record's name on the name line and its punchTime text, as it is, on the info line.
 */
public class PunchRecordAdapter extends PunchRowAdapter<PunchRecord> {
    public PunchRecordAdapter(List<PunchRecord> records) {
        super(records);
    }

    @Override
    String nameOf(PunchRecord record) {
        return record.name;
    }

    @Override
    String infoOf(PunchRecord record) {
        return record.punchTime;
    }
}
