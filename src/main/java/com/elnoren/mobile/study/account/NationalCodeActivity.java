/*
 * Lists the country calling codes; the one tapped goes back to the caller as the Parcelable extra
 * "nationalCode".
 */
package com.elnoren.mobile.study.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;

public class NationalCodeActivity extends Activity {

    /**
     * The pick comes back through the caller's onActivityResult under the given requestCode.
     */
    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, NationalCodeActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each entry is shown as it is; only the part after its last '+' is returned.
        final String[] codes = getResources().getStringArray(R.array.national_codes);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, codes));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // For example, "Name +44" gives "44". An entry without '+' gives -1 + 1 = 0, so the
            // whole entry is returned.
            String code = codes[position].substring(codes[position].lastIndexOf('+') + 1);
            // On a tap, the result is RESULT_OK with the Parcelable "nationalCode". Leaving any
            // other way returns no data.
            setResult(RESULT_OK, new Intent().putExtra("nationalCode", new NationalCode(code)));
            finish();
        });
        setContentView(list);
    }
}
