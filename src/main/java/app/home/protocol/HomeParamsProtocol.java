/*
 * Handles the CLIENT_HOMEPAGE_PARAMS web protocol by parsing a JSON message such as {"status":1}
 * and passing to the hosting HomeMicroAppActivity whether it has records.
 */
package app.home.protocol;

import android.app.Activity;

import com.elnoren.mobile.study.home.mainpage.ui.HomeMicroAppActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.common.util.StringUtils;
import app.webapp.protocol.ProtocolBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参数协议
 * {"status":1}
 */
@Protocol(name = "CLIENT_HOMEPAGE_PARAMS")
public class HomeParamsProtocol extends ProtocolBase {

    public HomeParamsProtocol(Activity context, WebClient client) {
        super(context, client);
    }

    @Override
    public void handleStatus(String msg) {
        if (StringUtils.isNotEmpty(msg)) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                // A missing or non-numeric status defaults to 0, so only an explicit 1 passes
                // true; {"status":0} and {} both pass false.
                int status = jsonObject.optInt("status", 0);
                // Skipped when the host is another activity or is finishing.
                if (activity instanceof HomeMicroAppActivity && !activity.isFinishing()) {
                    HomeMicroAppActivity homeActivity = (HomeMicroAppActivity) activity;
                    homeActivity.setHasRecords(status == 1);
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged, and the activity keeps its previous state.
                e.printStackTrace();
            }
        }
    }
}
