/*
 * Turns a cloud-disk file into a resource of the user's library.
 */
package com.campus.mobile.clouddisk;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.model.Account;

import e.o.g.GsonProvider;

public class CloudFileConverter {
    /**
     * The catalog id set on every resource made from a cloud-disk file.
     */
    public static final String CATA_CLOUD_FILE = "100000019";

    /**
     * The account argument is not used.
     */
    public static Resource toResource(CloudDiskFile1 file, Account account) {
        Resource resource = new Resource();
        resource.setCataid(CATA_CLOUD_FILE);
        // The file's resid becomes the key, and the whole file, as JSON, becomes the content.
        resource.setKey(file.resid);
        resource.setContent(GsonProvider.getGson().toJson(file));
        return resource;
    }
}
