package app.webapp.protocol;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.fanzhou.ui.WebClient;

/**
 * A page opened for a result hands it back: the viewer closes with the message as extra "value".
 */
@Protocol(name = "CLIENT_WEB_EXTRAINFO")
public class WebResultProtocol extends ProtocolBase {

    public WebResultProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleStatus(String msg) {
        if (!(activity instanceof WebAppViewerActivity)) {
            return;
        }
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("value", msg));
        activity.finish();
    }
}
