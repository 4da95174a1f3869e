package app.camera.cube;

public class CameraServerStopper implements Runnable {
    public final CameraControlPanel server;

    public CameraServerStopper(CameraControlPanel server) {
        this.server = server;
    }

    @Override
    public void run() {
        // Stops receiving, destroys the bind, then releases the file server that surfaceDestroyed
        // also releases.
        server.rtc.rtpRecvStopAndSavetime();
        server.rtc.rtpBindDestroy();
        server.rtc.actorFileServerRelease();
    }
}
