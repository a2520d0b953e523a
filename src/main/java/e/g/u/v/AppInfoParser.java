/*
 * Fills an AppInfo from the app centre's JSON.
 */
package e.g.u.v;

import com.elnoren.mobile.app.AppInfo;

import org.json.JSONObject;

/**
 * The JSON keys differ from the setter names, for example cataid, appid, appname and appurl.
 */
public class AppInfoParser {
    public static void parse(JSONObject json, AppInfo appInfo) {
        // optString returns "" and optInt returns 0 for a missing key, so absent fields become
        // empty or zero instead of throwing.
        appInfo.setAid(json.optString("aid"));
        appInfo.setCataId(json.optString("cataid"));
        appInfo.setAppId(json.optString("appid"));
        appInfo.setName(json.optString("appname"));
        appInfo.setUrl(json.optString("appurl"));
        appInfo.setAvailable(json.optInt("available"));
        appInfo.setNeedLogin(json.optInt("needLogin"));
        appInfo.setLoginId(json.optInt("loginId"));
        appInfo.setDescription(json.optString("description"));
        // The whole object is also kept as text, so unmapped fields stay reachable.
        appInfo.setJsonStr(json.toString());
    }
}
