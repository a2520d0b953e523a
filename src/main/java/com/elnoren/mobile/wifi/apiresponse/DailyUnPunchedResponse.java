/*
 * The server's answer to a page of people who have not clocked in: result 1 on success.
 */
package com.elnoren.mobile.wifi.apiresponse;

import com.elnoren.mobile.wifi.bean.ClockUser;

import java.util.List;

public class DailyUnPunchedResponse {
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
        public int total;
        public List<ClockUser> unpunchList;

        public int getTotal() {
            return total;
        }

        public List<ClockUser> getUnpunchList() {
            return unpunchList;
        }
    }
}
