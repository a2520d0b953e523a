/*
 * One record of the resource log: a resource (cataid + key) that the user opened or keeps as
 * "common". topSign 0 is a recent record, 1 a common (pinned) one and 2 a common one stuck to the
 * top; orderNumber orders the common records. The resource is kept as JSON in the local store.
 */
package com.elnoren.mobile.resource.ui;

import com.elnoren.mobile.resource.Resource;

public class ResourceLog {
    private String cataid;
    private String key;
    private int topSign;
    private int orderNumber;
    private String resourceJson;
    private transient Resource resource;
    private transient Object params;
    private boolean synced;

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getTopSign() {
        return topSign;
    }

    public void setTopSign(int topSign) {
        this.topSign = topSign;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getResourceJson() {
        return resourceJson;
    }

    public void setResourceJson(String resourceJson) {
        this.resourceJson = resourceJson;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public Object getParams() {
        return params;
    }

    public void setParams(Object params) {
        this.params = params;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
