/*
 * An attachment whose file the editor uploads: the attachment and the file's local path.
 */
package com.elnoren.mobile.attachment.bean;

import com.elnoren.mobile.attachment.Attachment;

public class UploadAttachment {
    private final Attachment attachment;
    private final String localPath;

    public UploadAttachment(Attachment attachment, String localPath) {
        this.attachment = attachment;
        this.localPath = localPath;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public String getLocalPath() {
        return localPath;
    }
}
