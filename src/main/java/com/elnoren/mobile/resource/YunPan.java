/*
 * A cloud-disk file kept as a resource: its id and object id.
 */
package com.elnoren.mobile.resource;

public class YunPan {
    private String id;
    private String objectId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
