package app.scan;

import android.os.HandlerThread;

/**
 * The thread the scanner's camera is opened on; started as soon as it is made.
 */
public class CameraThread extends HandlerThread {
    public final BaseScannerView scannerView;

    public CameraThread(BaseScannerView scannerView) {
        super("CameraThread");
        this.scannerView = scannerView;
        start();
    }
}
