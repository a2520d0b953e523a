package app;

import android.content.Context;
import android.net.Uri;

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
}
