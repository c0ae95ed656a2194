// Stand-in for czt's com.czt.mp3recorder.MP3Recorder (not served; the real one encodes with the
// native LAME library): records the microphone into the given file through the platform
// MediaRecorder. Without an MP3 encoder on the platform, the audio is AAC (ADTS stream), which
// players read whatever the file is named. getRealVolume is the peak amplitude since the last call.
package com.czt.mp3recorder;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class MP3Recorder {
    private final File mRecordFile;
    private MediaRecorder mRecorder;

    public MP3Recorder(File recordFile) {
        mRecordFile = recordFile;
    }

    public void start() throws IOException {
        if (mRecorder != null) {
            return;
        }
        MediaRecorder recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioSamplingRate(44100);
        recorder.setOutputFile(mRecordFile.getAbsolutePath());
        recorder.prepare();
        recorder.start();
        mRecorder = recorder;
    }

    public int getRealVolume() {
        return mRecorder == null ? 0 : mRecorder.getMaxAmplitude();
    }

    public void stop() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } finally {
                mRecorder.release();
                mRecorder = null;
            }
        }
    }
}
