/*
 * Turns attachment JSON into Attachment objects, from a single object string, an array string or
 * an already parsed JSONObject. Both string entry points parse the text with org.json and then
 * hand each object to parseAttachmentJson, which does all the field mapping. That method reads the
 * type and cid, then looks for each known nested object key and converts it with the shared Gson
 * instance into the matching model. Parse errors are printed and swallowed rather than thrown, and
 * each call logs how many milliseconds it took.
 */
package app.attachment.parse;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.AttCourseDiscuss;
import com.elnoren.mobile.attachment.bean.CardInfo;
import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.elnoren.mobile.attachment.model.AttBook;
import com.elnoren.mobile.attachment.model.AttBuildSubjectFolder;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttChatMessage;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.elnoren.mobile.attachment.model.AttCloudDiskFile;
import com.elnoren.mobile.attachment.model.AttCloudDiskFolder;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.attachment.model.AttCourseCeyan;
import com.elnoren.mobile.attachment.model.AttCourseCloneInfo;
import com.elnoren.mobile.attachment.model.AttDataFolder;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.attachment.model.AttLinker;
import com.elnoren.mobile.attachment.model.AttMapLocation;
import com.elnoren.mobile.attachment.model.AttMeeting;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttNoteBook;
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.elnoren.mobile.attachment.model.AttNotice;
import com.elnoren.mobile.attachment.model.AttNoticeFolder;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.elnoren.mobile.attachment.model.AttResource;
import com.elnoren.mobile.attachment.model.AttScheduleInfo;
import com.elnoren.mobile.attachment.model.AttShareTeacherScreen;
import com.elnoren.mobile.attachment.model.AttStudyRoom;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.attachment.model.AttTopicFolder;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.attachment.model.AttWifiCard;
import com.elnoren.mobile.attachment.model.Att_CourseInfo;
import com.elnoren.mobile.attachment.model.MeetingNote;
import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.attachment.model.UserForwordInfo;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.json.JsonProviderHolder;
import app.main.base.log.Logger;

/**
 * Stateless utility with only static methods, so it can be called from any thread without setup,
 * provided the shared Gson it fetches can be.
 */
public class AttachmentParser {

    /**
     * 解析一个附件的json字符串
     *
     * @param jsonStr json字符串
     * @return 附件实例
     */
    public static Attachment parseAttachment(String jsonStr) {
        // Only the JSONObject constructor can reach this catch, because parseAttachmentJson
        // handles its own exceptions; malformed text therefore yields null instead of an
        // exception.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // A nested field that fails to convert does not make this null; the caller gets
            // whatever was filled in before the failure.
            return parseAttachmentJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析附件列表的json字符串
     *
     * @param jsonStr json字符串
     * @return 附件列表
     */
    public static ArrayList<Attachment> parseAttachmentList(String jsonStr) {
        // Start time for the log line below, which covers the whole array, including the per-item
        // logs that parseAttachmentJson writes.
        long start = System.currentTimeMillis();
        ArrayList<Attachment> attList = new ArrayList<>();
        try {
            // Malformed array text ends here with an empty list. An element that is not an object
            // is skipped and the loop goes on: for
            // [{"attachmentType":1}, 5, {"attachmentType":2}] the list holds two attachments.
            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                if (jsonObject == null) {
                    continue;
                }
                Attachment att = parseAttachmentJson(jsonObject);
                // parseAttachmentJson returns null only if creating the Attachment itself threw,
                // so this check mainly keeps such gaps out of the list.
                if (att != null) {
                    attList.add(att);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.log("Attachment","解析全部附件时间："+(System.currentTimeMillis()-start));
        return attList;
    }

    /**
     * 解析一个附件的jsonObject对象
     *
     * @param dataJson json Object对象
     * @return 附件实例
     */
    public static Attachment parseAttachmentJson(JSONObject dataJson) {
        // Timing for a single object; a list of n items produces n of these log lines plus one
        // total.
        long start = System.currentTimeMillis();
        Attachment att = null;
        try {
            // The attachment is created first, inside the try, so a failure in any later block
            // still returns a partly filled object rather than null.
            att = new Attachment();
            // optInt gives 0 when the key is missing or not numeric, so callers cannot tell an
            // absent type from type 0.
            att.setAttachmentType(dataJson.optInt("attachmentType"));
            att.setCid(dataJson.optString("cid"));
            // Every nested object below goes through jo.toString() and then Gson, so it is
            // serialized and parsed again from text; all blocks share this one Gson instance.
            Gson gsonSerializer = JsonProviderHolder.getGson();
            // Reused by every block: each condition assigns it and tests it in the same
            // expression.
            JSONObject jo;
            // 卡片信息只在会议笔记、笔记视频和课程讨论附件中使用
            CardInfo cardInfo = null;
            // The card info is parsed before any block but kept local. It is attached only in the
            // last three blocks, so it is dropped when none of those keys is present, and
            // setCardInfo(null) is called when they are present but cardInfo is missing.
            if ((jo = dataJson.optJSONObject("cardInfo")) != null) {
                cardInfo = gsonSerializer.fromJson(jo.toString(), CardInfo.class);
            }
            // Each block follows the same rule: optJSONObject returns null when the key is missing
            // or its value is not an object (for example a string or an array), so that slot stays
            // unset. The blocks are independent, and attachmentType does not choose among them;
            // every key found is set, so one attachment can carry several nested models.
            if ((jo = dataJson.optJSONObject("att_subject")) != null) {
                AttSubject att_subject = gsonSerializer.fromJson(jo.toString(), AttSubject.class);
                att.setAtt_subject(att_subject);
            }
            if ((jo = dataJson.optJSONObject("att_topic")) != null) {
                AttTopic att_topic = gsonSerializer.fromJson(jo.toString(), AttTopic.class);
                att.setAtt_topic(att_topic);
            }
            if ((jo = dataJson.optJSONObject("att_note")) != null) {
                AttNote att_note = gsonSerializer.fromJson(jo.toString(), AttNote.class);
                att.setAtt_note(att_note);
            }
            if ((jo = dataJson.optJSONObject("att_chat_course")) != null) {
                AttChatCourse att_chat_course = gsonSerializer.fromJson(jo.toString(), AttChatCourse.class);
                att.setAtt_chat_course(att_chat_course);
            }
            if ((jo = dataJson.optJSONObject("att_notice")) != null) {
                AttNotice att_notice = gsonSerializer.fromJson(jo.toString(), AttNotice.class);
                att.setAtt_notice(att_notice);
            }
            if ((jo = dataJson.optJSONObject("att_notebook")) != null) {
                AttNoteBook att_notebook = gsonSerializer.fromJson(jo.toString(), AttNoteBook.class);
                att.setAtt_notebook(att_notebook);
            }
            if ((jo = dataJson.optJSONObject("att_resource")) != null) {
                AttResource att_resource = gsonSerializer.fromJson(jo.toString(), AttResource.class);
                att.setAtt_resource(att_resource);
            }
            // The JSON key and the model type do not always share a name; here att_region maps to
            // Region, and att_bookroom, att_lesson and att_user below also map to differently
            // named classes.
            if ((jo = dataJson.optJSONObject("att_region")) != null) {
                Region att_region = gsonSerializer.fromJson(jo.toString(), Region.class);
                att.setAtt_region(att_region);
            }
            if ((jo = dataJson.optJSONObject("att_course")) != null) {
                AttCourse att_course = gsonSerializer.fromJson(jo.toString(), AttCourse.class);
                att.setAtt_course(att_course);
            }
            if ((jo = dataJson.optJSONObject("att_clouddisk")) != null) {
                AttCloudDiskFile att_clouddisk = gsonSerializer.fromJson(jo.toString(), AttCloudDiskFile.class);
                att.setAtt_clouddisk(att_clouddisk);
            }
            if ((jo = dataJson.optJSONObject("att_group")) != null) {
                AttGroupInfo att_group = gsonSerializer.fromJson(jo.toString(), AttGroupInfo.class);
                att.setAtt_group(att_group);
            }
            if ((jo = dataJson.optJSONObject("att_red_packet")) != null) {
                AttRedPacket att_red_packet = gsonSerializer.fromJson(jo.toString(), AttRedPacket.class);
                att.setAtt_red_packet(att_red_packet);
            }
            if ((jo = dataJson.optJSONObject("att_user")) != null) {
                UserForwordInfo att_user = gsonSerializer.fromJson(jo.toString(), UserForwordInfo.class);
                att.setAtt_user(att_user);
            }
            if ((jo = dataJson.optJSONObject("att_lesson")) != null) {
                Att_CourseInfo att_lesson = gsonSerializer.fromJson(jo.toString(), Att_CourseInfo.class);
                att.setAtt_lesson(att_lesson);
            }
            if ((jo = dataJson.optJSONObject("att_chat_group")) != null) {
                AttChatGroup att_chat_group = gsonSerializer.fromJson(jo.toString(), AttChatGroup.class);
                att.setAtt_chat_group(att_chat_group);
            }
            if ((jo = dataJson.optJSONObject("att_bookroom")) != null) {
                AttStudyRoom att_bookroom = gsonSerializer.fromJson(jo.toString(), AttStudyRoom.class);
                att.setAtt_bookroom(att_bookroom);
            }
            if ((jo = dataJson.optJSONObject("att_appdownload")) != null) {
                AppDownLoadObj att_appdownload = gsonSerializer.fromJson(jo.toString(), AppDownLoadObj.class);
                att.setAtt_appdownload(att_appdownload);
            }
            if ((jo = dataJson.optJSONObject("att_web")) != null) {
                AttWebPage att_web = gsonSerializer.fromJson(jo.toString(), AttWebPage.class);
                att.setAtt_web(att_web);
            }
            if ((jo = dataJson.optJSONObject("att_voice")) != null) {
                AttVoice att_voice = gsonSerializer.fromJson(jo.toString(), AttVoice.class);
                att.setAtt_voice(att_voice);
            }
            if ((jo = dataJson.optJSONObject("att_remind")) != null) {
                AttRemind att_remind = gsonSerializer.fromJson(jo.toString(), AttRemind.class);
                att.setAtt_remind(att_remind);
            }
            if ((jo = dataJson.optJSONObject("att_video")) != null) {
                AttVideo att_video = gsonSerializer.fromJson(jo.toString(), AttVideo.class);
                att.setAtt_video(att_video);
            }
            if ((jo = dataJson.optJSONObject("att_mission")) != null) {
                AttMission att_mission = gsonSerializer.fromJson(jo.toString(), AttMission.class);
                att.setAtt_mission(att_mission);
            }
            if ((jo = dataJson.optJSONObject("att_linker")) != null) {
                AttLinker att_linker = gsonSerializer.fromJson(jo.toString(), AttLinker.class);
                att.setAtt_linker(att_linker);
            }
            if ((jo = dataJson.optJSONObject("att_map_location")) != null) {
                AttMapLocation att_map_location = gsonSerializer.fromJson(jo.toString(), AttMapLocation.class);
                att.setAtt_map_location(att_map_location);
            }

            if ((jo = dataJson.optJSONObject("att_course_ceyan")) != null) {
                AttCourseCeyan att_course_ceyan = gsonSerializer.fromJson(jo.toString(), AttCourseCeyan.class);
                att.setAtt_course_ceyan(att_course_ceyan);
            }

            // Keys are matched exactly, including case, so att_createSpecialResFile,
            // att_cloudFolder and att_ClockIn must arrive in this mixed case to be read.
            if ((jo = dataJson.optJSONObject("att_createSpecialResFile")) != null) {
                AttBuildSubjectFolder createSpecialResFile = gsonSerializer.fromJson(jo.toString(), AttBuildSubjectFolder.class);
                att.setAtt_createSpecialResFile(createSpecialResFile);
            }

            if ((jo = dataJson.optJSONObject("att_meeting")) != null) {
                AttMeeting att_meeting = gsonSerializer.fromJson(jo.toString(), AttMeeting.class);
                att.setAtt_meeting(att_meeting);
            }

            if ((jo = dataJson.optJSONObject("att_cloudFolder")) != null) {
                AttCloudDiskFolder att_cloud_folder = gsonSerializer.fromJson(jo.toString(),
                        AttCloudDiskFolder.class);
                att.setAtt_cloudFolder(att_cloud_folder);
            }

            if ((jo = dataJson.optJSONObject("att_book")) != null) {
                AttBook att_book = gsonSerializer.fromJson(jo.toString(),
                        AttBook.class);
                att.setAtt_book(att_book);
            }

            // Unlike its neighbours, this setter is named setAttCourseCloneInfo, which matters
            // when looking up the matching getter.
            if ((jo = dataJson.optJSONObject("att_course_clone")) != null) {
                AttCourseCloneInfo attCourseCloneInfo = gsonSerializer.fromJson(jo.toString(), AttCourseCloneInfo.class);
                att.setAttCourseCloneInfo(attCourseCloneInfo);
            }

            if ((jo = dataJson.optJSONObject("att_micro_course")) != null) {
                MicroCourse microCourse = gsonSerializer.fromJson(jo.toString(), MicroCourse.class);
                att.setAtt_micro_course(microCourse);
            }

            if ((jo = dataJson.optJSONObject("att_chat_message")) != null) {
                AttChatMessage att_chat_message = gsonSerializer.fromJson(jo.toString(), AttChatMessage.class);
                att.setAtt_chat_message(att_chat_message);
            }

            // The key att_ClockIn is converted into AttWifiCard; a lower-case att_clockin would be
            // ignored.
            if ((jo = dataJson.optJSONObject("att_ClockIn")) != null) {
                AttWifiCard clockIn = gsonSerializer.fromJson(jo.toString(),
                        AttWifiCard.class);
                att.setAtt_ClockIn(clockIn);
            }

            if ((jo = dataJson.optJSONObject("att_class_qrcode_info")) != null) {
                AttClassQRCodeInfo classQRCodeInfo = gsonSerializer.fromJson(jo.toString(),
                        AttClassQRCodeInfo.class);
                att.setAtt_class_qrcode_info(classQRCodeInfo);
            }

            if ((jo = dataJson.optJSONObject("att_schedule")) != null) {
                AttScheduleInfo schedule = gsonSerializer.fromJson(jo.toString(),
                        AttScheduleInfo.class);
                att.setAtt_schedule(schedule);
            }

            if ((jo = dataJson.optJSONObject("att_shareTeacherScreen")) != null) {
                AttShareTeacherScreen shareTeacherScreen = gsonSerializer.fromJson(jo.toString(),
                        AttShareTeacherScreen.class);
                att.setAtt_shareTeacherScreen(shareTeacherScreen);
            }

            if ((jo = dataJson.optJSONObject("att_topicfolder")) != null) {
                AttTopicFolder att_topic_folder = gsonSerializer.fromJson(jo.toString(),
                        AttTopicFolder.class);
                att.setAtt_topicfolder(att_topic_folder);
            }

            if ((jo = dataJson.optJSONObject("att_noticefile")) != null) {
                AttNoticeFolder att_noticefile = gsonSerializer.fromJson(jo.toString(),
                        AttNoticeFolder.class);
                att.setAtt_noticefile(att_noticefile);
            }

            if ((jo = dataJson.optJSONObject("att_datafolder")) != null) {
                AttDataFolder att_datafolder = gsonSerializer.fromJson(jo.toString(),
                        AttDataFolder.class);
                att.setAtt_datafolder(att_datafolder);
            }

            // The three blocks from here on are the only ones that also store the card info; if
            // several are present, the same cardInfo object is set more than once, which leaves
            // the same result.
            if ((jo = dataJson.optJSONObject("att_meeting_note")) != null) {
                MeetingNote meetingNote = gsonSerializer.fromJson(jo.toString(),
                        MeetingNote.class);
                // Set before the note itself, so the card info is already stored when the later
                // Gson call in this block fails and control leaves the try.
                att.setCardInfo(cardInfo);
                att.setAtt_meeting_note(meetingNote);
            }

            if ((jo = dataJson.optJSONObject("att_noteVideo")) != null) {
                AttNoteVideo attNote = gsonSerializer.fromJson(jo.toString(), AttNoteVideo.class);
                att.setCardInfo(cardInfo);
                att.setAtt_noteVideo(attNote);
            }

            // This block runs last, so a failure anywhere above stops it from being read at all.
            if ((jo = dataJson.optJSONObject("att_course_discuss")) != null) {
                AttCourseDiscuss attNote = gsonSerializer.fromJson(jo.toString(), AttCourseDiscuss.class);
                att.setCardInfo(cardInfo);
                att.setAtt_course_discuss(attNote);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after success and after a caught failure alike, so the log shows time even for
        // partly parsed attachments.
        Logger.log("Attachment","解析时间："+(System.currentTimeMillis()-start));
        // Never null unless the Attachment constructor threw; it may hold only some of the nested
        // models found in the JSON.
        return att;
    }
}
