/*
 * Turns what the editor panel picked into one CLIENT_WEB_EXTRAINFO message per pick. Items that
 * already live on a server (files, resources, groups, cloud items, notes, chat groups,
 * attachments) are turned into JSON and sent at once. Images and videos become local Files first,
 * then go through upload. upload binds the UploadService, posts all files together and forwards
 * only the "data" member of the server's answer. openCamera, selectVideo and editImages only start
 * screens; their results return to the caller's onActivityResult, which then calls one of the
 * upload methods. No state is kept between calls apart from the constant address.
 */
package e.g.u.n2.b0;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;

import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.mobile.clouddisk.ThirdCloudData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.UploadService;
import com.fanzhou.common.AlbumItem;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.common.util.ToastUtils;
import app.common.util.upload.UnitListFragment;
import app.webapp.protocol.ProtocolBase;
import e.o.g.GsonProvider;

/**
 * Hands what the editor panel's tools picked to the web editor as CLIENT_WEB_EXTRAINFO
 * {"type":..., "data":...}; local files are first uploaded through the UploadService, and the data
 * is then the upload server's answer for them.
 */
public class EditorUploadController {

    /**
     * Every upload posts here, whatever its type.
     */
    public static final String UPLOAD_URL = "https://pan.example/upload";

    /**
     * For example, type "image" with a JSON array arr sends the string {"type":"image","data":arr}
     * under the name CLIENT_WEB_EXTRAINFO.
     */
    private static void send(ProtocolBase callback, String type, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("type", type);
        result.add("data", data);
        callback.sendProtocol("CLIENT_WEB_EXTRAINFO", result.toString());
    }

    /**
     * Java picks the JsonElement overload when the argument is already JSON. Other values, such as
     * lists of beans, are turned into a Gson tree here, so a list arrives in the editor as a JSON
     * array.
     */
    private static void send(ProtocolBase callback, String type, Object items) {
        send(callback, type, GsonProvider.getGson().toJsonTree(items));
    }

    /**
     * An empty list returns before binding, so the editor receives no message for it.
     */
    private static void upload(final ProtocolBase callback, final String type, List<File> files) {
        if (files.isEmpty()) {
            return;
        }
        // Part names follow the list order: three files become file0, file1 and file2. The
        // LinkedHashMap keeps that order when the parts are posted.
        final Map<String, File> parts = new LinkedHashMap<>();
        for (int i = 0; i < files.size(); i++) {
            parts.put("file" + i, files.get(i));
        }
        // The application context is used for the binding and the toast, so they are not tied to
        // the calling activity's lifetime.
        final Context context = callback.getActivity().getApplicationContext();
        // BIND_AUTO_CREATE creates the service if it is not running; the upload starts only once
        // onServiceConnected runs.
        context.bindService(new Intent(context, UploadService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The connection is kept so that both completion paths can unbind it when the
                // upload ends.
                final ServiceConnection connection = this;
                ((UploadService.UploadBinder) service).upload(type, UPLOAD_URL, null, parts, null, 0, new UnitListFragment() {
                    // Progress is not reported to the editor.
                    @Override
                    public void onProgress(String category, long sent, long total) {
                    }

                    @Override
                    public void onComplete(String category, String response) {
                        // The connection is released before the answer is parsed, so a parse
                        // failure still leaves the service unbound.
                        context.unbindService(connection);
                        // The response must be a JSON object. Only its "data" member is forwarded;
                        // if it is missing, "data" goes out as JSON null.
                        send(callback, type, new JsonParser().parse(response).getAsJsonObject().get("data"));
                    }

                    @Override
                    public void onError(String category, Throwable error) {
                        // On failure the connection is released and a short toast is shown; the
                        // editor receives no message.
                        context.unbindService(connection);
                        ToastUtils.showShort(context, "上传失败");
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * Resolves a Uri to a local File. A content Uri is copied into cache/picked; any other Uri is
     * mapped straight to a path.
     */
    private static File file(Activity activity, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                if (in != null) {
                    // The name falls back to the Uri's last path segment, and to "video" if there
                    // is none.
                    String name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "video";
                    try (Cursor c = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                        // The provider's display name wins whenever it gives one.
                        if (c != null && c.moveToFirst() && c.getString(0) != null) {
                            name = c.getString(0);
                        }
                    }
                    File dir = new File(activity.getCacheDir(), "picked");
                    dir.mkdirs();
                    // getName() keeps only the last path component, so a display name like
                    // "a/b.mp4" becomes "b.mp4" and the copy stays inside picked. A later pick
                    // with the same name overwrites the earlier copy.
                    File copy = new File(dir, new File(name).getName());
                    try (OutputStream out = new FileOutputStream(copy)) {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read returns -1 at end of stream.
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    return copy;
                }
            } catch (IOException e) {
                // After a copy error, the code falls through to the plain mapping below.
                e.printStackTrace();
            }
        }
        return new File("file".equals(uri.getScheme()) || uri.getScheme() == null ? uri.getPath() : uri.getSchemeSpecificPart());
    }

    /**
     * The camera's result returns to the fragment under requestCode.
     */
    public void openCamera(Fragment fragment, int maxCount, int minCount, int type, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), JCameraActivity.class);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("type", type);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the system content picker limited to videos; the pick returns to the activity under
     * pickCode.
     */
    public static void selectVideo(Activity activity, int pickCode, int captureCode) {
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), pickCode);
    }

    public void editImages(Activity activity, ArrayList<AlbumItem> images, int requestCode, String uploadParams,
                           String uploadConfig) {
        // Paths are joined with commas, for example "/a.jpg,/b.jpg"; uploadEditedImages splits
        // this same format.
        StringBuilder paths = new StringBuilder();
        for (AlbumItem image : images) {
            paths.append(paths.length() == 0 ? "" : ",").append(image.getMediaPath());
        }
        // The image editor edits the first image in place and hands the whole list back.
        Intent intent = new Intent(activity, EditImageActivity.class).putExtra("images", paths.toString())
                .putExtra("filePath", images.isEmpty() ? null : images.get(0).getMediaPath());
        // Upload params and config go to the editor unchanged.
        intent.putExtra("uploadParams", uploadParams).putExtra("uploadConfig", uploadConfig);
        activity.startActivityForResult(intent, requestCode);
    }

    public void uploadImages(ArrayList<AlbumItem> images, ProtocolBase callback) {
        List<File> files = new ArrayList<>();
        for (AlbumItem image : images) {
            files.add(new File(image.getMediaPath()));
        }
        upload(callback, "image", files);
    }

    public void uploadEditedImages(String paths, int cameraType, ProtocolBase callback) {
        List<File> files = new ArrayList<>();
        // Empty pieces are skipped: "/a.jpg,,/b.jpg" gives two files, and "" gives none, so
        // nothing is sent.
        for (String path : paths.split(",")) {
            if (!path.isEmpty()) {
                files.add(new File(path));
            }
        }
        upload(callback, "image", files);
    }

    public void uploadVideo(Activity activity, Uri uri, ProtocolBase callback) {
        List<File> files = new ArrayList<>();
        files.add(file(activity, uri));
        upload(callback, "video", files);
    }

    public void uploadCapturedVideo(Activity activity, Uri uri, int cameraType, long duration, ProtocolBase callback) {
        // A captured video goes the same way as a picked one.
        uploadVideo(activity, uri, callback);
    }

    /**
     * These items are not uploaded; they are serialised and sent at once under type "file".
     */
    public void uploadFiles(ArrayList files, ProtocolBase callback) {
        send(callback, "file", files);
    }

    public void uploadResources(List<Resource> resources, ProtocolBase callback) {
        send(callback, "resource", resources);
    }

    public void uploadGroups(List<Group> groups, ProtocolBase callback) {
        send(callback, "group", groups);
    }

    /**
     * Both this list form and the single ThirdCloudData form below use type "cloud".
     */
    public void uploadCloudFiles(List<Object> files, ProtocolBase callback) {
        send(callback, "cloud", files);
    }

    public void uploadCloudData(ThirdCloudData data, ProtocolBase callback) {
        send(callback, "cloud", data);
    }

    public void uploadNotes(Activity activity, ArrayList notes, ProtocolBase callback, int canSelectFile) {
        send(callback, "note", notes);
    }

    public void uploadChatGroups(ArrayList groups, ProtocolBase callback) {
        send(callback, "chatGroup", groups);
    }

    /**
     * The JSON text is parsed so it is embedded in "data" as JSON, not as a quoted string.
     */
    public void uploadAttachment(String json, ProtocolBase callback) {
        send(callback, "attachment", new JsonParser().parse(json));
    }
}
