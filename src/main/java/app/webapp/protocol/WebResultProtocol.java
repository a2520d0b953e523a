package app.webapp.protocol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.fanzhou.ui.WebClient;

import base.app.core.ui.MessageActivity;
import framework.app.AppContext;

/**
 * A page opened for a result hands it back: the viewer closes with the message as extra "value",
 * and the screen under it, when it takes messages, gets the message under "value" too.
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
        Activity previous = AppContext.getInstance().getPreviousActivity(activity);
        if (previous instanceof MessageActivity) {
            Bundle bundle = new Bundle();
            bundle.putString("value", msg);
            ((MessageActivity) previous).sendMessage(0, bundle);
        }
        activity.finish();
    }
}
