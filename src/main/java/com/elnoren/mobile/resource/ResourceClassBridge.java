/*
 * Converts between the generic Resource record and the typed model objects for each catalog kind.
 * A Resource carries a cataid, a key, owner and unit ids, and a JSON content string. In the
 * reading direction, toResourceObject and toInfoByCata branch on the cataid to a parser. Each
 * parser either maps named fields by hand with org.json or hands the content to the shared Gson
 * instance. In the writing direction, the from* builders set the cataid, the cata name, the key
 * and serialized content. Parse failures are printed and the empty or partly filled object is
 * returned rather than thrown; the class keeps no state besides two constant tables used by
 * groupToCleanJson.
 */
package com.elnoren.mobile.resource;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.ExcellentCourse;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.ui.ResCourseTask;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.study.account.model.Account;

import e.g.u.v.AppInfoParser;
import e.g.u.w1.CataConfig;
import e.o.g.GsonProvider;
import app.common.util.StringUtils;
import app.core.common.text.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so callers use the class directly and share nothing but the two constant
 * tables below.
 */
public class ResourceClassBridge {
    // Group fields that are not stored in a resource's content
    public static final String[] GROUP_EXCLUDED_KEYS = {"folderId", "groupAuth", "isCheck", "ispublic", "lastTopic",
            "lastUpdateTime", "logo", "mem_count", "status_join", "top", "topic_Count", "nowTime", "notice", "check",
            "groupUnReadMsgCount", "joinState", "source", "fid"};
    // Group fields that are dropped when they hold these default values
    public static final Map<String, Object> GROUP_DEFAULT_VALUES = new HashMap<String, Object>() {
        {
            // Checked with equals against the boxed Integer 0, so the parsed stype value must be
            // an Integer equal to 0 for the key to be dropped.
            put("stype", 0);
        }
    };

    /**
     * Reads otherConfig.authorPuid from a JSON string. For {"otherConfig":{"authorPuid":"12"}} it
     * returns "12". Empty input, malformed JSON or a missing otherConfig all give null. An
     * otherConfig without authorPuid gives the empty string, because optString returns "" for an
     * absent key.
     */
    public static String parseAuthorPuid(String json) {
        String authorPuid = null;
        try {
            if (StringUtils.isEmpty(json)) {
                return null;
            }
            JSONObject otherConfig = new JSONObject(json).optJSONObject("otherConfig");
            if (otherConfig != null) {
                authorPuid = otherConfig.optString("authorPuid");
            }
            return authorPuid;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Picks a parser by cataid and returns its result as a plain Object, so callers must test the
     * runtime type. App catas are tested first through CataConfig.isAppCata, so an id it accepts
     * never reaches the equality checks below. A cataid matched by no branch returns null.
     */
    public static Object toResourceObject(Resource resource) {
        Object result;
        if (CataConfig.isAppCata(resource.getCataid())) {
            result = toAppInfo(resource);
        } else if (Objects.equals(resource.getCataid(), "100000002")) {
            // Plain substring test on the key, so it needs a non-null key. Any key containing
            // "tea" anywhere yields a Course from toTeacherCourse; every other key yields a Clazz
            // from toClazz.
            if (resource.getKey().contains("tea")) {
                result = toTeacherCourse(resource);
            } else {
                result = toClazz(resource);
            }
        } else if (Objects.equals(resource.getCataid(), "100000005")) {
            result = toNewsChannel(resource);
        } else if (Objects.equals(resource.getCataid(), "100000008")) {
            result = toCataChannel(resource);
        } else if (Objects.equals(resource.getCataid(), "100000011")) {
            result = toVideoChannel(resource);
        } else if (Objects.equals(resource.getCataid(), "100000012")) {
            result = toAudioChannel(resource);
        } else if (Objects.equals(resource.getCataid(), "100000017")) {
            result = toFolderInfo(resource);
        } else if (Objects.equals(resource.getCataid(), "100000014")) {
            result = toFolderDetail(resource);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000016")) {
            result = toVideo(resource);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000015")) {
            result = toWeb(resource);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000013") || StringUtils.isEqual(resource.getCataid(), "100000024")) {
            result = toGroup(resource);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000018")) {
            result = toRegion(resource);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000019")) {
            result = toYunPan(resource);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000020")) {
            result = toTopic(resource);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000021")) {
            result = toNote(resource);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000013")) {
            // These branches pass the content straight to Gson. Gson returns null for null or
            // empty content, so such a resource yields null here.
            result = GsonProvider.getGson().fromJson(resource.getContent(), Group.class);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000023")) {
            result = GsonProvider.getGson().fromJson(resource.getContent(), NoteBook.class);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000026")) {
            result = GsonProvider.getGson().fromJson(resource.getContent(), ResMicroCourse.class);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000027")) {
            result = GsonProvider.getGson().fromJson(resource.getContent(), ExcellentCourse.class);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000028")) {
            result = GsonProvider.getGson().fromJson(resource.getContent(), ResNotice.class);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000027")) {
            result = GsonProvider.getGson().fromJson(resource.getContent(), ExcellentCourse.class);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000022")) {
            result = GsonProvider.getGson().fromJson(resource.getContent(), ResLive.class);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000032")) {
            // Decoded by hand into a Clazz whose course holds only the first entry of course.data.
            result = toClazzCourse(resource);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000033")) {
            result = GsonProvider.getGson().fromJson(resource.getContent(), ResCourseTask.class);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000031")) {
            result = GsonProvider.getGson().fromJson(resource.getContent(), InviteCode.class);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000034")) {
            result = GsonProvider.getGson().fromJson(resource.getContent(), ResXyCourse.class);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000035")) {
            result = GsonProvider.getGson().fromJson(resource.getContent(), ResActive.class);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * No content check, so null or empty content gives null from Gson.
     */
    public static ResTopic toTopic(Resource resource) {
        return GsonProvider.getGson().fromJson(resource.getContent(), ResTopic.class);
    }

    /**
     * Uses the group's bbsid as the key and 100000013, one of the two group cataids accepted by
     * toResourceObject. The content is stripped by groupToCleanJson, so a later toGroup returns
     * the removed fields at Group's defaults.
     */
    public static Resource fromGroup(Group group) {
        Resource resource = new Resource();
        resource.setKey(group.getBbsid());
        resource.setCataid("100000013");
        resource.setContent(groupToCleanJson(group));
        return resource;
    }

    // Serializes the group without the fields that are not kept in a resource
    public static String groupToCleanJson(Group group) {
        // Gson produces the full JSON first, and it is reparsed into an org.json object so that
        // keys can be removed by name.
        String json = GsonProvider.getGson().toJson(group);
        JSONObject groupJson = null;
        try {
            groupJson = new JSONObject(json);
            // Each excluded key is removed only when present, and its value does not matter.
            for (int i = 0; i < GROUP_EXCLUDED_KEYS.length; i++) {
                if (groupJson.has(GROUP_EXCLUDED_KEYS[i])) {
                    groupJson.remove(GROUP_EXCLUDED_KEYS[i]);
                }
            }
            // A default-valued key is removed only when its value equals the table entry. Example:
            // {"name":"a","logo":"x","stype":0} becomes {"name":"a"}, while stype 1 would be kept.
            for (Map.Entry<String, Object> entry : GROUP_DEFAULT_VALUES.entrySet()) {
                if (groupJson.has(entry.getKey()) && groupJson.get(entry.getKey()).equals(entry.getValue())) {
                    groupJson.remove(entry.getKey());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return groupJson.toString();
    }

    /**
     * The content goes through org.json and is reserialized before Gson reads it. Malformed
     * content therefore ends in the JSONException branch, which returns the empty Group made above
     * instead of throwing.
     */
    public static Group toGroup(Resource resource) {
        Group group = new Group();
        try {
            return GsonProvider.getGson().fromJson(new JSONObject(resource.getContent()).toString(), Group.class);
        } catch (JSONException e) {
            e.printStackTrace();
            return group;
        }
    }

    public static ResNote toNote(Resource resource) {
        return GsonProvider.getGson().fromJson(resource.getContent(), ResNote.class);
    }

    /**
     * Empty content gives a fresh Region rather than the null Gson would return.
     */
    public static Region toRegion(Resource resource) {
        if (StringUtils.isEmpty(resource.getContent())) {
            return new Region();
        }
        return GsonProvider.getGson().fromJson(resource.getContent(), Region.class);
    }

    /**
     * Decodes the content twice, as CloudDiskFile1 and as YunPan, to settle the YunPan's id. If
     * either object has a non-empty id, YunPan keeps its own id, or takes the CloudDiskFile1
     * objectId when its own is empty. Empty content returns null. Any exception returns whatever
     * yunPan holds at that point.
     */
    public static Object toYunPan(Resource resource) {
        CloudDiskFile1 cloudDiskFile1;
        YunPan yunPan = null;
        try {
            cloudDiskFile1 = GsonProvider.getGson().fromJson(resource.getContent(), CloudDiskFile1.class);
            if (!StringUtils.isEmpty(resource.getContent())) {
                yunPan = GsonProvider.getGson().fromJson(resource.getContent(), YunPan.class);
                // Example: YunPan id empty and CloudDiskFile1 objectId "A" gives a YunPan id of
                // "A". YunPan id "B" stays "B" whatever the objectId is.
                if (!StringUtils.isEmpty(cloudDiskFile1.getObjectId()) || !StringUtils.isEmpty(yunPan.getId())) {
                    if (StringUtils.isEmpty(yunPan.getId())) {
                        yunPan.setId(cloudDiskFile1.getObjectId());
                    }
                } else {
                    // Reached only when both Gson-mapped ids are empty. objectIdStr is preferred,
                    // then fileId, and the chosen value becomes both objectId and id. For content
                    // whose only id field is fileId "F", both become "F".
                    JSONObject json = new JSONObject(resource.getContent());
                    String objectId = json.optString("objectIdStr");
                    if (StringUtils.isEmpty(objectId)) {
                        objectId = json.optString("fileId");
                    }
                    yunPan.setObjectId(objectId);
                    yunPan.setId(objectId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return yunPan;
    }

    /**
     * Takes id, bbsid, chatid and name from the top level, and the course fields from the first
     * element of course.data only. Unlike toClazz, ids are kept as they are, with no _fy_ prefix
     * removal. If parsing throws, the course assignment below is skipped and the clazz is returned
     * with whatever fields were already set.
     */
    public static Clazz toClazzCourse(Resource resource) {
        Clazz clazz = new Clazz();
        Course course = new Course();
        try {
            JSONObject json = new JSONObject(resource.getContent());
            clazz.id = json.optString("id");
            clazz.bbsid = json.optString("bbsid");
            clazz.chatid = json.optString("chatid");
            clazz.name = json.optString("name");
            JSONObject courseJson = json.optJSONObject("course");
            if (courseJson != null) {
                JSONArray dataArray = courseJson.optJSONArray("data");
                // course.data must exist whenever course does; otherwise the catch is reached
                // before the course is attached.
                if (dataArray.length() > 0) {
                    JSONObject firstCourse = dataArray.optJSONObject(0);
                    course.id = firstCourse.optString("id");
                    course.isMirror = firstCourse.optInt("isMirror", 0);
                    course.imageurl = firstCourse.optString("imageurl");
                    course.name = firstCourse.optString("name");
                    course.teacherfactor = firstCourse.optString("teacherfactor");
                }
            }
            // Attached even when the content has no course object, in which case the course is the
            // empty one made above.
            clazz.course = course;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clazz;
    }

    /**
     * The cataid comes from the app itself, and the cata name is looked up in CataConfig.cataNames
     * under that id. The key is the app's aid. Owner and unit come from the app, but fromInfo
     * replaces them with the account's values.
     */
    public static Resource fromAppInfo(AppInfo appInfo) {
        Resource resource = new Resource();
        resource.setCataid(appInfo.getCataId());
        resource.setCataName(CataConfig.cataNames.get(appInfo.getCataId()));
        resource.setKey(appInfo.getAid());
        // The app's own stored JSON is preferred. Only when it is blank is a small JSON object
        // built from the app's individual getters.
        if (!StringUtils.isBlank(appInfo.getJsonStr())) {
            resource.setContent(appInfo.getJsonStr());
        } else {
            JSONObject content = new JSONObject();
            try {
                content.put("aid", appInfo.getAid());
                content.put("cataid", appInfo.getCataId());
                content.put("appid", appInfo.getAppId());
                content.put("appname", appInfo.getName());
                content.put("appurl", appInfo.getUrl());
                content.put("available", appInfo.getAvailable());
                content.put("needLogin", appInfo.getNeedLogin());
                content.put("loginId", appInfo.getLoginId());
                content.put("description", appInfo.getDescription());
                resource.setContent(content.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        resource.setOwner(appInfo.getOwner());
        resource.setUnitId(appInfo.getUnitId());
        return resource;
    }

    /**
     * The news, video, audio and cata builders differ only in the cataid they stamp, and the cata
     * name looked up for it. Each stores the channel's JSON string verbatim and keys the resource
     * by uuid.
     */
    public static Resource fromNewsChannel(RssChannelInfo rssChannelInfo) {
        Resource resource = new Resource();
        resource.setCataid("100000005");
        resource.setCataName(CataConfig.cataNames.get("100000005"));
        // toNewsChannel reads the uuid back from the content's dxid field, not from this key. The
        // two agree only when the channel's JSON carries a matching dxid.
        resource.setKey(rssChannelInfo.getUuid());
        resource.setContent(rssChannelInfo.getJsonStr());
        return resource;
    }

    public static Resource fromVideoChannel(RssChannelInfo rssChannelInfo) {
        Resource resource = new Resource();
        resource.setCataid("100000011");
        resource.setCataName(CataConfig.cataNames.get("100000011"));
        resource.setKey(rssChannelInfo.getUuid());
        resource.setContent(rssChannelInfo.getJsonStr());
        return resource;
    }

    public static Resource fromAudioChannel(RssChannelInfo rssChannelInfo) {
        Resource resource = new Resource();
        resource.setCataid("100000012");
        resource.setCataName(CataConfig.cataNames.get("100000012"));
        resource.setKey(rssChannelInfo.getUuid());
        resource.setContent(rssChannelInfo.getJsonStr());
        return resource;
    }

    /**
     * toCataChannel reads uuid, channel and imgUrl back from this content, so the channel's JSON
     * must use those key names for a round trip.
     */
    public static Resource fromCataChannel(RssChannelInfo rssChannelInfo) {
        Resource resource = new Resource();
        resource.setCataid("100000008");
        resource.setCataName(CataConfig.cataNames.get("100000008"));
        resource.setKey(rssChannelInfo.getUuid());
        resource.setContent(rssChannelInfo.getJsonStr());
        return resource;
    }

    /**
     * Keys the resource by cfid as a decimal string, so cfid 42 gives key "42". The cata name is a
     * fixed literal, not looked up in cataNames. Only cfid, folderName, subsCount and uid are
     * written. A later toFolderInfo therefore reads cpi, pid and shareType as ""/0, and leaves
     * isOpen at its default.
     */
    public static Resource fromFolderInfo(FolderInfo folderInfo) {
        Resource resource = new Resource();
        resource.setCataid("100000017");
        resource.setCataName("文件夹");
        resource.setKey(folderInfo.getCfid() + "");
        JSONObject content = new JSONObject();
        try {
            content.put("cfid", folderInfo.getCfid());
            content.put("folderName", folderInfo.getFolderName());
            content.put("subsCount", folderInfo.getSubsCount());
            content.put("uid", folderInfo.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set even after a failed put, holding the keys written before the failure.
        resource.setContent(content.toString());
        return resource;
    }

    /**
     * Maps resourceType 2, 5, 3 and 4 to the news, cata, video and audio builders; any other type
     * returns null. These are the same numbers the to*Channel readers stamp. For example,
     * toAudioChannel sets 4, this picks fromAudioChannel, and the resulting cataid 100000012 leads
     * toResourceObject back to toAudioChannel.
     */
    public static Resource fromChannelInfo(RssChannelInfo rssChannelInfo) {
        if (rssChannelInfo.getResourceType() == 2) {
            return fromNewsChannel(rssChannelInfo);
        }
        if (rssChannelInfo.getResourceType() == 5) {
            return fromCataChannel(rssChannelInfo);
        }
        if (rssChannelInfo.getResourceType() == 3) {
            return fromVideoChannel(rssChannelInfo);
        }
        if (rssChannelInfo.getResourceType() == 4) {
            return fromAudioChannel(rssChannelInfo);
        }
        return null;
    }

    /**
     * Accepts an AppInfo or an RssChannelInfo and returns null for anything else. In both cases
     * owner and unit id are overwritten with the account's uid and fid, whatever the built
     * resource held.
     */
    public static Resource fromInfo(Object obj, Account account) {
        Resource resource;
        if (obj instanceof AppInfo) {
            Resource appResource = fromAppInfo((AppInfo) obj);
            appResource.setOwner(account.getUid());
            appResource.setUnitId(account.getFid());
            resource = appResource;
        } else if (obj instanceof RssChannelInfo) {
            RssChannelInfo rssChannelInfo = (RssChannelInfo) obj;
            Resource channelResource = fromChannelInfo(rssChannelInfo);
            if (channelResource != null) {
                channelResource.setContent(rssChannelInfo.getJsonStr());
                channelResource.setOwner(account.getUid());
                channelResource.setUnitId(account.getFid());
            }
            resource = channelResource;
        } else {
            resource = null;
        }
        return resource;
    }

    /**
     * Fills a Course from the content, with one Clazz per entry of the clazz array. Any exception
     * is caught, and the course is returned with the fields set before the failure, without
     * clazzList.
     */
    public static Course toTeacherCourse(Resource resource) {
        int i = 0;
        Course course = new Course();
        JSONObject json = null;
        ArrayList<Clazz> clazzList = new ArrayList<>();
        try {
            json = new JSONObject(resource.getContent());
            String id = json.optString("id");
            course.id = id;
            // Keeps only the text after the first "_fy_". Example: "abc_fy_123" has "_fy_" at
            // index 3, so substring(3 + 4) gives "123". An id without the marker is kept whole.
            if (!TextUtil.isEmpty(id)) {
                int markerIndex = id.indexOf("_fy_");
                if (markerIndex > -1) {
                    course.id = id.substring("_fy_".length() + markerIndex);
                }
            }
            JSONObject person = json.optJSONObject("person");
            if (person != null) {
                // When person is present, person.data must be a non-empty array. Otherwise this
                // chained call throws, the catch ends parsing, and every later field stays at its
                // default.
                course.createrid = person.optJSONArray("data").optJSONObject(0).optString("userid");
            }
            course.isMirror = json.optInt("isMirror", 0);
            course.fid = json.optString("fid");
            course.isCourseSquare = json.optInt("isCourseSquare", 0);
            course.courseSquareUrl = json.optString("courseSquareUrl");
            course.imageurl = json.optString("imageurl");
            course.schools = json.optString("schools");
            course.cpi = json.optString("cpi");
            course.name = json.optString("name");
            course.teacherfactor = json.optString("teacherfactor");
            course.roletype = json.optInt("roletype");
            course.bbsid = json.optString("bbsid");
            JSONArray clazzArray = json.optJSONArray("clazz");
            if (clazzArray != null && clazzArray.length() != 0) {
                // Walks the clazz array in order, so clazzList keeps the array's order. An empty
                // or missing array leaves the list empty, but it is still assigned.
                while (true) {
                    if (i >= clazzArray.length()) {
                        break;
                    }
                    JSONObject clazzJson = clazzArray.optJSONObject(i);
                    Clazz clazz = new Clazz();
                    clazz.id = clazzJson.optString("clazzId");
                    clazz.name = clazzJson.optString("clazzName");
                    clazz.studentcount = clazzJson.optInt("clazzStudentCount");
                    clazz.chatid = clazzJson.optString("chatid");
                    clazzList.add(clazz);
                    i++;
                }
            }
            course.clazzList = clazzList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return course;
    }

    /**
     * Fills a Clazz from the top-level fields, and its Course from the first element of
     * course.data. Both ids drop everything up to and including the first "_fy_", as in
     * toTeacherCourse. If parsing throws, the course assignment is skipped and the clazz keeps the
     * fields set so far.
     */
    public static Clazz toClazz(Resource resource) {
        Clazz clazz = new Clazz();
        Course course = new Course();
        try {
            JSONObject json = new JSONObject(resource.getContent());
            String id = json.optString("id");
            clazz.isthirdaq = json.optInt("isthirdaq");
            clazz.cpi = json.optString("cpi");
            clazz.information = json.optInt("information");
            clazz.discuss = json.optInt("discuss");
            clazz.knowledgeId = json.optString("knowledgeId");
            clazz.comeFrom = json.optInt("comeFrom");
            clazz.id = id;
            if (!TextUtil.isEmpty(id)) {
                int markerIndex = id.indexOf("_fy_");
                if (markerIndex > -1) {
                    clazz.id = id.substring("_fy_".length() + markerIndex);
                    // A stripped id also forces isthirdaq to 0, overriding the value read from the
                    // content above.
                    clazz.isthirdaq = 0;
                }
            }
            clazz.bbsid = json.optString("bbsid");
            clazz.isretire = json.optInt("isretire");
            clazz.chatid = json.optString("chatid");
            clazz.isstart = json.optBoolean("isstart");
            clazz.roletype = json.optInt("roletype");
            clazz.studentcount = json.optInt("studentcount");
            clazz.name = json.optString("name");
            JSONObject courseJson = json.optJSONObject("course");
            if (courseJson != null) {
                JSONArray dataArray = courseJson.optJSONArray("data");
                // data must be present whenever course is; otherwise the catch is reached and
                // clazz.course stays unassigned.
                if (dataArray.length() > 0) {
                    JSONObject firstCourse = dataArray.optJSONObject(0);
                    String courseId = firstCourse.optString("id");
                    course.isCourseSquare = firstCourse.optInt("isCourseSquare", 0);
                    course.courseSquareUrl = firstCourse.optString("courseSquareUrl");
                    course.id = courseId;
                    if (!TextUtil.isEmpty(courseId)) {
                        int courseMarkerIndex = courseId.indexOf("_fy_");
                        if (courseMarkerIndex > -1) {
                            course.id = courseId.substring("_fy_".length() + courseMarkerIndex);
                        }
                    }
                    course.isMirror = firstCourse.optInt("isMirror", 0);
                    course.fid = firstCourse.optString("fid");
                    course.imageurl = firstCourse.optString("imageurl");
                    course.name = firstCourse.optString("name");
                    course.schools = firstCourse.optString("schools");
                    course.teacherfactor = firstCourse.optString("teacherfactor");
                }
            }
            clazz.course = course;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clazz;
    }

    /**
     * Field names match what fromFolderInfo writes, plus cpi, isOpen, pid and shareType, which
     * read as ""/0 when absent. The unit id comes from the resource, not the content.
     */
    public static FolderInfo toFolderInfo(Resource resource) {
        FolderInfo folderInfo = new FolderInfo();
        try {
            JSONObject json = new JSONObject(resource.getContent());
            folderInfo.setCfid(json.optLong("cfid"));
            folderInfo.setFolderName(json.optString("folderName"));
            folderInfo.setSubsCount(json.optInt("subsCount"));
            folderInfo.setUid(json.optString("uid"));
            folderInfo.setCpi(json.optString("cpi"));
            // isOpen is set only when the key exists, so FolderInfo's own default is kept
            // otherwise.
            if (json.has("isOpen")) {
                folderInfo.setIsOpen(json.optString("isOpen"));
            }
            folderInfo.setPid(json.optLong("pid"));
            folderInfo.setUnitId(resource.getUnitId());
            folderInfo.setShareType(json.optInt("shareType"));
            return folderInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return folderInfo;
        }
    }

    /**
     * The cfid comes from the resource id, not the content. A non-numeric id makes parseLong
     * throw, and the catch then returns the folder with every other field unset. An empty id
     * leaves cfid at its default and parsing continues.
     */
    public static FolderInfo toFolderDetail(Resource resource) {
        FolderInfo folderInfo = new FolderInfo();
        try {
            JSONObject json = new JSONObject(resource.getContent());
            if (!TextUtil.isEmpty(resource.getId())) {
                folderInfo.setCfid(Long.parseLong(resource.getId()));
            }
            folderInfo.setPid(json.optLong("pid"));
            folderInfo.setFolderName(json.optString("folderName"));
            folderInfo.setLogopath(json.optString("logopath"));
            folderInfo.setUseClientTool(json.optInt("useClientTool"));
            folderInfo.setHasSubItem(json.optInt("hasSubItem"));
            folderInfo.setResurl(json.optString("resurl"));
            folderInfo.setUid(json.optString("uid"));
            folderInfo.setUnitId(resource.getUnitId());
            return folderInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return folderInfo;
        }
    }

    /**
     * Follows the same cataid tests as toResourceObject, but returns collection records for the
     * four channel cataids instead of channel objects. Cataid 100000002 and every other unlisted
     * id return null.
     */
    public static Object toInfoByCata(Resource resource) {
        if (CataConfig.isAppCata(resource.getCataid())) {
            return toAppInfo(resource);
        }
        if (Objects.equals(resource.getCataid(), "100000002")) {
            return null;
        }
        if (Objects.equals(resource.getCataid(), "100000005")) {
            return toNewsCollection(resource);
        }
        if (Objects.equals(resource.getCataid(), "100000008")) {
            return toCataCollection(resource);
        }
        if (Objects.equals(resource.getCataid(), "100000011")) {
            return toVideoCollection(resource);
        }
        if (Objects.equals(resource.getCataid(), "100000012")) {
            return toAudioCollection(resource);
        }
        return null;
    }

    /**
     * Null content gives null. Otherwise ResWeb.parse decides the result.
     */
    public static Object toWeb(Resource resource) {
        if (resource.getContent() != null) {
            return ResWeb.parse(resource.getContent());
        }
        return null;
    }

    /**
     * Owner and unit id are copied before parsing, so they survive a parse failure. AppInfoParser
     * fills the remaining fields into the same object.
     */
    public static AppInfo toAppInfo(Resource resource) {
        AppInfo appInfo = new AppInfo();
        appInfo.setOwner(resource.getOwner());
        appInfo.setUnitId(resource.getUnitId());
        try {
            AppInfoParser.parse(new JSONObject(resource.getContent()), appInfo);
            return appInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return appInfo;
        }
    }

    /**
     * Copies six named fields. A parse failure returns the empty ResVideo.
     */
    public static Object toVideo(Resource resource) {
        ResVideo resVideo = new ResVideo();
        try {
            JSONObject json = new JSONObject(resource.getContent());
            resVideo.setSeriesid(json.optString("seriesid"));
            resVideo.setTitle(json.optString("title"));
            resVideo.setImgUrl(json.optString("imgUrl"));
            resVideo.setCreator(json.optString("creator"));
            resVideo.setCandownload(json.optInt("candownload"));
            resVideo.setVideoItemUrl(json.optString("videoItemUrl"));
            return resVideo;
        } catch (JSONException e) {
            e.printStackTrace();
            return resVideo;
        }
    }

    /**
     * The uuid is read from dxid, the channel name from audioName and the episode count from
     * itemCount. The type is fixed at 4, which fromChannelInfo maps back to fromAudioChannel.
     */
    public static RssChannelInfo toAudioChannel(Resource resource) {
        RssChannelInfo rssChannelInfo = new RssChannelInfo();
        try {
            JSONObject json = new JSONObject(resource.getContent());
            rssChannelInfo.setUuid(json.optString("dxid"));
            rssChannelInfo.setCataId(json.optString("cataid"));
            rssChannelInfo.setChannel(json.optString("audioName"));
            rssChannelInfo.setEpisode(json.optInt("itemCount"));
            rssChannelInfo.setResourceType(4);
            return rssChannelInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return rssChannelInfo;
        }
    }

    /**
     * Starts from baseCollectionInfo, then overlays the audio fields under the same keys
     * toAudioChannel reads. A parse failure still returns the base record with owner and unit
     * filled.
     */
    public static RssCollectionsInfo toAudioCollection(Resource resource) {
        RssCollectionsInfo baseCollectionInfo = baseCollectionInfo(resource);
        try {
            JSONObject json = new JSONObject(resource.getContent());
            baseCollectionInfo.setSiteId(json.optString("dxid"));
            baseCollectionInfo.setSiteName(json.optString("audioName"));
            baseCollectionInfo.setAudioEpisode(json.optInt("itemCount"));
            baseCollectionInfo.setResourceType(4);
            return baseCollectionInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return baseCollectionInfo;
        }
    }

    /**
     * Reads dxid, npName, coverUrl, cover and appurl, and fixes the type at 2, the value
     * fromChannelInfo maps to fromNewsChannel.
     */
    public static RssChannelInfo toNewsChannel(Resource resource) {
        RssChannelInfo rssChannelInfo = new RssChannelInfo();
        try {
            JSONObject json = new JSONObject(resource.getContent());
            rssChannelInfo.setUuid(json.optString("dxid"));
            rssChannelInfo.setChannel(json.optString("npName"));
            rssChannelInfo.setLogoUrl(json.optString("coverUrl"));
            rssChannelInfo.setImgUrl(json.optString("cover"));
            rssChannelInfo.setAppurl(json.optString("appurl"));
            rssChannelInfo.setResourceType(2);
            return rssChannelInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return rssChannelInfo;
        }
    }

    /**
     * The site id and name come from dxid and npName, and the cover and logo from cover and
     * coverUrl. The type is fixed at 2.
     */
    public static RssCollectionsInfo toNewsCollection(Resource resource) {
        RssCollectionsInfo baseCollectionInfo = baseCollectionInfo(resource);
        baseCollectionInfo.setCateId(resource.getCataid());
        baseCollectionInfo.setCateName(resource.getCataName());
        try {
            JSONObject json = new JSONObject(resource.getContent());
            baseCollectionInfo.setSiteId(json.optString("dxid"));
            baseCollectionInfo.setSiteName(json.optString("npName"));
            baseCollectionInfo.setCover(json.optString("cover"));
            baseCollectionInfo.setLogoUrl(json.optString("coverUrl"));
            baseCollectionInfo.setResourceType(2);
            return baseCollectionInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return baseCollectionInfo;
        }
    }

    /**
     * The type is fixed at 3, which fromChannelInfo maps to fromVideoChannel.
     */
    public static RssChannelInfo toVideoChannel(Resource resource) {
        RssChannelInfo rssChannelInfo = new RssChannelInfo();
        try {
            JSONObject json = new JSONObject(resource.getContent());
            rssChannelInfo.setUuid(json.optString("dxid"));
            rssChannelInfo.setChannel(json.optString("videoName"));
            // The content's seriesId is stored in the channel's cataName field.
            rssChannelInfo.setCataName(json.optString("seriesId"));
            rssChannelInfo.setImgUrl(json.optString("cover"));
            rssChannelInfo.setVideoOwner(json.optString("author"));
            rssChannelInfo.setResourceType(3);
            return rssChannelInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return rssChannelInfo;
        }
    }

    public static RssCollectionsInfo toVideoCollection(Resource resource) {
        RssCollectionsInfo baseCollectionInfo = baseCollectionInfo(resource);
        try {
            JSONObject json = new JSONObject(resource.getContent());
            baseCollectionInfo.setSiteId(json.optString("dxid"));
            baseCollectionInfo.setSiteName(json.optString("videoName"));
            // Replaces the cate name copied from the resource with the content's seriesId; author
            // is stored in abstracts.
            baseCollectionInfo.setCateName(json.optString("seriesId"));
            baseCollectionInfo.setCover(json.optString("cover"));
            baseCollectionInfo.setAbstracts(json.optString("author"));
            baseCollectionInfo.setResourceType(3);
            return baseCollectionInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return baseCollectionInfo;
        }
    }

    /**
     * Reads the same key names fromCataChannel's content must carry, and fixes the type at 5.
     */
    public static RssChannelInfo toCataChannel(Resource resource) {
        RssChannelInfo rssChannelInfo = new RssChannelInfo();
        try {
            JSONObject json = new JSONObject(resource.getContent());
            rssChannelInfo.setCataId(json.optString("cataid"));
            rssChannelInfo.setCataName(json.optString("cataName"));
            rssChannelInfo.setUuid(json.optString("uuid"));
            rssChannelInfo.setChannel(json.optString("channel"));
            rssChannelInfo.setLogoUrl(json.optString("imgUrl"));
            rssChannelInfo.setSorder(json.optInt("sorder"));
            rssChannelInfo.setResourceType(5);
            return rssChannelInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return rssChannelInfo;
        }
    }

    /**
     * Cate id and name come from the content's cataid and cataName, replacing the resource values
     * set by baseCollectionInfo.
     */
    public static RssCollectionsInfo toCataCollection(Resource resource) {
        RssCollectionsInfo baseCollectionInfo = baseCollectionInfo(resource);
        try {
            JSONObject json = new JSONObject(resource.getContent());
            baseCollectionInfo.setCateId(json.optString("cataid"));
            baseCollectionInfo.setCateName(json.optString("cataName"));
            baseCollectionInfo.setSiteId(json.optString("uuid"));
            baseCollectionInfo.setSiteName(json.optString("channel"));
            baseCollectionInfo.setLogoUrl(json.optString("imgUrl"));
            baseCollectionInfo.setResourceType(5);
            return baseCollectionInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return baseCollectionInfo;
        }
    }

    /**
     * Shared starting record for the four collection readers. It copies the resource's cataid,
     * cata name, owner and unit id, which the callers then partly overwrite from the content.
     */
    public static RssCollectionsInfo baseCollectionInfo(Resource resource) {
        RssCollectionsInfo rssCollectionsInfo = new RssCollectionsInfo();
        rssCollectionsInfo.setCateId(resource.getCataid());
        rssCollectionsInfo.setCateName(resource.getCataName());
        rssCollectionsInfo.setOwner(resource.getOwner());
        rssCollectionsInfo.setUnitId(resource.getUnitId());
        return rssCollectionsInfo;
    }
}
