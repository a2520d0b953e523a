/*
 * Reads two Date extras, formats both with one pattern and shows them as "start - end" in a single
 * TextView.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The shared common logs of a date range: "startTime" to "endTime" (Dates) head the list. */
public class ShareCommonLogListActivity extends AppCompatActivity {

    public TextView rangeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the default locale; MM and dd are zero-padded to two digits.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        Date start = (Date) getIntent().getSerializableExtra("startTime");
        Date end = (Date) getIntent().getSerializableExtra("endTime");
        rangeView = new TextView(this);
        // Both extras are required, because format(null) throws.
        rangeView.setText(format.format(start) + " - " + format.format(end));
        setContentView(rangeView);
    }
}
