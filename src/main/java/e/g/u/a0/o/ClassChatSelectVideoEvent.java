/*
 * Posted when a video was picked for a class group chat; the chat sends it.
 */
package e.g.u.a0.o;

import android.net.Uri;

public class ClassChatSelectVideoEvent {
    private final String groupId;
    private final Uri uri;

    public ClassChatSelectVideoEvent(String groupId, Uri uri) {
        this.groupId = groupId;
        this.uri = uri;
    }

    public String getGroupId() {
        return groupId;
    }

    public Uri getUri() {
        return uri;
    }
}
