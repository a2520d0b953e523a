/*
 * A course discussion card: the forum, class and course it belongs to, its title and creator.
 */
package com.elnoren.mobile.attachment.bean;

public class AttCourseDiscuss {
    private String bbsId;
    private String classId;
    private String courseId;
    private String title;
    private String creatorId;
    private String creatorName;
    /**
     * Gson leaves this long at 0 when the JSON has no createTime key, so a card without it reads
     * as 0.
     */
    private long createTime;

    public String getBbsId() {
        return bbsId;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The creator fields and createTime have setters but no getters here. Gson still reads and
     * writes them by their field names, which are also their JSON keys.
     */
    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
