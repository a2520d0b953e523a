/*
 * Holds a voice clip's upload ids, file name, file length, duration and local path. It is filled
 * either by Gson through the no-argument constructor or by the five-argument constructor, which
 * leaves objectId2 null.
 */
package com.elnoren.mobile.attachment.model;

/** A voice clip as an attachment: the uploaded file's ids and name, its length and duration (seconds). */
public class AttVoice {

    private String objectId;
    private String fileName;
    private long fileLength;
    private long duration;
    private String local_Path;
    /**
     * No constructor or setter here sets this field, so only parsed JSON gives it a value.
     */
    private String objectId2;

    public AttVoice() {
    }

    public AttVoice(String objectId, String fileName, long fileLength, long duration, String localPath) {
        this.objectId = objectId;
        this.fileName = fileName;
        this.fileLength = fileLength;
        this.duration = duration;
        this.local_Path = localPath;
    }

    public String getObjectId() {
        return objectId;
    }

    public long getDuration() {
        return duration;
    }

    public String getLocal_Path() {
        return local_Path;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    /**
     * Writes duration, the field that getDuration returns; there is no setDuration.
     */
    public void setVoiceLength(long seconds) {
        this.duration = seconds;
    }

    public String getObjectId2() {
        return objectId2;
    }
}
