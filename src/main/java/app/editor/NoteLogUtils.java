/*
 * Writes dated note-image logs under AppDirs.rootDir/log/temp and deletes note logs there that are
 * more than five days old. Both parts rely on the file name starting with a yyyyMMdd date followed
 * by an underscore.
 */
package app.editor;

import com.elnoren.study.account.AccountManager;

import app.common.AppDirs;
import app.task.BackgroundTask;
import app.task.TaskExecutor;
import app.io.TextFileUtils;

import java.io.File;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NoteLogUtils {

    /**
     * 清理超过5天的旧日志
     */
    public static void cleanOldLogs() {
        TaskExecutor.getIoInstance().execute(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                // Today is formatted and later parsed back, so both sides of the age comparison
                // are midnight values.
                String todayYYYYMMDD = new SimpleDateFormat("yyyyMMdd").format(new Date());
                File logDirFile = new File(AppDirs.rootDir + File.separator + "log" + "/" + "temp");
                if (logDirFile.exists()) {
                    File[] files = logDirFile.listFiles();
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            //noteImage.log  note.log
                            String fileName = file.getName();
                            // Only names ending in _noteImage.log or _note.log are examined, and
                            // the date is everything before the first underscore.
                            if ((fileName.endsWith("_noteImage.log") || fileName.endsWith("_note.log")) && fileName.contains("_")) {
                                String logDate = fileName.substring(0, fileName.indexOf("_"));
                                try {
                                    Date logDateFmt = new SimpleDateFormat("yyyyMMdd").parse(logDate);
                                    Date todayDateFmt = new SimpleDateFormat("yyyyMMdd").parse(todayYYYYMMDD);
                                    // A file is deleted only when it is strictly more than five
                                    // days older than today: a log from six days back goes, while
                                    // one from exactly five days back stays.
                                    if (logDateFmt != null && todayDateFmt.getTime() - logDateFmt.getTime() > 5 * 24 * 60 * 60 * 1000L) {
                                        //超过5天的都删除
                                        file.delete();
                                    }
                                } catch (ParseException e) {
                                    // A prefix that does not parse as a date leaves the file in
                                    // place.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                return null;
            }
        }).execute();
    }

    /**
     * 记录笔记图片的日志
     */
    public static void writeNoteImageLog(String writeThings) {
        String todayYYYYMMDD = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The name joins the date, the account puid and noteImage.log with underscores, which
        // matches the pattern that cleanOldLogs checks.
        String fileName = todayYYYYMMDD + "_" + AccountManager.getInstance().getCurrentAccount().getPuid() + "_" + "noteImage.log";
        String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        File logDirFile = new File(AppDirs.rootDir + File.separator + "log" + "/" + "temp", fileName);
        StringWriter buffer = new StringWriter();
        // Entry layout: a timestamp line, then the literal msg, then the given text and a newline.
        buffer.append(nowTime).append('\n');
        try {
            buffer.append("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        buffer.append(writeThings).append("\n");
        TextFileUtils.write(logDirFile, buffer.toString());
    }
}
