/*
 * Encodes captured PCM audio with a MediaCodec encoder and hands the encoded output to an
 * EncoderCallback. initCodec must succeed before startCapture, which starts the codec and the
 * capture and then launches a drain thread that runs run(). onAudioCaptured queues each PCM chunk
 * with a running timestamp, while run() polls the codec's output and passes format changes and
 * samples to the callback. stopCapture sets stopped, waits for the drain thread, then releases the
 * codec.
 */
package app.media.stream;

import app.common.AudioCapture;
import app.crash.Logger;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioEncoderThread extends Thread implements AudioCapture.AudioCaptureListener {
    public MediaCodec codec = null;
    public AudioCapture capture;
    // set by stopCapture on the caller's thread, read by the capture and drain threads
    public volatile boolean stopped = false;
    public long frameDurationUs = 0L;
    public int sampleRate;
    public int bitsPerSample;
    public int channelCount;
    public int bitrate = 96000;
    public int maxInputSize = 8192;
    public EncoderCallback callback;
    public MediaCodec.BufferInfo bufferInfo;
    public long presentationTimeUs;
    // drains the codec; a new one for each start, as a Thread starts only once
    public Thread drainThread;

    public AudioEncoderThread() {
        bufferInfo = new MediaCodec.BufferInfo() ;
        capture = new AudioCapture();
		capture.captureListener = this;
    }
	
	@Override
    public void onAudioCaptured(byte[] data, int length)
    {
	   // read once: stopCapture releases and clears it from another thread
	   MediaCodec codec = this.codec;
	   if(null != codec){
		   int inputIndex;
		   ByteBuffer inputBuffer;
		   try {
			    // A timeout of 0 means no wait. With no free input buffer, the chunk is dropped
			    // and the timestamp does not advance.
			    inputIndex = codec.dequeueInputBuffer(0);
				if (inputIndex >= 0) {
					inputBuffer = codec.getInputBuffer(inputIndex);
					if (inputBuffer != null) {
						inputBuffer.clear();
						inputBuffer.put(data);
						// advance the timestamp by the duration of this PCM chunk
						presentationTimeUs += (long) (length * 1.0 / ((sampleRate * channelCount * bitsPerSample / 8)) * 1E06);
						Logger.debug("AudioCodecThread", "pcm一帧时间戳 = " + (presentationTimeUs / 1E06F));
						if(!stopped){
							// At 44100 Hz, 2 channels and 16 bits, 176400 bytes make a second, so
							// a 4096-byte chunk is stamped 23219 µs after the previous one. The
							// first chunk therefore carries 23219, the end of its span, not 0.
							codec.queueInputBuffer(inputIndex, 0, length, presentationTimeUs, 0);
						}
					}
				}
			} catch (IllegalStateException e) {
			    Logger.debug("AudioCodecThread", "setPcmSource: MediaCodec对象已释放");
			}
	   }
   }

    public void startCapture(){
       stopped = false;
       // a restarted capture counts its timestamps from zero again
       presentationTimeUs = 0;
       // codec has no null check here, so initCodec must have succeeded first.
       codec.start();
       // The capture format is fixed here at 44100 Hz stereo 16-bit, whatever rates initCodec was
       // given.
       int minBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
       capture.minBufferSize = minBufferSize;
       if (minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
           Logger.debug("AudioCapture.class", "无效参数");
       } else {
           capture.startCapture(minBufferSize, 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
       }
       // The drain thread runs this object's run(). It starts even after a bad buffer size, when
       // no capture began.
       drainThread = new Thread(this, "AudioCodecThread");
       drainThread.start();
    }

    public void stopCapture(){
        stopped = true;
        capture.stopCapture();
        // the drain thread leaves its loop before the codec is released under it
        try {
            if (drainThread != null) drainThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
		if(null != codec){    
			codec.stop();
			codec.release();
			codec = null;
		}
    }

	public void initCodec(String type, int channelCount, int sampleRate, int bitsPerSample){
		if (null != codec) {return;}
		try {
			codec = MediaCodec.createEncoderByType(type);
			MediaFormat mediaFormat = MediaFormat.createAudioFormat(type, sampleRate, channelCount);
			mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
			mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize);
			codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

			this.sampleRate = sampleRate;
			this.channelCount = channelCount;
			this.bitsPerSample = bitsPerSample;
			// Microseconds per PCM byte, using integer division: for 44100 Hz stereo 16-bit,
			// 1000000 / 176400 = 5, truncated from about 5.67.
			frameDurationUs = 1000000L / (sampleRate *channelCount *bitsPerSample /8);
			Logger.debug("AudioCodecThread", "pcm一帧时间戳比例 = " + frameDurationUs);
		} catch (IOException e) {
			Logger.error("AudioCodecThread", "initAudioCodec: 音频类型无效");
		}
	}

    @Override
    public void run() {
        super.run();
        // Polls without waiting, looping until stopped is set or the codec is cleared.
        while (!stopped && null != codec) {
            int outputIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
            if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = codec.getOutputFormat();
                if(null != callback){callback.onAudioFormatChanged(format);}
            } else {
                while (outputIndex >= 0 && !stopped) {
                    // Position and limit mark the encoded range, so the callback reads only those
                    // bytes.
                    ByteBuffer outputBuffer = codec.getOutputBuffers()[outputIndex];
                    outputBuffer.position(bufferInfo.offset);
                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
					if(null != callback){callback.onSampleData(outputBuffer, bufferInfo);}
					// Once stopped, the buffer is not released and the loop ends, which lets
					// stopCapture's join return before the codec is stopped.
					if(!stopped){
					    codec.releaseOutputBuffer(outputIndex, false);
					    outputIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
						}
                }
            }
        }
    }
}
