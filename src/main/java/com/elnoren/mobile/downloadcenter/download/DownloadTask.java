/*
 * A finished download of the download center: the key it is found by, the file and the resource
 * that it was downloaded from.
 */
package com.elnoren.mobile.downloadcenter.download;

import com.elnoren.mobile.resource.Resource;

public class DownloadTask {
    private String key;
    private String path;
    private Resource resource;

    public String getKey() {
        return key;
    }

    public String getPath() {
        return path;
    }

    public Resource getResource() {
        return resource;
    }
}
