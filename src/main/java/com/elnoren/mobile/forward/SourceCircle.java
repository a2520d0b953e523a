/*
 * A group that a forward goes to, with the uuid of the topic it becomes there.
 */
package com.elnoren.mobile.forward;

public class SourceCircle {
    private String circleId;
    private String uuid;

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
