/*
 * The Intent that forwards a chat message's content to another app or chat.
 */
package app.mine.info;

import android.content.Context;
import android.content.Intent;

public class ForwardIntentBuilder {
    public static Intent build(Context context, String title, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        return intent;
    }
}
