package base.app.core.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * An activity that takes messages from the screens above it (a web page's data, for example):
 * sendMessage hands the message to onReceiveMessage.
 */
public class MessageActivity extends AppCompatActivity {

    public void sendMessage(int what, Bundle bundle) {
        onReceiveMessage(what, bundle);
    }

    /** Returns whether the message was handled. */
    public boolean onReceiveMessage(int what, Bundle bundle) {
        return false;
    }
}
