/*
 * Stand-in for the Hyphenate chat SDK's video body: the local video file.
 */
package com.hyphenate.chat;

import android.net.Uri;

public class EMVideoMessageBody extends EMMessageBody {
    private final Uri localUri;

    public EMVideoMessageBody(Uri localUri) {
        this.localUri = localUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }
}
