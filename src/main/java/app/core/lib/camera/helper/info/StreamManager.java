package app.core.lib.camera.helper.info;

import app.media.stream.StreamVideoTransport;
import app.sensor.orientation.OrientationSensor;

/**
 * Keeps the running RTP streams turned with the phone: each registered stream hears the
 * orientation sensor until it is unregistered.
 */
public class StreamManager {
    public static StreamManager instance;

    public static synchronized StreamManager getInstance() {
        if (instance == null) {
            instance = new StreamManager();
        }
        return instance;
    }

    public void register(StreamVideoTransport stream) {
        OrientationSensor.getInstance().addRotationListener(stream);
    }

    public void unregister(StreamVideoTransport stream) {
        OrientationSensor.getInstance().removeRotationListener(stream);
    }
}
