/*
 * Streams encoded video from its TextureEncoder to the native RTC sender instead of a file, acting
 * as EncoderCallback for video and ignoring audio callbacks and format changes. Samples are sent
 * only while streaming is true, and orientation results become rotation updates on the encoder.
 */
package app.texture.encode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.lantevan.modtrunk.medialib.NativeVideoRtc;

import app.crash.Logger;
import app.sensor.orientation.IntCallback;
import app.media.stream.EncoderCallback;

import java.nio.ByteBuffer;

public class TextureVideoStream implements EncoderCallback, IntCallback {
    public NativeVideoRtc videoRtc;
    public int trackIndex;
    public boolean streaming;
    /**
     * With cameraAngle still -1, onResult yields a value updateRotation ignores; e.g. 90 gives 89.
     */
    public int rotationBase = 0;
    public int cameraId = -1;
    public int cameraAngle = -1;
    public int angleOffset = 0;

    public TextureEncoder encoder;
    public TextureVideoStream() {
        videoRtc = NativeVideoRtc.getInstance();
        trackIndex = -1;
        streaming = false;
        encoder = new TextureEncoder();
    }

    @Override
    public void onResult(int angle) {
        encoder.updateRotation(cameraId, cameraAngle + angle - angleOffset);
        Logger.error("TextureVideoStream", "onRotationListen:" + angle);
    }

    @Override
    public int onVideoFormatChanged(MediaFormat outputFormat) {
        // The format is not used; codec config still reaches the sender because drainEncoder
        // passes config buffers through onVideoSampleData.
        return 0;
    }

    @Override
    public int onVideoSampleData(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        // Offset and size bound the sent bytes, so the buffer's position does not matter to the
        // send.
        if(encoder!=null && streaming)
        {
            videoRtc.sendSampleData(buffer, bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags , 90);
        }

        // buffer.get advances the position, so this runs only after the send. It reads bytes 3 and
        // 4, so it skips samples under 5 bytes (an empty end of stream). With a 4-byte start code,
        // the low 5 bits of byte 4 are the H.264 NAL type.
        if(Logger.level != 0 && bufferInfo.size > 4) {
            byte[] data = new byte[bufferInfo.size];
            // Reads size bytes from the current position, which drainEncoder set to the offset.
            buffer.get(data);
            StringBuilder message = new StringBuilder();
            message.append("e20codec sent ").append(bufferInfo.size).append(" bytes  flag=").append(bufferInfo.flags)
                    .append(" timestamp:").append(bufferInfo.presentationTimeUs).append(" firstVal:").append(data[3])
                    .append(" nal:").append(data[4] & 0x1F);
            Log.d("TextureVideoStream", message.toString());
        }
        return 0;
    }

    @Override
    public int onSampleData(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        return 0;
    }

    @Override
    public int onAudioFormatChanged(MediaFormat outputFormat) {
        return 0;
    }
}
