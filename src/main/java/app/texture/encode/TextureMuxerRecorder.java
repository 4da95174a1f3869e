/*
 * Writes encoded video and audio into an MP4 file through MediaMuxer, acting as the
 * EncoderCallback that TextureEncoder and an audio source report to. The muxer starts as soon as
 * the video track is added, or when audio is added after video, and samples for a track are
 * written only while the muxer is started and that track exists. As an IntCallback it turns
 * orientation results into rotation updates on its own TextureEncoder.
 */
package app.texture.encode;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import app.core.App;
import app.crash.Logger;
import app.media.stream.AudioEncoderThread;
import app.media.stream.EncoderCallback;
import app.sensor.orientation.IntCallback;

import java.io.IOException;
import java.nio.ByteBuffer;

public class TextureMuxerRecorder implements EncoderCallback, IntCallback {
    public MediaMuxer muxer;
    public TextureEncoder textureEncoder;
    /**
     * onResult adds each result to cameraAngle and subtracts angleOffset; with the defaults -1 and
     * 0, a result of 0 gives -1, which updateRotation ignores.
     */
    public int sessionRotation = -1;
    public int cameraId = -1;
    public int cameraAngle = -1;
    public int angleOffset = 0;

    /**
     * -1 until MediaMuxer.addTrack returns an index for the track.
     */
    public int videoTrack = -1;
    public int audioTrack = -1;

    public int width = 1080;
    public int height = 1920;
    public long lastTimestamp = 0;

    public String filePath = "";
    public Context context = App.context;

    public AudioEncoderThread listener = null;
    public boolean muxerStarted = false;

    /**
     * If MediaMuxer cannot be created the exception is printed and muxer stays null, so every
     * callback then writes nothing.
     */
    public TextureMuxerRecorder(String filepath) {
        this.filePath = filepath;
        try {
            // no path when its folder could not be made: muxer stays null
            if (this.filePath != null) muxer = new MediaMuxer(this.filePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            Logger.debug("TextureMuxerRecorder", "MediaMuxer filepath:" + this.filePath);
        } catch (IOException e) { //muxer, path错误
            e.printStackTrace();
        }
        // Each recorder gets its own TextureEncoder here.
        if(textureEncoder == null) {
            textureEncoder = new TextureEncoder();
        }
    }

    @Override
    public void onResult(int angleIndex) {
        // The sum changes the rotation only when it is a non-negative multiple of 90; e.g. 90 +
        // 180 - 0 gives 270.
        textureEncoder.updateRotation(cameraId, cameraAngle + angleIndex - angleOffset);
    }

    @Override
    public int onVideoFormatChanged(MediaFormat outputFormat) {
        // Adds the video track and starts the muxer right away, without waiting for an audio
        // track.
        if(muxer != null && -1 != (videoTrack = muxer.addTrack(outputFormat)) && !muxerStarted) {
            muxer.start();
            muxerStarted = true;
            Log.d("TextureMuxerRecorder", "MediaMuxer started in video change videoTrackIndex:" + videoTrack);
        }
        return 0;
    }

    @Override
    public int onAudioFormatChanged(MediaFormat outputFormat) {
        // A started muxer takes no more tracks, so audio whose format comes after video's is not
        // recorded.
        if(muxer != null && !muxerStarted) {
            audioTrack = muxer.addTrack(outputFormat);
            // Starts here only when the video track was added first.
            if (-1 != videoTrack && !muxerStarted) {
                muxer.start();
                muxerStarted = true;
                Logger.debug("TextureMuxerRecorder", "MediaMuxer started in audio change.");
            }
        }
        return 0;
    }

    @Override
    public int onSampleData(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        // Audio samples are dropped until the muxer has started and an audio track exists.
        if(muxerStarted && muxer != null && -1 != audioTrack) {
            Log.d("TextureMuxerRecorder" , "writeSampleData audio size:"+ bufferInfo.size
                    + " atrack:" + audioTrack);
            muxer.writeSampleData(audioTrack, buffer, bufferInfo);
        } else {
            Log.d("TextureMuxerRecorder" , "writeSampleData audio failed size:"+ bufferInfo.size);
        }
        return 0;
    }

    @Override
    public int onVideoSampleData(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {

        if(muxerStarted && muxer != null && -1 != videoTrack) {
            Log.d("TextureMuxerRecorder" , "writeSampleData video size:"+ bufferInfo.size
                    + " vtrack:" + videoTrack + " flag:" + bufferInfo.flags);
            muxer.writeSampleData(videoTrack, buffer, bufferInfo);
        } else {
            Log.d("TextureMuxerRecorder" , "writeSampleData video failed size:"+ bufferInfo.size);
        }
        return 0;
    }
}
