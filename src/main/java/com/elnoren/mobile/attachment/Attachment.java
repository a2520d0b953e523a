/*
 * A card attached to a chat message or a topic; its type says which of the att_* parts it holds
 * (33: a map location; 53: a course discussion; 2: a note; 3: a notebook). Parcelled as its JSON.
 */
package com.elnoren.mobile.attachment;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.AttCourseDiscuss;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttMapLocation;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttNoteBook;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.attachment.model.AttNotice;
import com.elnoren.mobile.attachment.model.AttResource;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.attachment.model.AttCloudDiskFile;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.attachment.model.UserForwordInfo;
import com.elnoren.mobile.attachment.model.Att_CourseInfo;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttStudyRoom;
import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.attachment.model.AttLinker;
import com.elnoren.mobile.attachment.model.AttCourseCeyan;
import com.elnoren.mobile.attachment.model.AttBuildSubjectFolder;
import com.elnoren.mobile.attachment.model.AttMeeting;
import com.elnoren.mobile.attachment.model.AttCloudDiskFolder;
import com.elnoren.mobile.attachment.model.AttBook;
import com.elnoren.mobile.attachment.model.AttCourseCloneInfo;
import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.attachment.model.AttChatMessage;
import com.elnoren.mobile.attachment.model.AttWifiCard;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.elnoren.mobile.attachment.model.AttScheduleInfo;
import com.elnoren.mobile.attachment.model.AttShareTeacherScreen;
import com.elnoren.mobile.attachment.model.AttTopicFolder;
import com.elnoren.mobile.attachment.model.AttNoticeFolder;
import com.elnoren.mobile.attachment.model.AttDataFolder;
import com.elnoren.mobile.attachment.bean.CardInfo;
import com.elnoren.mobile.attachment.model.MeetingNote;
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.google.gson.Gson;

/**
 * Each part field is independent of attachmentType and of the others. A setter stores only its own
 * reference, so several parts can be non-null at once, and nothing here picks one of them from the
 * type.
 */
public class Attachment implements Parcelable {
    /**
     * Defaults to 0 when the parsed JSON has no attachmentType key, since Gson leaves a missing
     * primitive field at its Java default.
     */
    private int attachmentType;
    private AttSubject att_subject;
    private AttTopic att_topic;
    private AttNotice att_notice;
    private AttResource att_resource;
    private Region att_region;
    private AttCourse att_course;
    private AttCloudDiskFile att_clouddisk;
    private AttGroupInfo att_group;
    private AttRedPacket att_red_packet;
    private UserForwordInfo att_user;
    private Att_CourseInfo att_lesson;
    private AttChatGroup att_chat_group;
    private AttStudyRoom att_bookroom;
    private AppDownLoadObj att_appdownload;
    private AttWebPage att_web;
    private AttVoice att_voice;
    private AttRemind att_remind;
    private AttVideo att_video;
    private AttMission att_mission;
    private AttLinker att_linker;
    private AttCourseCeyan att_course_ceyan;
    private AttBuildSubjectFolder att_createSpecialResFile;
    private AttMeeting att_meeting;
    private AttCloudDiskFolder att_cloudFolder;
    private AttBook att_book;
    /**
     * Unlike most parts, this name has no att_ prefix. A plain Gson uses the field name as the
     * JSON key, so this part is written and read under attCourseCloneInfo.
     */
    private AttCourseCloneInfo attCourseCloneInfo;
    private MicroCourse att_micro_course;
    private AttChatMessage att_chat_message;
    /**
     * The JSON key is att_ClockIn with this exact capital C, because Gson matches field names
     * case-sensitively.
     */
    private AttWifiCard att_ClockIn;
    private AttClassQRCodeInfo att_class_qrcode_info;
    private AttScheduleInfo att_schedule;
    private AttShareTeacherScreen att_shareTeacherScreen;
    private AttTopicFolder att_topicfolder;
    private AttNoticeFolder att_noticefile;
    private AttDataFolder att_datafolder;
    /**
     * Stored under the key cardInfo, with no att_ prefix, like attCourseCloneInfo.
     */
    private CardInfo cardInfo;
    private MeetingNote att_meeting_note;
    private AttNoteVideo att_noteVideo;
    /**
     * Its type comes from the bean package rather than model, but Gson treats it like the other
     * parts: an object nested under att_course_discuss.
     */
    private AttCourseDiscuss att_course_discuss;
    private AttMapLocation att_map_location;
    /**
     * A plain string beside the parts, written under the key cid and null until it is set or
     * parsed.
     */
    private String cid;
    private AttChatCourse att_chat_course;
    private AttNote att_note;
    private AttNoteBook att_notebook;

    public int getAttachmentType() {
        return attachmentType;
    }

    /**
     * Changes only the number. The part that was set for the old type stays in place and still
     * goes into the parcel JSON.
     */
    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public AttCourseDiscuss getAtt_course_discuss() {
        return att_course_discuss;
    }

    public void setAtt_course_discuss(AttCourseDiscuss att_course_discuss) {
        this.att_course_discuss = att_course_discuss;
    }

    /**
     * Latitude and longitude inside this part are primitives, so after a parcel round trip a
     * missing position reads as 0.0, not null.
     */
    public AttMapLocation getAtt_map_location() {
        return att_map_location;
    }

    public void setAtt_map_location(AttMapLocation att_map_location) {
        this.att_map_location = att_map_location;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    /**
     * AttChatCourse keeps its live parameters as a JSON string, so inside this JSON they are
     * written as an escaped nested string and parsed again on each getLiveParams call.
     */
    public AttChatCourse getAtt_chat_course() {
        return att_chat_course;
    }

    public void setAtt_chat_course(AttChatCourse att_chat_course) {
        this.att_chat_course = att_chat_course;
    }

    public AttNote getAtt_note() {
        return att_note;
    }

    public void setAtt_note(AttNote att_note) {
        this.att_note = att_note;
    }

    public AttNoteBook getAtt_notebook() {
        return att_notebook;
    }

    public void setAtt_notebook(AttNoteBook att_notebook) {
        this.att_notebook = att_notebook;
    }

    /**
     * Like every setter here, this stores the reference it is given without copying it. Later
     * changes to that object show in this attachment and in its next parcel.
     */
    public void setAtt_subject(AttSubject att_subject) {
        this.att_subject = att_subject;
    }

    public void setAtt_topic(AttTopic att_topic) {
        this.att_topic = att_topic;
    }

    public void setAtt_notice(AttNotice att_notice) {
        this.att_notice = att_notice;
    }

    public void setAtt_resource(AttResource att_resource) {
        this.att_resource = att_resource;
    }

    public void setAtt_region(Region att_region) {
        this.att_region = att_region;
    }

    public void setAtt_course(AttCourse att_course) {
        this.att_course = att_course;
    }

    public void setAtt_clouddisk(AttCloudDiskFile att_clouddisk) {
        this.att_clouddisk = att_clouddisk;
    }

    public void setAtt_group(AttGroupInfo att_group) {
        this.att_group = att_group;
    }

    public AttRedPacket getAtt_red_packet() {
        return att_red_packet;
    }

    public void setAtt_red_packet(AttRedPacket att_red_packet) {
        this.att_red_packet = att_red_packet;
    }

    public void setAtt_user(UserForwordInfo att_user) {
        this.att_user = att_user;
    }

    public void setAtt_lesson(Att_CourseInfo att_lesson) {
        this.att_lesson = att_lesson;
    }

    public void setAtt_chat_group(AttChatGroup att_chat_group) {
        this.att_chat_group = att_chat_group;
    }

    public void setAtt_bookroom(AttStudyRoom att_bookroom) {
        this.att_bookroom = att_bookroom;
    }

    public void setAtt_appdownload(AppDownLoadObj att_appdownload) {
        this.att_appdownload = att_appdownload;
    }

    public void setAtt_web(AttWebPage att_web) {
        this.att_web = att_web;
    }

    /**
     * Like each part getter, this returns null when the JSON had no such object or held JSON null,
     * because Gson leaves the field null in both cases.
     */
    public AttVoice getAtt_voice() {
        return att_voice;
    }

    public void setAtt_voice(AttVoice att_voice) {
        this.att_voice = att_voice;
    }

    public void setAtt_remind(AttRemind att_remind) {
        this.att_remind = att_remind;
    }

    public AttVideo getAtt_video() {
        return att_video;
    }

    public void setAtt_video(AttVideo att_video) {
        this.att_video = att_video;
    }

    public void setAtt_mission(AttMission att_mission) {
        this.att_mission = att_mission;
    }

    public void setAtt_linker(AttLinker att_linker) {
        this.att_linker = att_linker;
    }

    public void setAtt_course_ceyan(AttCourseCeyan att_course_ceyan) {
        this.att_course_ceyan = att_course_ceyan;
    }

    public void setAtt_createSpecialResFile(AttBuildSubjectFolder att_createSpecialResFile) {
        this.att_createSpecialResFile = att_createSpecialResFile;
    }

    public void setAtt_meeting(AttMeeting att_meeting) {
        this.att_meeting = att_meeting;
    }

    public void setAtt_cloudFolder(AttCloudDiskFolder att_cloudFolder) {
        this.att_cloudFolder = att_cloudFolder;
    }

    public void setAtt_book(AttBook att_book) {
        this.att_book = att_book;
    }

    public void setAttCourseCloneInfo(AttCourseCloneInfo attCourseCloneInfo) {
        this.attCourseCloneInfo = attCourseCloneInfo;
    }

    public void setAtt_micro_course(MicroCourse att_micro_course) {
        this.att_micro_course = att_micro_course;
    }

    public void setAtt_chat_message(AttChatMessage att_chat_message) {
        this.att_chat_message = att_chat_message;
    }

    public void setAtt_ClockIn(AttWifiCard att_ClockIn) {
        this.att_ClockIn = att_ClockIn;
    }

    public void setAtt_class_qrcode_info(AttClassQRCodeInfo att_class_qrcode_info) {
        this.att_class_qrcode_info = att_class_qrcode_info;
    }

    public void setAtt_schedule(AttScheduleInfo att_schedule) {
        this.att_schedule = att_schedule;
    }

    public void setAtt_shareTeacherScreen(AttShareTeacherScreen att_shareTeacherScreen) {
        this.att_shareTeacherScreen = att_shareTeacherScreen;
    }

    public void setAtt_topicfolder(AttTopicFolder att_topicfolder) {
        this.att_topicfolder = att_topicfolder;
    }

    public void setAtt_noticefile(AttNoticeFolder att_noticefile) {
        this.att_noticefile = att_noticefile;
    }

    public void setAtt_datafolder(AttDataFolder att_datafolder) {
        this.att_datafolder = att_datafolder;
    }

    public void setCardInfo(CardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

    public void setAtt_meeting_note(MeetingNote att_meeting_note) {
        this.att_meeting_note = att_meeting_note;
    }

    public void setAtt_noteVideo(AttNoteVideo att_noteVideo) {
        this.att_noteVideo = att_noteVideo;
    }

    @Override
    public int describeContents() {
        // 0 because the only thing written is a string, with no file descriptors in it.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object, parts included, goes in as one JSON string, and flags are ignored.
        // Gson by default leaves out null fields, so only the parts that are set take space.
        // Nested parts are written from their fields even where a part has its own Parcelable
        // code, as AttChatGroup does.
        dest.writeString(new Gson().toJson(this));
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild an Attachment from
     * a parcel, so it must keep that name and those modifiers.
     */
    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            // Reads back the single string that writeToParcel wrote and parses it with a fresh
            // Gson, so the calls must match: one readString for one writeString. Each part comes
            // back as a new object, so the result shares no references with the instance that was
            // written.
            return new Gson().fromJson(in.readString(), Attachment.class);
        }

        @Override
        public Attachment[] newArray(int size) {
            // The array's slots start as null.
            return new Attachment[size];
        }
    };
}
