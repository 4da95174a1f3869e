/*
 * Binds a native audio library: the native methods encode, decode and play audio files, and run an
 * RTP server that sends audio. The on* methods copy or wrap the values they receive and post them
 * on the default EventBus for subscribers. The static block loads both libraries when the class is
 * first used. getInstance creates one shared instance on its first call.
 */
package com.lantevan.modtrunk.medialib;

import app.camera.model.FrameData;
import app.camera.model.ImageInfo;
import app.device.info.CountReport;
import app.crash.Logger;

import org.greenrobot.eventbus.EventBus;

public class NativeAudioRtc {
    public static String TAG = "NativeVideoRtc";

    static {
        try {
            // A failed load is caught and logged, so the class still initialises, and later calls
            // to the native methods then throw UnsatisfiedLinkError.
            System.loadLibrary("RealAmwb");
            System.loadLibrary("VoiceEvent");
            Logger.error(TAG, "loadLibrary VoiceEvent suss");
        } catch (Throwable e) {
            Logger.error(TAG, "loadLibrary err:"+e.toString());
        }
    }

    public native int encodeFile(final String lpcm, final String amrfile, final int mode, final boolean action);
    public native int rtpServerStart(final String ip, final int port, final int codec);
    public native int rtpServerStop();
    public native int rtpRemoteUpdate(final String ip, final int port);
    public native int decodeFile(final String amrfile, final String pcm, final int action);
    public native int decodeAndPlay(final String file, final int mode);
    public native int sendAudioData(final byte[] buffer, final int size);
    public native int rtpActorCreate();
    public native int rtpActorDestroy();

    /**
     * The buffer is copied, so subscribers get their own array. The size travels in the width
     * field.
     */
    public void onAudioRtc(byte[] buffer, int size) {
        FrameData frame = new FrameData();
        frame.data = new byte[buffer.length];
        System.arraycopy(buffer, 0, frame.data, 0, buffer.length);
        frame.width = size;

        EventBus.getDefault().post(frame);
        Logger.error(TAG, "onAudioRtc size:"+size);
    }

    /**
     * Posts the same FrameData shape as onAudioRtc, so subscribers cannot tell decoded audio from
     * RTP audio by its type.
     */
    public void onAudioDecode(byte[] buffer, int size) {
        FrameData frame = new FrameData();
        frame.data = new byte[buffer.length];
        System.arraycopy(buffer, 0, frame.data, 0, buffer.length);
        frame.width = size;

        EventBus.getDefault().post(frame);
        Logger.error(TAG, "onAudioRtc size:"+size);
    }

    /**
     * Type codes that onNetworkStatus compares against.
     */
    public final int NET_RTP_STATUS = 1;
    public final int NET_FIR_REQ = 2;

    /**
     * Type 1 posts an ImageInfo with code 1601 holding rtt in left, frameRate in right and bitrate
     * in top. Type 2 posts the 1501 report. Any other type posts nothing.
     */
    public void onNetworkStatus(int type, int rtt, int frameRate, long avg, int bitrate) {
        Object object = null;
        Logger.info(TAG, "onNetworkStatus type:"+type+" rtt:"+rtt+" frameRate:"+frameRate);
        switch (type) {
            case NET_RTP_STATUS:
                ImageInfo info = new ImageInfo(1601);
                info.right = frameRate;
                info.left = rtt;
                info.top = bitrate;
                object = info;
                break;
            case NET_FIR_REQ:
                object = CountReport.getInstance().buildCodeJson(1501);
                break;
            default:
                // Returning instead of breaking keeps a null object from being posted.
                return;
        }
        EventBus.getDefault().post(object);
    }

    public void onCommString(String value) {
        Logger.error(TAG, "onCommString value:"+value);
        // Posted as a plain String, so it reaches subscribers that take String events.
        EventBus.getDefault().post(value);
    }

    public static NativeAudioRtc mInstance = null;
    public static NativeAudioRtc getInstance() {
        // The instance is created on the first call and reused afterwards.
        if (mInstance == null) {
            mInstance = new NativeAudioRtc();
        }
        return mInstance;
    }
    public NativeAudioRtc() {
    }

    public boolean mCommStarted = false;
}
