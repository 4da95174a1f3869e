/*
 * Starts recording into the given path, or stops recording, on the fragment's TextureCamera, then
 * logs the outcome. setRecording posts it to the UI thread.
 */
package app.camera.cube;

import app.crash.Logger;

public class RecordToggleTask implements Runnable {
    public final CameraPreviewFragment owner;
    public final boolean start;
    public final String filePath;

    public RecordToggleTask(CameraPreviewFragment owner, boolean start, String filePath) {
        this.owner = owner;
        this.start = start;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        String message;

        if (start) {
            // A failed start is only logged here.
            message = (owner.textureCamera.startRecording(filePath) ? "startRecord path:" : "startRecord failed path:") + filePath;
        } else {
            owner.textureCamera.stopRecording();
            message = "stopRecord done.";
        }

        Logger.info("CubeSendCameraSurf", message);
    }
}
