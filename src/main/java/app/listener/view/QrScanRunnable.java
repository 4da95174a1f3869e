package app.listener.view;

import com.lantevan.paipai.act.QRCodeScannerActivity;

/**
 * @desc : 扫码
 */
public class QrScanRunnable implements Runnable {

    public final QRCodeScannerActivity activity;

    @Override
    public void run() {
        // The handler is set before the preview restarts, so the first result reaches the
        // activity. With no preview, only the handler is set.
        activity.scanner.resultHandler = activity;
        if (activity.scanner.preview != null) {
            activity.scanner.preview.start();
        }
    }

    public QrScanRunnable(QRCodeScannerActivity qrCodeScannerActivity) {
        this.activity = qrCodeScannerActivity;
    }
}
