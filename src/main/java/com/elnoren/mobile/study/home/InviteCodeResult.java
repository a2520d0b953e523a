/*
 * Reply to switching or verifying an invite code: result 2 means switched, with the unit's new
 * home config in data.homeConfig; otherwise msg tells why not.
 */
package com.elnoren.mobile.study.home;

public class InviteCodeResult {
    private int result;
    private String msg;
    private HomeConfigData data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public HomeConfigData getData() {
        return data;
    }

    public static class HomeConfigData {
        private InviteCode homeConfig;

        public InviteCode getHomeConfig() {
            return homeConfig;
        }
    }
}
