/*
 * The server's answer to a page of clock-in records: result 1 on success.
 */
package com.elnoren.mobile.wifi.apiresponse;

import com.elnoren.mobile.wifi.bean.PunchRecord;

import java.util.List;

public class DailyDetailsResponse {
    public int result;
    public String msg;
    public Data data;

    public boolean isSuccess() {
        return result == 1 && data != null;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        public List<PunchRecord> punchList;

        public List<PunchRecord> getPunchList() {
            return punchList;
        }
    }
}
