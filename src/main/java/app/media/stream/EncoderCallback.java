/*
 * Receives encoder output for video and audio: a format change, then encoded samples with their
 * MediaCodec buffer info, each returning an int.
 */
package app.media.stream;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface EncoderCallback {
    int onVideoFormatChanged(MediaFormat newFormat);
	
    int onVideoSampleData(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo);
	
    int onAudioFormatChanged(MediaFormat newFormat);
	
    int onSampleData(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo);
}
