package stubs.medialib;

import com.lantevan.modtrunk.medialib.NativeAudioRtc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native libraries "RealAmwb" and "VoiceEvent" behind NativeAudioRtc (a
 * Robolectric shadow named in robolectric.properties). Audio RTP and the AMR-WB codec are a device
 * and a renderer: every call is accepted and returns success.
 */
@Implements(NativeAudioRtc.class)
public class ShadowNativeAudioRtc {
    @Implementation
    protected int rtpActorCreate() {
        return 0;
    }

    @Implementation
    protected int rtpActorDestroy() {
        return 0;
    }

    @Implementation
    protected int rtpServerStart(String ip, int port, int codec) {
        return 0;
    }

    @Implementation
    protected int rtpServerStop() {
        return 0;
    }

    @Implementation
    protected int rtpRemoteUpdate(String ip, int port) {
        return 0;
    }

    @Implementation
    protected int sendAudioData(byte[] buffer, int size) {
        return 0;
    }

    @Implementation
    protected int encodeFile(String pcm, String amr, int mode, boolean action) {
        return 0;
    }

    @Implementation
    protected int decodeFile(String amr, String pcm, int action) {
        return 0;
    }

    @Implementation
    protected int decodeAndPlay(String file, int mode) {
        return 0;
    }
}
