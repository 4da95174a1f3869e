/*
 * Media-scan completion listener that, after each scanned path, broadcasts
 * ACTION_MEDIA_SCANNER_SCAN_FILE carrying the scanned content URI through the context given at
 * construction. MediaReader.deleteMediaFile attaches one to every rescan.
 */
package app.media.scan;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class ScanNotifier implements MediaScannerConnection.OnScanCompletedListener {

    public final Context context;

    public ScanNotifier(Context context) {
        this.context = context;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(uri);
        context.sendBroadcast(scanIntent);
    }


}
