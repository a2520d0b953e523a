/*
 * Keeps the attachments whose uploads have finished, for the screens that wait on them.
 */
package app.main.module.appcenter.upload;

import android.content.Context;

import com.elnoren.mobile.attachment.bean.UploadAttachment;

import java.util.ArrayList;
import java.util.List;

public class AttachmentUploadManager {
    private static final AttachmentUploadManager INSTANCE = new AttachmentUploadManager();
    private final List<UploadAttachment> finished = new ArrayList<>();

    public static AttachmentUploadManager getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void onUploadFinished(UploadAttachment attachment) {
        finished.add(attachment);
    }
}
