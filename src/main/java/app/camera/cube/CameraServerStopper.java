/*
 * Stops RTP receiving, destroys the RTP bind, then releases the file server, all through the
 * panel's NativeVideoRtc.
 */
package app.camera.cube;

public class CameraServerStopper implements Runnable {
    public final CameraControlPanel panel;

    public CameraServerStopper(CameraControlPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.rtc.rtpRecvStopAndSavetime();
        panel.rtc.rtpBindDestroy();
        panel.rtc.actorFileServerRelease();
    }
}
