/*
 * Records microphone audio to MP3 through MP3Recorder and polls its volume every SPACE
 * milliseconds, reporting a level and the elapsed time to the listener. startRecord opens a new
 * segment file in the audio cache directory. stopRecord queues that segment, appends every queued
 * segment onto the per-originalId merged file, deletes the segments and calls onStop. The recorder
 * field is the shared state: non-null means a recording is running, and the volume loop reposts
 * itself only while it is set.
 */
package com.caldevio.kada.record.utils;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.czt.mp3recorder.MP3Recorder;
import com.caldevio.kada.Dirs;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.logger.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioRecorderUtils {

    // 文件路径
    private String filePath;

    // 录音开始和结束时间
    private long startTime;
    private long endTime;

    // 录音器
    private MediaRecorder mMediaRecorder;

    private String TAG = "AudioRecorderUtils";

    // 录音Handler与Runnable
    private final int sampleRateInHz = 11025;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs
     * this object, and updateMicStatus runs on that thread.
     */
    private final Handler mHandler = new Handler();
    private Runnable mUpdateMicStatusTimerRunnable;

    // 最长录音
    public static final int MAX_LENGTH = 1000 * 60 * 10;// 最多录制十分钟

    // 录制完成回调
    private OnAudioStatusUpdateListener audioStatusUpdateListener;
    private boolean isPause = false;

    private MP3Recorder mp3Recorder;

    private int BASE = 1;
    /**
     * Milliseconds between volume polls; 100 gives about ten updates per second.
     */
    private int SPACE = 100;// 间隔取样时间

    // 列表
    private ArrayList<String> recordList = new ArrayList<>();

    public AudioRecorderUtils() {
        mUpdateMicStatusTimerRunnable = new Runnable() {
            public void run() {
                updateMicStatus();
            }
        };
    }

    public void startRecord(int originalId) {

        String dir = FileUtils.makeDirIfNoExist(Dirs.getAudioCacheDir());
        // The segment is named from SystemClock.currentThreadTimeMillis, which is the CPU time of
        // the calling thread, not the wall-clock time.
        filePath = dir + File.separator + SystemClock.currentThreadTimeMillis() + ".mp3";
        File mp3 = new File(filePath);
        if(mp3Recorder == null){
            mp3Recorder =  new MP3Recorder(mp3);
        }

        try {
            mp3Recorder.start();
            startTime = System.currentTimeMillis();
            // This starts the polling loop. If start throws, the recorder is cleared, no loop
            // starts, and stopRecord later returns 0.
            updateMicStatus();
        } catch (IOException e) {
            LogHelper.printStackTrace(e);
            mp3Recorder = null;
        }
    }

    /**
     * Returns wall-clock milliseconds from start to stop on both the success and the failure path,
     * e.g. a start at 1000 and a stop at 4500 give 3500; returns 0 when no recording is running.
     * Set the listener first, since onStop is called without a null check.
     */
    public long stopRecord(int originalId) {
        if(mp3Recorder == null){
            return 0;
        }
        endTime = System.currentTimeMillis();
        recordList.add(filePath);

        try {
            mp3Recorder.stop();
            buildWholeFile(recordList, originalId);
            mp3Recorder = null;
            // onStop gets the segment path, whose file the merge has just deleted; the merged
            // audio is at getRecordSoundFilePath(originalId).
            audioStatusUpdateListener.onStop(filePath);
            filePath = "";
        } catch (RuntimeException e) {
            mp3Recorder = null;
            recordList.remove(filePath);
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                filePath = "";
            }
        }
        return endTime - startTime;
    }

    /**
     * Discards the running segment: stop errors are swallowed and the segment file is deleted,
     * while queued segments and the merged file are left alone.
     */
    public void cancelRecord() {
        try {
            if (mp3Recorder != null) {
                mp3Recorder.stop();
            }
            mp3Recorder = null;
        } catch (RuntimeException e) {
            mp3Recorder = null;
        }
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
        filePath = "";
    }

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        this.audioStatusUpdateListener = listener;
    }

    /**
     * 更新麦克状态
     */
    private void updateMicStatus() {
        if (mp3Recorder != null) {
            // With BASE 1 the ratio is the raw volume, so a ratio of 100 gives 1000 × log10(100) =
            // 2000. Levels of 1 or less report nothing, but the loop still reposts.
            double ratio = mp3Recorder.getRealVolume() / BASE;
            double db = 0;// 分贝
            if (ratio > 1) {
                db = 1000 * Math.log10(ratio);

                if (audioStatusUpdateListener != null) {
                    audioStatusUpdateListener.onUpdate(db, System.currentTimeMillis() - startTime);
                }
            }
            mHandler.postDelayed(mUpdateMicStatusTimerRunnable, SPACE);
        }
    }

    //合并为完整录音
    private void buildWholeFile(List list, int originalId){
        File recordFile = null;
        File file = new File(getRecordSoundFilePath(originalId));
        FileOutputStream fos = null;
        try {
            if(!file.exists()) {
                file.createNewFile();
            }
            // Append mode keeps earlier bytes, so each stop for the same originalId adds its audio
            // after what is already there.
            fos = new FileOutputStream(file, true);
        } catch (IOException e) {
            LogHelper.printStackTrace(e);
        }

        for(int i = 0; i < list.size();i++){
            if(list.get(i) == null){
                return;
            }
            recordFile = new File(((String)list.get(i)));
            FileInputStream fis = null;
            byte[] buf = null;
            try {
                fis = new FileInputStream(recordFile);
                buf = new byte[fis.available()];
                int len;
                while ((len = fis.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
                System.out.println("\u5408\u6210\u6587\u4ef6\u957f\u5ea6\uff1a" + file.length());
            } catch (FileNotFoundException e) {
                LogHelper.printStackTrace(e);
            } catch (IOException e) {
                LogHelper.printStackTrace(e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        LogHelper.printStackTrace(e);
                    }
                }
            }
        }

        if(fos !=null){
            try {
                fos.close();
            } catch (IOException e) {
                LogHelper.printStackTrace(e);
            }
        }

        deleteListRecord();
    }

    //间隔录音列表在合并后删除
    private void deleteListRecord(){
            for(int i = 0; i < recordList.size(); i++) {
                File file = new File(recordList.get(i));
                if(file.exists()){
                    file.delete();
                }
            }
        recordList.clear();
    }



    //得到录音播放文件地址
    public static String getAudioSoundFilePath(int originalId) {
        String audioCacheDir = Dirs.getAudioCacheDir();
        if (audioCacheDir.length() > 0) {
            return audioCacheDir + File.separator + originalId + "sound.mp3";
        } else {
            return "";
        }
    }

    //得到录音文件地址
    public static String getRecordSoundFilePath(int originalId) {
        String dir = FileUtils.makeDirIfNoExist(Dirs.getAudioCacheDir());
        if (dir.length() > 0) {
            return dir + File.separator + originalId + "record.mp3";
        } else {
            return "";
        }
    }

    public interface OnAudioStatusUpdateListener {
        public void onUpdate(double db, long time);

        public void onStop(String filePath);
    }
}
