/*
 * Binds a native video and RTP library that covers receiving video into a Surface, file transfer,
 * logging and a string command channel. Java wrappers track whether the command receiver is
 * running and when video receiving last stopped. The on* methods wrap the values they receive into
 * ImageInfo or RecordInfo objects, or pass strings through, and post them on the default EventBus.
 * getRemoteAddr picks the peer address from the Wi-Fi P2P and network state.
 */
package com.lantevan.modtrunk.medialib;

import app.camera.model.RecordInfo;
import app.camera.model.ImageInfo;
import app.device.info.CountReport;
import app.crash.Logger;
import app.wifi.p2p.WifiP2pController;
import app.wifi.p2p.WifiDevice;
import app.network.NetworkManager;

import android.view.Surface;

import java.nio.ByteBuffer;

import org.greenrobot.eventbus.EventBus;

public class NativeVideoRtc {
    public static String TAG = "NativeVideoRtc";

    public String getRemoteAddr() {
        // The fallback used when no P2P device is connected and the connection mode is neither 1
        // nor 2.
        String addr = "192.168.49.1";
        WifiP2pController p2pController = WifiP2pController.getInstance();
        if (p2pController.isDeviceConnected()) {
            // With a P2P device connected, the native side supplies the client address.
            addr = commClientAddr();
        } else {
            // Mode 1 takes the owner address from the connection info, and mode 2 takes the
            // gateway IP of the Wi-Fi device.
            int connectMode = NetworkManager.getInstance().connectionMode;
            switch (connectMode) {
                case 1:
                    addr = NetworkManager.getInstance().connectionInfo.ownerAddress;
                    break;
                case 2:
                    addr = WifiDevice.getInstance().getGatewayIp();
                    break;
                default:
                    break;
            }
        }
        return addr;
    }

    public native int rtpRemoteConnect(String ip, int port);

    public native int rtpBindCreate(String ip, int port, int config);

    public native int rtpBindDestroy();

    public native int rtpRecvStart(Surface surface);

    public native int rtpRecvStop();

    public native int setPcapRole(int role, String path);
    public native int setWriteLog(int enable, String logPath);

    public native int setLogLevel(int level);

    public native int actorFileServerCreate(String ip, int port);

    public native int actorFileServerRelease();

    public native int actorFileFetchAuto(String ip, int port, int sliceSize, int tag, String srcFile, String dstFile);

    public native int actorFileTransControl(int parid, int position, int code);

    public native int sendSampleData(ByteBuffer buffer, int offset, int size, long time, int flags, int rand);

    public native String commClientAddr();

    public native int commConnectSet(String ip, int port);

    private native int commRecvStart(String ip, int port);
    private native int commRecvStop();
    public native int commSendStringRdp(String value, int length, int fromCls);

    public int commSendString(String value, int length) {
        // Every string sent through this wrapper passes 1 as fromCls.
        return commSendStringRdp(value, length, 1);
    }

    /**
     * The flag keeps the native receiver from being started twice; the method returns 1 when this
     * call started it and 0 if it was already running.
     */
    public int commRecvStart_(String ip, int port) {
        int retval = 0;
        if (!mCommStarted) {
            retval = commRecvStart(ip, port);
            mCommStarted = true;
            retval = 1;
        }
        return retval;
    }

    /**
     * Stops the receiver only if it was started, returning 1 if it stopped it and 0 otherwise;
     * clearing the flag lets a later start run again.
     */
    public int commRecvStop_() {
        int retval = 0;
        if (mCommStarted) {
            commRecvStop();
            mCommStarted = false;
            Logger.warn(TAG, "commRecvStop_.");
            retval = 1;
        }
        return retval;
    }

    static {
        try {
            // A load error is logged instead of thrown, so the class still loads, but calls to the
            // native methods throw UnsatisfiedLinkError.
            System.loadLibrary("MediaEvent");
            Logger.error(TAG, "loadLibrary mm suss");
        } catch (Throwable e) {
            Logger.error(TAG, "loadLibrary err:" + e.toString());
        }
    }

    public void onCommRtc(byte[] buffer, int realCommand) {
        Logger.error(TAG, "onCommRtc realCommand:" + realCommand);
    }

    public final int NET_RTP_STATUS = 1;
    public final int NET_FIR_REQ = 2;

    /**
     * The arguments are moved across fields: frameRate goes to info.right, rtt goes
     * to info.left and bitrate goes to info.top. This matches the layout posted by the audio class.
     * Unknown types post nothing.
     */
    public void onNetworkStatus(int type, int frameRate, int rtt, int bitrate, long fps) {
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
                // Returning here keeps a null object from being posted for unknown types.
                return;
        }
        EventBus.getDefault().post(object);
    }
    public void onCommString(String value) {
        EventBus.getDefault().post(value);
        Logger.error(TAG, "onCommString value:"+value);
    }

    public void onFileState(int errid, int param, int count) {
        // Fills the RecordInfo constructor used by onFilesStatus with an empty path, param in the
        // tag slot, errid as error, count as completed, and zeros for pbar and status.
        RecordInfo info = new RecordInfo("", param, errid, count, 0, 0);
        EventBus.getDefault().post(info);
        Logger.info(TAG, "onFileState sockId:" + errid + " command:" + param + " fileLen:" + count);
    }

    public void onFilesStatus(String path, int tag, int error, double completed, int pbar, int status) {
        // The arguments go into RecordInfo in the same order they arrive.
        RecordInfo info = new RecordInfo(path, tag, error, completed, pbar, status);

        EventBus.getDefault().post(info);
        Logger.error(TAG, "onFilesStatus status:"+status+" totalsize:"+completed);
    }

    public long mVideoStopTime = 0;

    public long getVideoStopTime() {
        return mVideoStopTime;
    }

    public int rtpRecvStopAndSavetime() {
        int retval = 0;
        // The stop time is taken before the native stop call, so getVideoStopTime gives the moment
        // stopping began, whatever the native call returns.
        mVideoStopTime = System.currentTimeMillis();
        retval = rtpRecvStop();
        return retval;
    }

    public static NativeVideoRtc mInstance = null;

    public static NativeVideoRtc getInstance() {
        if (mInstance == null) {
            // Created on the first call; later calls return the same object.
            mInstance = new NativeVideoRtc();
        }
        return mInstance;
    }

    public NativeVideoRtc() {
    }

    /**
     * Written only by commRecvStart_ and commRecvStop_.
     */
    public boolean mCommStarted = false;

    public boolean isCommStarted() {
        return mCommStarted;
    }
}
