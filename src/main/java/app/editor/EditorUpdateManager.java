/*
 * Keeps the HTML editor pages that web views load, and picks which copy each page URL points to.
 * prepareEditor copies the bundled asset editor into localEditorDir on a background task and then
 * asks the update service whether a newer build exists. downloadEditor fetches a zip, and
 * unzipAndVerify extracts it to a temporary folder and checks it against its md5.txt. Only after
 * that check does it swap the folder into htmlEditorDir and store the new version in shared
 * preferences. The URL getters try an offline editor under the app root directory first, then the
 * downloaded copy, then the local copy, and finally the asset URL. Editor-changed events reach the
 * listener on the main thread through handler.
 */
package app.editor;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.libhtmleditor.bean.EditorUpdateResponse;
import com.elnoren.mobile.study.model.Data;

import app.toolbar.ToolbarBase;

import app.common.AppDirs;
import app.client.security.ResourceKeyUtils;
import app.editorinfo.EditorInfoApi;
import app.task.BackgroundTask;
import app.base.task.TaskCallback;
import app.task.TaskExecutor;
import app.main.base.log.Logger;
import app.network.ApiClientFactory;
import app.core.library.network.ApiResult;
import app.router.ProfileNavigator;
import app.download.DownloadListener;
import app.study.prefs.SharedPrefs;
import app.util.ZipUtils;
import e.o.AppConfig;
import app.io.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

public class EditorUpdateManager extends ToolbarBase {
    public static final String TAG = "EditorUpdateManager";
    public static final String VERSION_KEY = "SP_CUR_HTML_EDITOR_VERSION";

    /**
     * Floor applied to the saved version. getEditorVersion never reports less than this, and the
     * URL getters prefer a downloaded copy only when the saved version is strictly above it.
     */
    public static final int MIN_EDITOR_VERSION = 391;// 默认最小版本号为MIN_EDITOR_VERSION

    /**
     * Single shared instance, replaced by getInstance whenever the held context differs from the
     * caller's application context.
     */
    public static EditorUpdateManager instance;

    /**
     * Main-looper handler, used for the delayed check and to deliver editor-changed events on the
     * UI thread.
     */
    public Handler handler;
    public EditorUpdateListener updateListener;

    /**
     * Destination of verified downloads (files/htmlEditor), replaced as a whole by unzipAndVerify.
     */
    public File htmlEditorDir;// 可用目录
    /**
     * Fresh copy of the bundled assets (files/localEditorDir), wiped and re-copied by
     * prepareEditor on each run while localEditorReady is false.
     */
    public File localEditorDir;// 本地固定目录
    /**
     * Set once editor.html is present in localEditorDir; while it is true, prepareEditor skips the
     * copy and goes straight to the version request.
     */
    public boolean localEditorReady;

    public EditorUpdateManager(Context context) {
        super(context);
        handler = new Handler(Looper.getMainLooper());

        localEditorReady = false;

        this.htmlEditorDir = new File(context.getFilesDir(), "htmlEditor");
        this.localEditorDir = new File(context.getFilesDir(), "localEditorDir");
    }

    /**
     * The instance is always built from the application context, not the passed one. A replacement
     * starts with no update listener or status callback, so anything set on the old instance is
     * not carried over.
     */
    public static EditorUpdateManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new EditorUpdateManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 检查编辑器版本，并根据情况下载到磁盘
     */
    public void checkUpdateDelayed(long delay) {
        // 延时检查升级
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // delay is in milliseconds, as Handler.postDelayed takes it; prepareEditor then
                // starts on the main thread and moves its file work to a background task.
                prepareEditor();
            }
        }, delay);
    }

    /**
     * 拷贝本地编辑器到磁盘，然后获取最新版本
     */
    public void prepareEditor() {
        // The first run, or any run after a copy that lacked editor.html, wipes the local folder
        // and copies the bundled assets into it again.
        if (!localEditorReady) {
            TaskExecutor.getInstance().execute(new BackgroundTask<Object>() {
                @Override
                public Object doInBackground() {
                    // 清理本地编辑器目录
                    FileUtils.delete(localEditorDir);
                    // 拷贝本地编辑器到磁盘
                    copyFolderFromAssets(context, "editor", localEditorDir.getPath());
                    // Posts onEditorChanged to the main thread right after the copy, before the
                    // completeness check below.
                    notifyEditorChanged();
                    // 磁盘版编辑器完整性检查（存在编辑器首页）
                    File localEditorHome = new File(localEditorDir, "/editor.html");
                    // Completeness is judged only by the presence of editor.html; a partial copy
                    // that includes it still counts as ready.
                    if (localEditorHome.isFile()) {
                        localEditorReady = true;
                    }
                    return null;
                }
            }).setCallback(new TaskCallback<Object>() {
                @Override
                public void onComplete(Object o) {
                    // requestVersion runs only after the background copy returns, whether or not
                    // editor.html ended up in place.
                    requestVersion();
                }

                @Override
                public void onError(Throwable t) {

                }
            });
        } else {
            requestVersion();
        }
    }

    private void requestVersion() {
        // Sends getEditorVersion, which is floored at MIN_EDITOR_VERSION, while the decision below
        // compares against the raw saved version. Example: with nothing saved, 391 is sent; a
        // reply with version 395 gives 0 < 395, so the zip is downloaded.
        ApiClientFactory.create("https://editor-updates.example/").create(EditorInfoApi.class)
                .getEditorInfo(getEditorVersion() + "")
                .observeForever(new Observer<ApiResult<Data<EditorUpdateResponse>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResult<Data<EditorUpdateResponse>> apiResult) {
                        // A failed request, or a reply whose version is 0, leaves the disk and the
                        // saved version unchanged.
                        if (apiResult.isSuccessful()) {
                            EditorUpdateResponse response = apiResult.data.getData();
                            if (response != null && response.getVersion() != 0) {
                                // 优先逻辑：磁盘上没有编辑器则一定下载；其次是磁盘上的编辑器版本号不是最新则下载；
                                boolean noDisk = false;
                                File diskEditor = new File(htmlEditorDir, "/editor.html");
                                if (!diskEditor.isFile()) {
                                    // 磁盘上没有编辑器
                                    noDisk = true;
                                }
                                int savedVersion = getSavedVersion();
                                // A missing editor.html in htmlEditorDir forces a download even
                                // when the versions match. Example: saved 400, reply 400, file
                                // deleted, so the zip is downloaded again.
                                if (noDisk || savedVersion < response.getVersion()) {
                                    downloadEditor(response);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Posting through handler lets background tasks call this. updateListener is read only when
     * the runnable runs, so a listener set after posting still gets the event.
     */
    private void notifyEditorChanged() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (updateListener != null) {
                    updateListener.onEditorChanged();
                }
            }
        });
    }

    public File getHtmlEditorDir() {
        return htmlEditorDir;
    }

    /**
     * 0 means no verified download has been recorded yet.
     */
    private int getSavedVersion() {
        return SharedPrefs.getInt(context, VERSION_KEY, 0);
    }

    public void setStatusCallback(EditorStatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    public void setUpdateListener(EditorUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Gate for the offline editor in getEditorFile; while it is null, the URL getters skip that
     * source.
     */
    public EditorStatusCallback statusCallback;

    /**
     * Example: a saved 0 gives 391, and a saved 420 gives 420.
     */
    public int getEditorVersion() {
        int version = getSavedVersion();
        // 版本号不能低于本地最低版本号
        if (version < MIN_EDITOR_VERSION) {
            version = MIN_EDITOR_VERSION;
        }
        return version;
    }

    /**
     * Its only caller runs after a download passes the md5 check and is swapped in, so the stored
     * number describes what htmlEditorDir holds.
     */
    private void setVersion(int version) {
        SharedPrefs.putInt(context, VERSION_KEY, version);
    }

    private String resolveEditorUrl(String fileName) {
        // 优先使用本地编辑器
         File localEditorFile = new File(localEditorDir, fileName);
         if (localEditorFile.isFile()) {
             return Uri.fromFile(localEditorFile).toString();
         }

        // 备用：内置编辑器
        return "file:///android_asset/editor/" + fileName + "";
    }

    /**
     * 编辑器导航页
     */
    public String getEditorUrl() {
        // Lookup order: offline editor under AppDirs.rootDir, then the downloaded copy, then
        // resolveEditorUrl. getEditorFile may copy the asset folder on the calling thread when its
        // folder is empty.
        File localUrl = getEditorFile("editor.html");
        if (localUrl != null && localUrl.isFile()) {
            return Uri.fromFile(localUrl).toString();
        }
        // 读缓存配置
        if (!AppConfig.disableCache && MIN_EDITOR_VERSION < getSavedVersion()) {
            // Reached only when caching is on and the saved version is strictly above 391; a saved
            // 391 falls through to resolveEditorUrl.
            if (htmlEditorDir != null && htmlEditorDir.exists()) {
                File mine = new File(htmlEditorDir, "/editor.html");
                if (mine.isFile()) {
                    return Uri.fromFile(mine).toString();
                }
            }
        }

        return resolveEditorUrl("editor.html");
    }

    /**
     * 编辑页
     */
    public String getEditorNoTitleUrl() {
        // Same lookup order as getEditorUrl, for editorNoTitle.html.
        File localUrl = getEditorFile("editorNoTitle.html");
        if (localUrl != null && localUrl.isFile()) {
            return Uri.fromFile(localUrl).toString();
        }
        // 读缓存配置
        if (!AppConfig.disableCache && MIN_EDITOR_VERSION < getSavedVersion()) {
            if (htmlEditorDir != null && htmlEditorDir.exists()) {
                File mine = new File(htmlEditorDir, "/editorNoTitle.html");
                if (mine.isFile()) {
                    return Uri.fromFile(mine).toString();
                }
            }
        }

        return resolveEditorUrl("editorNoTitle.html");
    }

    /**
     * 预览新样式
     */
    public String getPreviewNewUrl() {
        // Same lookup order as getEditorUrl, for previewnew.html.
        File localUrl = getEditorFile("previewnew.html");
        if (localUrl != null && localUrl.isFile()) {
            return Uri.fromFile(localUrl).toString();
        }
        // 读缓存配置
        if (!AppConfig.disableCache && MIN_EDITOR_VERSION < getSavedVersion()) {
            if (htmlEditorDir != null && htmlEditorDir.exists()) {
                File mine = new File(htmlEditorDir, "/previewnew.html");
                if (mine.isFile()) {
                    return Uri.fromFile(mine).toString();
                }
            }
        }

        return resolveEditorUrl("previewnew.html");
    }

    /**
     * 预览页
     */
    public String getPreviewUrl() {
        // Resolves the same previewnew.html through the same steps as getPreviewNewUrl, so both
        // return equal URLs for the same state.
        File localUrl = getEditorFile("previewnew.html");
        if (localUrl != null && localUrl.isFile()) {
            return Uri.fromFile(localUrl).toString();
        }
        // 读缓存配置
        if (!AppConfig.disableCache && MIN_EDITOR_VERSION < getSavedVersion()) {
            if (htmlEditorDir != null && htmlEditorDir.exists()) {
                File mine = new File(htmlEditorDir, "/previewnew.html");
                if (mine.isFile()) {
                    return Uri.fromFile(mine).toString();
                }
            }
        }

        return resolveEditorUrl("previewnew.html");
    }

    /**
     * 预览页
     */
    public String getPreviewUrlFallback() {
        // Also resolves previewnew.html through the same steps, so it returns what getPreviewUrl
        // returns.
        File localUrl = getEditorFile("previewnew.html");
        if (localUrl != null && localUrl.isFile()) {
            return Uri.fromFile(localUrl).toString();
        }
        // 读缓存配置
        if (!AppConfig.disableCache && MIN_EDITOR_VERSION < getSavedVersion()) {
            if (htmlEditorDir != null && htmlEditorDir.exists()) {
                File mine = new File(htmlEditorDir, "/previewnew.html");
                if (mine.isFile()) {
                    return Uri.fromFile(mine).toString();
                }
            }
        }

        return resolveEditorUrl("previewnew.html");
    }

    /**
     * 编辑器通知页
     */
    public String getEditorNoticeUrl() {
        // Same lookup order as getEditorUrl, for editorNotice.html.
        File localUrl = getEditorFile("editorNotice.html");
        if (localUrl != null && localUrl.isFile()) {
            return Uri.fromFile(localUrl).toString();
        }
        // 读缓存配置
        if (!AppConfig.disableCache && MIN_EDITOR_VERSION < getSavedVersion()) {
            if (htmlEditorDir != null && htmlEditorDir.exists()) {
                File mine = new File(htmlEditorDir, "/editorNotice.html");
                if (mine.isFile()) {
                    return Uri.fromFile(mine).toString();
                }
            }
        }

        return resolveEditorUrl("editorNotice.html");
    }

    /**
     * Returns null in three cases: the offline editor is switched off in AppConfig, no status
     * callback is set, or the callback reports the editor disabled. Otherwise it returns a File
     * under AppDirs.rootDir/editor that may not exist, and callers check isFile.
     */
    private File getEditorFile(String fileName) {
        if (!AppConfig.offlineEditorEnabled || statusCallback == null || !statusCallback.isEditorEnabled()) {
            return null;
        }
        File dir = new File(AppDirs.rootDir, "editor");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        // list() gives null when the folder cannot be read; null or empty both trigger a
        // synchronous copy of the bundled assets. A folder with any entry in it is left as it is.
        String[] list = dir.list();
        if (list == null || list.length == 0) {
            copyFolderFromAssets(context, "editor", dir.getPath());
        }
        return new File(dir, fileName);
    }

    /**
     * @param sourceFullPath 要复制的文件或目录在assets目录中的全路径
     * @param targetFullPath 要拷贝到目标目录
     */
    public static void copyFolderFromAssets(Context context, String sourceFullPath, String targetFullPath) {
        Logger.info(TAG, "copyFolderFromAssets rootDirFullPath-" + sourceFullPath + " targetDirFullPath-" + targetFullPath);
        AssetManager assetManager = context.getAssets();
        String fileNames[];
        try {
            // Only a failure of this listing reaches the catch below. Nested calls and single-file
            // copies handle their own errors, so one bad entry does not stop its siblings.
            fileNames = assetManager.list(sourceFullPath);

            for (String str : fileNames) {
                Logger.info(TAG, "name-" + sourceFullPath + "/" + str);
                // Example: editor.html is copied as a file, while css is created as a folder and
                // walked recursively.
                if (isFileName(str)) {
                    String furtherPathFile = sourceFullPath + "/" + str;//更深一层路径
                    String furtherTargetDirPathFile = targetFullPath + "/" + str;
                    copyFileFromAssets(context, furtherPathFile, furtherTargetDirPathFile);
                } else {
                    String furtherPath = sourceFullPath + "/" + str;//更深一层路径
                    String furtherTargetDirPath = targetFullPath + "/" + str;
                    File furtherTargetDirPathFile = new File(furtherTargetDirPath);
                    furtherTargetDirPathFile.mkdirs();
                    //递归查询该目录下所有文件
                    copyFolderFromAssets(context, furtherPath, furtherTargetDirPath);
                }
            }

        } catch (IOException e) {
            Logger.info(TAG, "copyFolderFromAssets IOException-" + e.getMessage());
            Logger.info(TAG, "copyFolderFromAssets IOException-" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * 拷贝文件 : 注意 sourcePath是必须而是fie才可以
     */
    public static void copyFileFromAssets(Context context, String sourcePath, String targetDirPath) {
        Logger.info(TAG, "copyFileFromAssets ");
        try {
            // targetDirPath receives the full path of the destination file, as built by
            // copyFolderFromAssets.
            InputStream inputStream = context.getAssets().open(sourcePath);
            FileUtils.saveStream(targetDirPath, inputStream, null);
        } catch (IOException e) {
            Logger.info(TAG, "copyFileFromAssets IOException-" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 以点（.）区分文件和目录,这只能在高度自定义的条件下才能这样做
     */
    public static boolean isFileName(String name) {
        // A name with no dot, such as js, is walked as a directory, so the asset layout must keep
        // that rule.
        return name.contains(".");
    }

    /**
     * A fresh UUID tag lets the listener ignore finish events from other downloads. The target is
     * always files/temp/tempEditor.zip, and only onDownloadFinished with this tag continues the
     * update.
     */
    public void downloadEditor(final EditorUpdateResponse response) {
        String downloadUrl = response.getDownloadUrl();
        final String tag = UUID.randomUUID().toString();
        File dir = new File(context.getFilesDir(), "temp");
        final File zipFile = new File(dir, "tempEditor.zip");

        ProfileNavigator.getDownloadManager().download(tag, downloadUrl, zipFile, new DownloadListener() {
            @Override
            public void onDownloadFinished(String filePath, String id) {
                if (TextUtils.equals(id, tag)) {
                    // Uses the path reported by the download manager rather than zipFile.
                    unzipAndVerify(new File(filePath), response);
                }
            }

            @Override
            public void onStart(String id) {

            }

            @Override
            public void onProgress(long finished, long length, int percent, String id) {

            }

            @Override
            public void onPause(String id) {

            }

            @Override
            public void onCancel(String id) {

            }

            @Override
            public void onError(String id) {

            }
        });
    }

    private void unzipAndVerify(final File zipFile, final EditorUpdateResponse response) {
        // A missing zip, or a path that is not a file, ends the update without any callback.
        if (zipFile == null || !zipFile.isFile()) {
            return;
        }
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                boolean result = true;
                try {
                    // Extraction goes to files/temp_htmlEditor, which is cleared first so
                    // leftovers from an earlier attempt cannot affect the md5 check.
                    File tempDir = new File(context.getFilesDir(), "temp_" + htmlEditorDir.getName());
                    // 先删除临时目录
                    FileUtils.delete(tempDir);
                    // 创建临时目录
                    tempDir.mkdirs();

                    String tempDirPath = tempDir.getPath();
                    // Makes the path handed to ZipUtils.unzip end with a separator.
                    if (!tempDirPath.endsWith(File.separator)) {
                        tempDirPath += File.separator;
                    }
                    // 先解压到临时目录
                    ZipUtils.unzip(zipFile, tempDirPath);
                    // md5验证
                    result = verifyMd5(tempDir);
                    // On success, the old htmlEditorDir is deleted only after this point, and the
                    // rename is the step that makes the new files visible to the URL getters.
                    if (result) {
                        Logger.info(TAG, "md5验证成功！");
                    } else {
                        Logger.info(TAG, "md5验证失败！");
                        // On a mismatch, the current htmlEditorDir and the saved version stay
                        // untouched; the temp folder is cleared by the next attempt.
                        return result;
                    }
                    // md5验证通过,删除旧目录
                    FileUtils.delete(htmlEditorDir);
                    // 重命名临时目录为新目录
                    tempDir.renameTo(htmlEditorDir);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception here, including one from unzip, counts as a failed update, so
                    // no version is saved.
                    result = false;
                }
                return result;
            }
        }).setCallback(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {
                if (aBoolean != null && aBoolean) {
                    // The version is recorded only after a successful swap. prepareEditor then
                    // runs again, and with localEditorReady already true it goes straight to
                    // requestVersion. That request downloads again only if the server reports a
                    // newer version or editor.html is missing.
                    setVersion(response.getVersion());
                    // 通知编辑器已更新
                    notifyEditorChanged();
                    prepareEditor();
                }
            }

            @Override
            public void onError(Throwable t) {

            }
        });
    }

    private boolean verifyMd5(File baseDir) {
        boolean result = false;
        // md5.txt must be a JSON object in which each key is a path relative to baseDir, such as
        // editor.html, and each value is that file's expected MD5 text.
        File md5TxtFile = new File(baseDir, "md5.txt");
        // A missing md5.txt fails verification.
        if (!md5TxtFile.isFile()) {
            return result;
        }
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(md5TxtFile));
            StringBuilder contents = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                // Lines are joined without newline characters before parsing.
                contents.append(line);
            }
            JSONObject json = new JSONObject(contents.toString());
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String fileName = iterator.next();
                String md5Val = json.getString(fileName);
                File targetFile = new File(baseDir, fileName);
                // A listed file that is absent, or whose computed MD5 differs, fails the whole
                // check at once. Files not listed are not checked, and an empty object passes.
                if (!targetFile.isFile()) {
                    result = false;
                    return result;
                }
                String realMd5 = ResourceKeyUtils.computeMd5(targetFile);
                if (!TextUtils.equals(md5Val, realMd5)) {
                    result = false;
                    return result;
                }
            }
            result = true;
        } catch (Exception e) {
            // An unreadable or malformed md5.txt leaves result false.
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
