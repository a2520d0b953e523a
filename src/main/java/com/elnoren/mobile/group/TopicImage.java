/*
 * An image of a topic or reply on the server.
 */
package com.elnoren.mobile.group;

public class TopicImage {
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }
}
