/*
 * Attachments handed from one screen to another.
 */
package app.main.module.attachment;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AttachmentUtils {

    /** A copy of the list that the editor can hold; none gives an empty list. */
    public static Collection<Attachment> convert(List<Attachment> attachments) {
        return attachments == null ? new ArrayList<>() : new ArrayList<>(attachments);
    }
}
