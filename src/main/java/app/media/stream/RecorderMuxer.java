/*
 * Writes encoded audio and video samples into an MP4 file through a MediaMuxer. Each format-change
 * callback adds its track, and whichever format arrives second starts the muxer. The sample
 * callbacks write only after that start and otherwise log and drop the sample. The four encoder
 * callbacks are synchronized on this object, so the audio drain thread and the video callbacks
 * never interleave addTrack, start and writes. Orientation results go to the session's dispatcher
 * as a CameraFrame.
 */
package app.media.stream;

import app.media.render.CameraFrame;
import app.media.render.FrameDispatcher;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGLContext;

import app.crash.Logger;
import app.sensor.orientation.IntCallback;

import java.io.IOException;
import java.nio.ByteBuffer;

    public class RecorderMuxer implements 
			EncoderCallback, IntCallback {
		 public MediaMuxer  muxer;
		 public AudioEncoderThread audioThread;
		 public VideoSession   session;
		 public EGLContext eglContext;
		 public boolean   muxerStarted;
		 public int   retryCount = 10;
		 public int   rotation = 0;
		 public int   baseAngle = 0;
		 /**
		  * Stays -1 until the matching format-change callback adds the track.
		  */
		 public int   videoTrack = -1;
		 public int   audioTrack = -1;
		 public int       beautyLevel=0;

	    @Override
	    public void onResult(int orientation) {
	        if (session != null) {
	            // The sensor orientation is added to baseAngle. Frames are mirrored only while
	            // rotation is 0.
	            CameraFrame   f = CameraFrame.fromAngle(baseAngle + orientation);
	            boolean mirror = rotation == 0;
	            FrameDispatcher dispatcher = session.dispatcher;
	            if (dispatcher != null) dispatcher.dispatch(f, mirror);
	        }
	        Logger.debug("RecorderMuxer", "mSensorOritation__: " + orientation);
	    }
	
	    public RecorderMuxer(String dstfile){
	    	  try {
					// With no path (its folder could not be made) or a file that can't be opened,
					// muxer stays null and every callback below does nothing.
					if (dstfile != null) muxer = new MediaMuxer(dstfile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
					Logger.error("RecorderMuxer","MediaMuxer filepath:" + dstfile);
				} catch (IOException e) {
					e.printStackTrace();
				}
		  }
	    
	    
		@Override
		public synchronized int onSampleData(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo) {
			// Samples that arrive before both tracks exist are not kept; only the log records
			// them.
			if( muxerStarted && muxer != null && -1 != audioTrack ){
				Logger.error("RecorderMuxer", "writeSampleData audio size:" + bufferInfo.size+" atrack:"+audioTrack);
				muxer.writeSampleData(audioTrack, encodedData, bufferInfo);
			}
			else {
				Logger.error("RecorderMuxer","writeSampleData audio failed size:" + bufferInfo.size );
			}
			return 0;
		}

		@Override
		public synchronized int onAudioFormatChanged(MediaFormat newFormat) {
			if(muxer != null){
				audioTrack = muxer.addTrack(newFormat);
				// Starts only if the video track already exists; otherwise onVideoFormatChanged
				// will start it.
				if(-1 != videoTrack && !muxerStarted){
				      muxer.start();
				      muxerStarted = true;
				      Logger.debug("RecorderMuxer", "MediaMuxer started in audio change.");
				    }
			}
			return 0;
		}

		@Override
		public synchronized int onVideoFormatChanged(MediaFormat newFormat) {
			if(muxer != null){
				videoTrack = muxer.addTrack(newFormat);
				// Mirrors the audio case: starts only once the audio track exists.
				if(-1 != audioTrack && !muxerStarted){
				      muxer.start();
				      muxerStarted = true;
				      Logger.debug("RecorderMuxer", "MediaMuxer started in video change.");
				    }
			}
			return 0;
		}

		@Override
		public synchronized int onVideoSampleData(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo) {
			if( muxerStarted && muxer != null && videoTrack != -1 ){
				 Logger.error("RecorderMuxer","writeSampleData video size:" + bufferInfo.size+" vtrack:"+videoTrack+" flag:"+bufferInfo.flags);
				 muxer.writeSampleData(videoTrack, encodedData,  bufferInfo);
			}
			else {
				 Logger.error("RecorderMuxer","writeSampleData video failed size:" + bufferInfo.size );
			}
			return 0;
		}
	    
	}
