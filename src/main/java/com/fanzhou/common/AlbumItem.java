/*
 * An image or video picked from the album: its path.
 */
package com.fanzhou.common;

import java.io.Serializable;

public class AlbumItem implements Serializable {
    private String mediaPath;

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }
}
