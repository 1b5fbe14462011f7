/*
 * Records mono 16-bit PCM at 44,100 Hz from the microphone straight into a WAV file. prepare opens
 * the AudioRecord and the file, then writes a 44-byte header with both size fields set to zero.
 * start runs a thread that appends each buffer read to the file and adds its length to
 * payloadSize. stop ends that loop, waits for the thread and fills in the two sizes. The calls
 * must come in that order. Failures are not thrown but passed to the OnErrorListener.
 */
package com.lanteren.xs.android.stdlib.sampling.actions.audio;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone uncompressed into a WAV file (16-bit PCM, mono, 44.1 kHz): setOutputFile, prepare, start,
 * stop (the header gets its sizes), then reset or release. Errors go to the OnErrorListener.
 */
public class ExtAudioRecorder {

    public interface OnErrorListener {
        void onError(String errorMessage);
    }

    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private AudioRecord audioRecord;
    private RandomAccessFile file;
    private String filePath;
    private OnErrorListener onErrorListener;
    private Thread readThread;
    private volatile boolean recording = false;
    private int payloadSize = 0;
    /**
     * The device's minimum buffer size for these settings. Reads use this size, while the
     * AudioRecord is given twice as much.
     */
    private final int bufferSize;

    private ExtAudioRecorder(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /** A recorder, or null where the phone can't record with these settings. */
    public static ExtAudioRecorder getInstance() {
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        // getMinBufferSize returns a negative error code for unsupported settings, so any size of
        // zero or less gives null.
        return size > 0 ? new ExtAudioRecorder(size) : null;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOutputFile(String path) {
        filePath = path;
    }

    @SuppressLint("MissingPermission")
    public void prepare() {
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize * 2);
            file = new RandomAccessFile(filePath, "rw");
            // Truncating the file drops any earlier recording at the same path before the new
            // header is written.
            file.setLength(0);
            writeHeader();
            payloadSize = 0;
        } catch (Exception e) {
            error("prepare: " + e);
        }
    }

    public void start() {
        if (audioRecord == null || file == null) {
            error("start before prepare");
            return;
        }
        audioRecord.startRecording();
        recording = true;
        readThread = new Thread(() -> {
            byte[] buffer = new byte[bufferSize];
            // recording is volatile, so this loop sees stop setting it to false and ends.
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read > 0) {
                    try {
                        file.write(buffer, 0, read);
                        payloadSize += read;
                    } catch (IOException e) {
                        error("write: " + e);
                        // A failed write ends the loop. stop still writes the sizes for the data
                        // written so far.
                        recording = false;
                    }
                }
            }
        });
        readThread.start();
    }

    public void stop() {
        if (file == null) return;
        recording = false;
        try {
            // Joining first ensures no write is in progress when the file pointer moves back to
            // patch the header.
            if (readThread != null) readThread.join();
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) audioRecord.stop();
            file.seek(4);
            // The RIFF size counts everything after its own first 8 bytes: 36 header bytes plus
            // the data. One second of audio, 88,200 bytes, gives 88,236. writeInt writes
            // big-endian, so reverseBytes produces the little-endian form that WAV uses.
            file.writeInt(Integer.reverseBytes(36 + payloadSize));
            file.seek(40);
            file.writeInt(Integer.reverseBytes(payloadSize));
            file.close();
        } catch (Exception e) {
            error("stop: " + e);
        }
        file = null;
    }

    public void reset() {
        stop();
        if (audioRecord != null) audioRecord.release();
        audioRecord = null;
        filePath = null;
    }

    public void release() {
        reset();
        onErrorListener = null;
    }

    private void writeHeader() throws IOException {
        file.writeBytes("RIFF");
        file.writeInt(0); // size, set on stop
        file.writeBytes("WAVEfmt ");
        file.writeInt(Integer.reverseBytes(16));
        file.writeShort(Short.reverseBytes((short) 1)); // PCM
        file.writeShort(Short.reverseBytes((short) 1)); // mono
        file.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        // The byte rate is 44,100 samples times 2 bytes per mono 16-bit sample, which is 88,200.
        // The next two fields are a block align of 2 and 16 bits per sample.
        file.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
        file.writeShort(Short.reverseBytes((short) 2));
        file.writeShort(Short.reverseBytes((short) 16));
        file.writeBytes("data");
        file.writeInt(0); // payload size, set on stop
    }

    private void error(String message) {
        if (onErrorListener != null) onErrorListener.onError(message);
    }
}
