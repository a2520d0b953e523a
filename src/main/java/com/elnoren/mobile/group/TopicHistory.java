/*
 * A local draft of a group topic, kept per user, group, board and draft uuid: title, plain and
 * rich content, attachments (JSON), the attachment still uploading (JSON), folder, tags, chapter,
 * the labels ticked (JSON) and whether it edits an existing topic.
 */
package com.elnoren.mobile.group;

import com.elnoren.mobile.attachment.Attachment;
import com.google.gson.Gson;

public class TopicHistory {
    private String uid;
    private String groupId;
    private String groupBBSId;
    private String uuid;
    private String title;
    private String content;
    private String noteContent;
    private String rtfContent;
    /**
     * attachments and label_list are kept as single strings; this class neither builds nor parses
     * them, so callers convert both ways.
     */
    private String attachments;
    /**
     * tempAttachment_str is the only field with a typed view: getTempAttachment and
     * setTempAttachment convert it to and from an Attachment.
     */
    private String tempAttachment_str;
    private String mFordId;
    private String folder_uuid;
    private String tags;
    private String describes;
    private String chapterId;
    /**
     * The three int flags stay 0 until set; isRtf, like noteContent, has a setter but no getter
     * here.
     */
    private int isNormalSave;
    private int isRtf;
    private int isEdit;
    private String label_list;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupBBSId() {
        return groupBBSId;
    }

    public void setGroupBBSId(String groupBBSId) {
        this.groupBBSId = groupBBSId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNoteContent(String noteContent) {
        this.noteContent = noteContent;
    }

    public String getRtfContent() {
        return rtfContent;
    }

    public void setRtfContent(String rtfContent) {
        this.rtfContent = rtfContent;
    }

    public String getAttachments() {
        return attachments;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    public String getTempAttachment_str() {
        return tempAttachment_str;
    }

    public Attachment getTempAttachment() {
        // Parses the stored string with a new Gson on each call, so each call returns a fresh
        // Attachment. For a null string Gson's fromJson returns null, and a malformed string makes
        // it throw JsonSyntaxException.
        return new Gson().fromJson(tempAttachment_str, Attachment.class);
    }

    public void setTempAttachment(Attachment tempAttachment) {
        // A null attachment stores null instead of being serialized, so the field stays null and
        // getTempAttachment later returns null again.
        this.tempAttachment_str = tempAttachment == null ? null : new Gson().toJson(tempAttachment);
    }

    public String getmFordId() {
        return mFordId;
    }

    public void setmFordId(String mFordId) {
        this.mFordId = mFordId;
    }

    public String getFolder_uuid() {
        return folder_uuid;
    }

    public void setFolder_uuid(String folder_uuid) {
        this.folder_uuid = folder_uuid;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getDescribes() {
        return describes;
    }

    public void setDescribes(String describes) {
        this.describes = describes;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getIsNormalSave() {
        return isNormalSave;
    }

    public void setIsNormalSave(int isNormalSave) {
        this.isNormalSave = isNormalSave;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public int getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(int isEdit) {
        this.isEdit = isEdit;
    }

    public String getLabel_list() {
        return label_list;
    }

    public void setLabel_list(String label_list) {
        this.label_list = label_list;
    }
}
