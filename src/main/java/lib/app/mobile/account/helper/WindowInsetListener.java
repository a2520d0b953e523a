/*
 * The accounts that signed in on this device, newest first, kept in SharedPreferences; the login
 * page fills its account field from the first one.
 */
package lib.app.mobile.account.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.study.account.AccountRecord;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Each record is stored only as its account string, in a JSON array under "accounts".
 */
public class WindowInsetListener {
    private static final String PREFS_NAME = "account_records";
    private static final String KEY_ACCOUNTS = "accounts";

    public static void saveAccountRecord(Context context, AccountRecord record) {
        // The new account goes first and any earlier copy is skipped: saving "a" over ["b", "a"]
        // stores ["a", "b"].
        JSONArray accounts = new JSONArray().put(record.getAccount());
        for (AccountRecord saved : getAccountRecords(context)) {
            if (!saved.getAccount().equals(record.getAccount())) {
                accounts.put(saved.getAccount());
            }
        }
        // apply writes in the background; the in-memory prefs already show the new list.
        prefs(context).edit().putString(KEY_ACCOUNTS, accounts.toString()).apply();
    }

    public static List<AccountRecord> getAccountRecords(Context context) {
        List<AccountRecord> records = new ArrayList<>();
        try {
            // Nothing saved reads as "[]", an empty list; a JSONException stops reading and
            // returns the records gathered so far.
            JSONArray accounts = new JSONArray(prefs(context).getString(KEY_ACCOUNTS, "[]"));
            for (int i = 0; i < accounts.length(); i++) {
                AccountRecord record = new AccountRecord();
                // Each rebuilt record carries only its account.
                record.setAccount(accounts.getString(i));
                records.add(record);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
