/*
 * Runs one AudioEncoderThread through two start and stop cycles. The capture is given an empty
 * startCapture, and a callback counts the encoded samples, so the test can check that PCM fed
 * after a restart still comes out as output.
 */
package app.media.stream;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.lantevan.paipai.test.Peer;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.common.AudioCapture;

/** The microphone's AAC encoder, as a recording starts and stops it. */
@RunWith(RobolectricTestRunner.class)
public class AudioEncoderThreadTest {
    @Test
    public void captureStartsAgainAfterAStop() throws Exception {
        AtomicInteger samples = new AtomicInteger();
        AudioEncoderThread audio = new AudioEncoderThread();
        // the test hands the encoder its PCM, as the capture thread does
        audio.capture = new AudioCapture() {
            @Override
            public void startCapture(int bufferSize, int sampleRate, int channelConfig, int audioFormat) {
            }
        };
        audio.callback = new EncoderCallback() {
            public int onVideoFormatChanged(MediaFormat format) {
                return 0;
            }

            public int onVideoSampleData(ByteBuffer data, MediaCodec.BufferInfo info) {
                return 0;
            }

            public int onAudioFormatChanged(MediaFormat format) {
                return 0;
            }

            public int onSampleData(ByteBuffer data, MediaCodec.BufferInfo info) {
                return samples.incrementAndGet();
            }
        };
        // One all-zero 512-byte buffer is fed again and again, inside the condition passed to
        // Peer.until. Its content does not matter; the encoder only needs input.
        byte[] pcm = new byte[512];
        for (int i = 1; i <= 2; i++) {
            audio.initCodec(MediaFormat.MIMETYPE_AUDIO_AAC, 2, 44100, 16);
            audio.startCapture();
            // The count is read at the start of each cycle. The second pass therefore only
            // succeeds once a sample arrives after the restart; comparing against zero would let
            // it pass on the first cycle's output.
            int before = samples.get();
            Peer.until(() -> {
                audio.onAudioCaptured(pcm, pcm.length);
                return samples.get() > before;
            });
            audio.stopCapture();
        }
    }
}
