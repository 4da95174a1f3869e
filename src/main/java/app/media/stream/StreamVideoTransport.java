/*
 * Sends encoded video samples to a native RTP object and ignores audio samples and all format
 * changes. The constructor builds a VideoSession for the given EGL context and texture and
 * registers itself as that session's transport. startRtp binds the local endpoint once, then
 * starts receiving and connects to the remote on every call. Sending begins only after its first
 * call sets started. Orientation results and camera changes become a CameraFrame and mirror flag
 * for the session's dispatcher.
 */
package app.media.stream;

import app.media.render.CameraFrame;
import app.media.render.FrameDispatcher;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.EGLContext;

import app.crash.Logger;
import app.sensor.orientation.IntCallback;

import com.lantevan.modtrunk.medialib.NativeVideoRtc;

import java.nio.ByteBuffer;

public class StreamVideoTransport implements 
		EncoderCallback, IntCallback {
    public Context 	 context;
    public EGLContext eglContext;

    public VideoSession session;
    public int 	 textureId;
    public boolean 	 started = false;
    public int 	 rotation = 0;
    public int 	 cameraId = 0;
    public int 	 cameraAngle = 0;
	public NativeVideoRtc rtc;
 
    
    public StreamVideoTransport(Context ctx,  EGLContext eglContext, int textureId) {
        this.rtc = NativeVideoRtc.getInstance();
        this.context = ctx;
        this.eglContext = eglContext;
        this.textureId = textureId;
       session = new VideoSession(context, textureId);
        session.eglContext = eglContext;
        session.setOrientation(rotation);
        session.transport = this;
        session.enabled = true;
    }
    
    @Override
    public void onResult(int orientation) {
        if (session != null) {
            // The sum is passed unreduced: cameraAngle 270 with orientation 90 gives
            // fromAngle(360).
            CameraFrame   f = CameraFrame.fromAngle(cameraAngle + orientation);
            boolean mirror = cameraId == 0;
            FrameDispatcher dispatcher = session.dispatcher;
            if (dispatcher != null) dispatcher.dispatch(f, mirror);
        }
        Logger.debug("StreamVideoTrans", "mSensorOritation_: " + orientation);
    }

    @Override
    public int onSampleData(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo) {
		return 0;
    }

	@Override
	public int onVideoSampleData(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo) {
        // Samples that arrive before startRtp has run are not sent.
        if (session != null && started) {
            rtc.sendSampleData( encodedData,bufferInfo.offset,
                    bufferInfo.size,bufferInfo.presentationTimeUs,bufferInfo.flags,90);
        }

        // At level 0, or for a sample under 5 bytes (the indexing below reads bytes 3 and 4),
        // return right after sending. The copy below is only for logging.
        if (Logger.level == 0 || bufferInfo.size < 5)
            return 0;
        byte[] data = new byte[bufferInfo.size];
        // This advances encodedData's position by size after the send.
        encodedData.get(data);
        Logger.debug("StreamVideoTrans",
                "e20codec sent " + bufferInfo.size + " bytes  flag=" + bufferInfo.flags
                        + " timestamp:" + bufferInfo.presentationTimeUs + " firstVal:" + data[3]
                        + " nal:" + (data[4] & 31));
		return 0;
	}

	@Override
	public int onVideoFormatChanged(MediaFormat newFormat) {
		return 0;
	}

	@Override
	public int onAudioFormatChanged(MediaFormat newFormat) {
		return 0;
	}


    /**
     * The stored id and angle feed later onResult calls. This dispatch uses the camera angle
     * alone, without any sensor orientation.
     */
    public void updateTransform( int cameraId, int cameraAngle ) {
        this.cameraId = cameraId;
        this.cameraAngle = cameraAngle;

        if (session != null) {
            CameraFrame   f = CameraFrame.fromAngle(cameraAngle);
            boolean mirror = cameraId == 0;
            FrameDispatcher dispatcher = session.dispatcher;
            if (dispatcher != null) dispatcher.dispatch(f, mirror);
         }
        Logger.error("StreamVideoTrans","updateTransform id:"+ cameraId +" cameraAngle:"+cameraAngle);
    }

    public final void startRtp(String localHost, int localPort,String remoteHost,int remotePort,int config)
	{
		// Later calls skip the bind and keep the first local address and port, but they still
		// restart receiving and connect to the remote they are given.
		if (!started) {
			rtc.rtpBindCreate(localHost, localPort,config);
			// This also opens the sending gate in onVideoSampleData.
			started = true;
		}
			rtc.rtpRecvStart(null);
			rtc.rtpRemoteConnect(remoteHost, remotePort);
	}
}
