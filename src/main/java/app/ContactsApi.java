package app;

import android.content.Context;
import android.net.Uri;

import org.apache.http.NameValuePair;

import java.util.List;

/** Addresses of the server's pages and calls (contacts, notes, resources, uploads). */
public class ContactsApi {

    public static final String NOTE_HOST = "https://study-api.example/";

    public static String getPraiseUrl(Context context, String cid) {
        return praiseUrl("praise", cid);
    }

    public static String getCancelPraiseUrl(Context context, String cid) {
        return praiseUrl("cancelPraise", cid);
    }

    private static String praiseUrl(String action, String cid) {
        return Uri.parse(getNoteSyncUrl(action)).buildUpon().appendQueryParameter("cid", cid)
                .appendQueryParameter("puid", com.elnoren.study.account.AccountManager.getInstance().getAccount().getPuid())
                .build().toString();
    }

    /** The server's notes of notebook cid ("0" the root) with praise, reply and read counters. */
    public static String getShareNoteListUrl(Context context, String puid, String cid, String keyword, int type,
                                             String lastValue, int pageSize, int imageWidth, int page, int maxWidth) {
        return Uri.parse(getNoteSyncUrl("shareNoteList")).buildUpon().appendQueryParameter("puid", puid)
                .appendQueryParameter("cid", cid).appendQueryParameter("keyword", keyword)
                .appendQueryParameter("pageSize", String.valueOf(pageSize))
                .appendQueryParameter("imgWidth", String.valueOf(imageWidth))
                .appendQueryParameter("page", String.valueOf(page)).build().toString();
    }

    public static String getRecycleBinCountUrl(String puid) {
        return getNoteSyncUrl("recycleBinCount") + "?puid=" + Uri.encode(puid);
    }

    /** apis/note/<action>: the note sync, draft and recycle-bin services. */
    public static String getNoteSyncUrl(String action) {
        return NOTE_HOST + "apis/note/" + action;
    }

    public static String getResourceLibraryUrl() {
        return "https://mobile.example/resource/library";
    }

    public static String getFileUploadUrl(String folderId, int maxCount, String supports) {
        return "https://pan.example/pcupload?folderId=" + (folderId == null ? "" : folderId) + "&maxCount=" + maxCount
                + "&supports=" + supports;
    }

    public static final String CONTACTS_HOST = "https://contacts.example/";

    private static Uri.Builder contactsUrl(String path) {
        return Uri.parse(CONTACTS_HOST + "apis/contacts/" + path).buildUpon()
                .appendQueryParameter("puid", com.elnoren.study.account.AccountManager.getInstance().getAccount().getPuid());
    }

    /** A page of the departments of the user's team. */
    public static String getTeamDeptsUrl(Context context, int page, int pageSize) {
        return getTeamDeptsByMd5Url(context, "", page, pageSize);
    }

    /** The same, with the mcode of the list that the app holds. */
    public static String getTeamDeptsByMd5Url(Context context, String md5, int page, int pageSize) {
        return contactsUrl("teamDepts").appendQueryParameter("mcode", md5).appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("pageSize", String.valueOf(pageSize)).build().toString();
    }

    /** The units that the user belongs to. */
    public static String getUnitsUrl() {
        return contactsUrl("units").build().toString();
    }

    /** A page of the departments of unit fid ("unit"), or of the user's own groups ("custom"). */
    public static String getUnitDeptsUrl(Context context, String type, String fid, int page, int pageSize, String md5) {
        return contactsUrl("unitDepts").appendQueryParameter("type", type).appendQueryParameter("fid", fid)
                .appendQueryParameter("page", String.valueOf(page)).appendQueryParameter("pageSize", String.valueOf(pageSize))
                .appendQueryParameter("mcode", md5).build().toString();
    }

    /** A page of who belongs to which department of unit fid, after the row lastValue/lastAuxValue. */
    public static String getPersonDeptsUrl(Context context, String fid, int pageSize, long lastValue, String lastAuxValue) {
        return contactsUrl("personDepts").appendQueryParameter("fid", fid).appendQueryParameter("pageSize", String.valueOf(pageSize))
                .appendQueryParameter("lastValue", String.valueOf(lastValue)).appendQueryParameter("lastAuxValue", lastAuxValue)
                .build().toString();
    }

    /** A page of the people of unit fid ("byunit") or of the user's groups ("bycustom"). */
    public static String getCataPersonsUrl(Context context, String type, String cataid, String keyword, String noCache,
                                           String fid, String deptid, String pageSize, String lastValue, String lastAuxValue) {
        return contactsUrl("persons").appendQueryParameter("type", type).appendQueryParameter("fid", fid)
                .appendQueryParameter("noCache", noCache).appendQueryParameter("pageSize", pageSize)
                .appendQueryParameter("lastValue", lastValue).appendQueryParameter("lastAuxValue", lastAuxValue)
                .build().toString();
    }

    /** A page of the changes to the people of unit fid since lastTime. */
    public static String getIncrementalPersonsUrl(Context context, String fid, int pageSize, long lastTime, String lastAuxValue) {
        return contactsUrl("personChanges").appendQueryParameter("fid", fid).appendQueryParameter("pageSize", String.valueOf(pageSize))
                .appendQueryParameter("lastTime", String.valueOf(lastTime)).appendQueryParameter("lastAuxValue", lastAuxValue)
                .build().toString();
    }

    public static final String GROUP_HOST = "https://groupyd.example/";

    /** The reply tool page of the group server for an app type. */
    public static String getReplyWebUrl(Context context, int appType) {
        return GROUP_HOST + "pages/reply?appType=" + appType;
    }

    /** The board page of a group's topics. */
    public static String getBbsUrl(Context context, int appType, String bbsid, String groupId) {
        return GROUP_HOST + "pages/bbs?appType=" + appType + "&bbsid=" + Uri.encode(bbsid) + "&groupId=" + Uri.encode(groupId);
    }

    /** The pairs as a URL-encoded query. */
    public static String buildQuery(List<? extends NameValuePair> pairs) {
        StringBuilder query = new StringBuilder();
        for (NameValuePair pair : pairs) {
            query.append(query.length() == 0 ? "" : "&").append(pair.getName()).append('=').append(Uri.encode(pair.getValue()));
        }
        return query.toString();
    }

    /** The query with its MD5 sign appended as enc. */
    public static String buildSignedQuery(List<? extends NameValuePair> pairs) {
        String query = buildQuery(pairs);
        return query + "&enc=" + app.core.base.security.Md5Utils.encode(query);
    }
}
