/*
 * Exercises the texture encoder's looper thread and two consumers of encoder output,
 * TextureMuxerRecorder and TextureVideoStream. Each test feeds one call in an awkward state: a
 * frame before the start, an audio format after the video one, and an empty end-of-stream buffer
 * with logging on.
 */
package app.texture.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.lantevan.paipai.test.Peer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.crash.Logger;

/** The texture encoder's thread and what takes its output: the MP4 recorder and the RTP stream. */
@RunWith(RobolectricTestRunner.class)
public class TextureEncoderTest {
    @Test
    public void aFrameBeforeTheStartIsDroppedAndTheEncoderThreadGoesOn() throws Exception {
        TextureEncoder encoder = new TextureEncoder();
        // startRecording's window: the thread is ready and the start is not posted yet
        Thread thread = new Thread(encoder, "TextureEncoder");
        thread.start();
        Peer.until(() -> encoder.ready);
        // The frame is a SurfaceTexture whose timestamp is fixed at 1000, and it arrives before
        // any start has been posted.
        encoder.onFrameAvailable(new SurfaceTexture(0) {
            @Override
            public long getTimestamp() {
                return 1000L;
            }
        });
        // Once the looper's queue is idle, the frame has been handled. The thread must still be
        // alive 300 ms later; quitting its looper then lets join return.
        Peer.until(() -> encoder.handler.getLooper().getQueue().isIdle());
        thread.join(300);
        assertTrue(thread.isAlive());
        encoder.handler.getLooper().quit();
        thread.join();
    }

    @Test
    public void audioWhoseFormatComesAfterVideoIsLeftOutAndVideoIsRecorded() throws Exception {
        File file = File.createTempFile("rec", ".mp4");
        TextureMuxerRecorder recorder = new TextureMuxerRecorder(file.getPath());
        // The video format is set before the audio one, so the audio track is left out. A 4-byte
        // key frame at 33,333 µs must still be written, giving a non-empty file.
        recorder.onVideoFormatChanged(MediaFormat.createVideoFormat("video/avc", 640, 480));
        recorder.onAudioFormatChanged(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2));
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, 4, 33333L, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        recorder.onVideoSampleData(ByteBuffer.wrap(new byte[]{0, 0, 0, 1}), info);
        recorder.muxer.stop();
        recorder.muxer.release();
        assertTrue(Files.size(file.toPath()) > 0);
        file.delete();
    }

    @Test
    public void aLoggedStreamTakesTheEmptyEndOfStream() {
        TextureVideoStream stream = new TextureVideoStream();
        MediaCodec.BufferInfo end = new MediaCodec.BufferInfo();
        end.set(0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        int level = Logger.level;
        Logger.level = 5;
        try {
            assertEquals(0, stream.onVideoSampleData(ByteBuffer.allocateDirect(0), end));
        } finally {
            Logger.level = level;
        }
    }
}
