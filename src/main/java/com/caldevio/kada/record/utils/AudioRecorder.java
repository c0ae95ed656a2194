/*
 * Records microphone audio to MP3 segment files through MP3Recorder and reports the volume while
 * recording. On stop it appends the queued segments to one record file per song, then deletes
 * them. startRecording opens a new segment and starts a volume poll. stopRecording closes the
 * segment, merges and notifies the callback. cancelRecording discards the current segment without
 * merging. The mp3Recorder field also acts as the recording flag: when it is null, the poll stops
 * and stopRecording returns zero.
 */
package com.caldevio.kada.record.utils;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.czt.mp3recorder.MP3Recorder;
import com.caldevio.kada.FileCachePaths;
import com.caldevio.logging.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioRecorder {

    private String TAG = "AudioRecorderUtils";
    private MediaRecorder mediaRecorder;
    private MP3Recorder mp3Recorder;
    private String filePath;
    private long startTime;
    private long stopTime;
    private RecordCallback recordCallback;
    private boolean running = false;
    //拼接出来的多个文件的集合
    private ArrayList<String> pathList = new ArrayList<>();
    public static final int MAX_RECORD_DURATION = 10 * 60 * 1000;

    private final int sampleRate = 11025;

    /**
     * Built with no Looper argument, so volumeTask runs on the looper of the thread that
     * constructs the recorder.
     */
    private final Handler handler = new Handler();

    private Runnable volumeTask = new Runnable() {
        public void run() {
            updateVolume();
        }
    };

    //默认1

    private int volumeDivisor = 1;

    private int volumeInterval = 100; //100ms


    public AudioRecorder() {

    }

    public void startRecording(int songId){
        // Each call points filePath at a new segment name built from
        // SystemClock.currentThreadTimeMillis() plus .mp3. The per-song file is written only at
        // stop.
        filePath = FileCachePaths.getAudioDir() + File.separator + SystemClock.currentThreadTimeMillis()+".mp3";
        File madioFile = new File(filePath);
        if (mp3Recorder == null) {
            mp3Recorder = new MP3Recorder(madioFile);
        }
        try {
            mp3Recorder.start();
            startTime = System.currentTimeMillis();
            updateVolume();
        } catch (IOException e) {
            LogHelper.logException(e);
            // Clearing the recorder after a failed start makes stopRecording return 0, and no
            // volume poll is scheduled.
            mp3Recorder = null;
        }
    }

    public long stopRecording(int songId) {
        long duration = 0;
        if (mp3Recorder == null){
            return duration;
        }
        stopTime = System.currentTimeMillis();
        // The segment is queued before stopping, so mergeFiles sees it together with any segments
        // still queued; only deleteSegments empties the list.
        pathList.add(filePath);
        try {
            mp3Recorder.stop();
            mp3Recorder = null;
            mergeFiles(pathList, songId);
            recordCallback.onRecordSaved(filePath);
            filePath = "";
        } catch (RuntimeException e) {
            // If stop, merge or the callback throws a RuntimeException, the current segment file
            // is deleted and onRecordSaved is not reached.
            mp3Recorder = null;
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                filePath = "";
            }
        } finally {
            // This runs on both paths, so the result is wall-clock milliseconds from start to
            // stop. For example, a start at 1000 and a stop at 4500 give 3500.
            duration = stopTime - startTime;
        }
        return duration;
    }

    public void cancelRecording() {
        try {
            if (mp3Recorder != null) {
                mp3Recorder.stop();
            }
            mp3Recorder = null;
        }catch (RuntimeException e){
            mp3Recorder = null;
        }
        // Only the current segment is deleted; segments already queued in pathList stay for a
        // later merge.
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        filePath = "";
    }

    public void setRecordCallback(RecordCallback recordCallback) {
        this.recordCallback = recordCallback;
    }

    private void updateVolume() {
        if(mp3Recorder!=null) {
            // The raw level is divided by volumeDivisor, and only a ratio above 1 reaches the
            // callback.
            double ratio = mp3Recorder.getRealVolume()/volumeDivisor;
            if (ratio > 1) {
                // A ratio of 100 gives 1000 × log10(100) = 2000, and a ratio of 10 gives 1000.
                double db = 1000 * Math.log10(ratio);
                if (recordCallback != null) {
                    recordCallback.onVolumeChanged(db, System.currentTimeMillis() - startTime);
                }
            }
            handler.postDelayed(volumeTask, volumeInterval);
        }
    }

    private void mergeFiles(List paths, int songId) {
        File recordfile = new File(getRecordPath(songId));
        FileOutputStream outputStream = null;
        try {
            if (!recordfile.exists()) {
                recordfile.createNewFile();
            }
            // In append mode, a record file left by an earlier stop for the same songId grows with
            // each merge instead of being replaced.
            outputStream = new FileOutputStream(recordfile, true);// 文件追加的方式
        } catch (IOException e) {
            LogHelper.logException(e);
        }
        for (int i = 0; i < paths.size(); i++) {
            // A null entry ends the merge at once, so later segments are neither appended nor
            // deleted.
            if (paths.get(i) == null) {
                return;
            }
            File file = new File((String) paths.get(i));
            try {
                // 创建FileInputStream对象
                FileInputStream fis = new FileInputStream(file);
                try {
                    // 创建字节数组
                    byte[] b = new byte[fis.available()];
                    int len;
                    // 读取字节流
                    while ((len = fis.read(b)) > 0) {
                        // 将s字节流重新组装写入到output，
                        outputStream.write(b, 0, len);
                    }
                    outputStream.flush();
                } finally {
                    fis.close();
                }
                System.out.println("合成文件长度：" + recordfile.length());
            } catch (FileNotFoundException e) {
                LogHelper.logException(e);
            } catch (IOException e) {
                LogHelper.logException(e);
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                LogHelper.logException(e);
            }
        }
        deleteSegments();
    }

    private void deleteSegments() {
        //删除分片文件
        for (int i = 0; i < pathList.size(); i++) {
            File file = new File(pathList.get(i));
            if (file.exists()) {
                file.delete();
            }
        }
        // Emptying the list makes the next stop merge only the segments recorded after this one.
        pathList.clear();
    }

    public static String getSoundPath(int songId) {
        String dir = FileCachePaths.getAudioDir();
        return (dir.length() > 0) ? (dir + File.separator + songId + "sound.mp3") : "";
    }

    public static String getRecordPath(int songId) {
        String dir = FileCachePaths.getAudioDir();
        // Same rule as getSoundPath with a record.mp3 suffix: songId 42 gives dir/42record.mp3,
        // the file that mergeFiles appends to and OssUploader uploads.
        return (dir.length() > 0) ? (dir + File.separator + songId + "record.mp3") : "";
    }

    public interface RecordCallback {
        void onVolumeChanged(double volume, long elapsedTime);

        void onRecordSaved(String filePath);
    }
}
