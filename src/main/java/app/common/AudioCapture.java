/*
 * Records from the microphone on a background thread and plays 16 kHz mono PCM16 through a
 * streaming AudioTrack. startCapture builds an AudioRecord, sets capturing and starts a thread
 * that reads frames into one reused buffer and hands each to captureListener. stopCapture clears
 * capturing, and the thread then stops and releases the record it was given. The player half is
 * separate: startPlayer creates and starts audioTrack once, and stopPlayer stops, releases and
 * clears it.
 */
package app.common;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import app.crash.Logger;

/**
 * Microphone capture on its own thread, handing each PCM frame to captureListener, and a 16 kHz
 * mono PCM16 AudioTrack for playback.
 */
public class AudioCapture {

    public interface AudioCaptureListener {
        void onAudioCaptured(byte[] data, int length);
    }

    public AudioCaptureListener captureListener;
    public AudioTrack audioTrack;
    public AudioRecord audioRecord;
    /** Bytes read per frame; 0 reads frames of the size given to startCapture. */
    public int frameSize;
    public int minBufferSize;
    public volatile boolean capturing = false;

    public void startCapture(int bufferSize, int sampleRate, int channelConfig, int audioFormat) {
        if (capturing) {
            return;
        }
        // frameSize is read once here, so changing it later does not affect a running capture; for
        // example, frameSize 0 and bufferSize 2048 give 2048-byte frames.
        final int frame = frameSize > 0 ? frameSize : bufferSize;
        minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        // The record buffer is at least the platform minimum, so a smaller bufferSize is raised to
        // it.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat,
                Math.max(minBufferSize, bufferSize));
        audioRecord.startRecording();
        capturing = true;
        // The thread keeps its own reference, so stopCapture clearing audioRecord does not stop
        // the thread from stopping and releasing this record.
        final AudioRecord record = audioRecord;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[frame];
                while (capturing) {
                    int n = record.read(buffer, 0, frame);
                    if (n > 0 && captureListener != null) {
                        // buffer is reused for the next read, so a listener that keeps the bytes
                        // must copy the first length of them before returning.
                        captureListener.onAudioCaptured(buffer, n);
                    } else if (n < 0) {
                        Logger.error("AudioCapture", "read error:" + n);
                        break;
                    }
                }
                record.stop();
                record.release();
            }
        }, "AudioCapture").start();
    }

    public void stopCapture() {
        capturing = false;
        audioRecord = null;
    }

    public void startPlayer() {
        if (audioTrack != null) {
            return;
        }
        int size = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
        audioTrack.play();
    }

    public void stopPlayer() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }
}
