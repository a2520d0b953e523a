/*
 * Keeps one voice recording at a time in the static instance: startRecording creates
 * files/record/<uuid>.m4a, starts a MediaRecorder on it and makes it current. Pause, resume and
 * stop move the state between recording, paused and stopped, and sum the recorded time from
 * elapsedRealtime so that pauses are left out. Calls go start, then any pauses and resumes, then
 * stop; after stop only getFile and getDuration still give anything useful. deleteRecord stops the
 * current recording when its uuid matches and deletes the file from the folder of the last start.
 */
package app.common.record.manager;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/**
 * The voice recorder of the note editor: one recording at a time, written to
 * files/record/<uuid>.m4a. States: 1 recording, 4 paused, 2 stopped.
 */
public class NoteSettings {

    public static final int STATE_RECORDING = 1;
    public static final int STATE_STOPPED = 2;
    public static final int STATE_PAUSED = 4;

    private static NoteSettings instance;
    /**
     * Set by each startRecording; null until the first one in this process, which deleteRecord
     * relies on.
     */
    private static File recordDir;

    private final String uuid;
    private final File file;
    private MediaRecorder recorder;
    private int state;
    /**
     * Start of the running segment, from elapsedRealtime, so wall-clock changes do not skew it.
     */
    private long startedAt;
    /**
     * Sum of the finished segments. Example: 3000 ms recorded before a pause, resumed at 10000,
     * asked at 12500 gives 3000 + 2500 = 5500.
     */
    private long recordedMillis;

    private NoteSettings(String uuid, File file) {
        this.uuid = uuid;
        this.file = file;
    }

    /** The recording in progress or last stopped, null when there is none. */
    public static NoteSettings getInstance() {
        return instance;
    }

    /** Starts recording uuid from the microphone. */
    public static NoteSettings startRecording(Context context, String uuid) throws IOException {
        recordDir = new File(context.getFilesDir(), "record");
        recordDir.mkdirs();
        NoteSettings settings = new NoteSettings(uuid, new File(recordDir, uuid + ".m4a"));
        // createNewFile only returns false when the file already exists, so a second recording
        // under the same uuid reuses the path.
        settings.file.createNewFile();
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(settings.file.getPath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            throw e;
        }
        settings.recorder = recorder;
        settings.state = STATE_RECORDING;
        settings.startedAt = SystemClock.elapsedRealtime();
        instance = settings;
        return settings;
    }

    public int getState() {
        return state;
    }

    public File getFile() {
        return file;
    }

    /** Milliseconds recorded so far, pauses left out. */
    public long getDuration() {
        return recordedMillis + (state == STATE_RECORDING ? SystemClock.elapsedRealtime() - startedAt : 0);
    }

    public void pauseRecording() {
        if (state == STATE_RECORDING) {
            recorder.pause();
            recordedMillis += SystemClock.elapsedRealtime() - startedAt;
            state = STATE_PAUSED;
        }
    }

    public void resumeRecording() {
        if (state == STATE_PAUSED) {
            recorder.resume();
            startedAt = SystemClock.elapsedRealtime();
            state = STATE_RECORDING;
        }
    }

    public void stopRecording() {
        if (state == STATE_RECORDING || state == STATE_PAUSED) {
            // Read while the state is still recording or paused, so a running segment is added
            // before the state turns to stopped.
            recordedMillis = getDuration();
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // No audio was captured yet; the file holds no valid recording.
            }
            // A released recorder cannot be used again; another clip needs a fresh startRecording.
            recorder.release();
            state = STATE_STOPPED;
        }
    }

    /** Stops and deletes the recording uuid. */
    public static void deleteRecord(String uuid) {
        if (instance != null && instance.uuid.equals(uuid)) {
            instance.stopRecording();
            instance = null;
        }
        // Without a start in this process there is no folder known, and nothing is deleted.
        if (recordDir != null && uuid != null) {
            new File(recordDir, uuid + ".m4a").delete();
        }
    }
}
