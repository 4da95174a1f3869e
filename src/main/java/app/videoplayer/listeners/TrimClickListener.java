/*
 * Starts a trim of the source video to the selected range only when that range spans at least
 * three seconds, writing output under a cache directory. The cache path is resolved once and kept
 * in a shared static field. It prefers the external cache when storage is mounted and falls back
 * to the internal cache.
 */
package app.videoplayer.listeners;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.common.util.BitmapUtil;

import com.lantevan.videoplayer.VideoTrimmerView;

import java.io.File;

public class TrimClickListener implements View.OnClickListener {

    public final VideoTrimmerView trimmer;

    public TrimClickListener(VideoTrimmerView trimmer) {
        this.trimmer = trimmer;
    }

    @Override
    public void onClick(View view) {

        // A shorter range, e.g. start 1000 and end 3500 (2500 ms), does nothing, with no pause and
        // no trim.
        if (trimmer.endMs - trimmer.startMs >= 3000) {
            trimmer.mediaPlayer.pause();
            Context context = trimmer.context;
            String path = trimmer.sourceUri.getPath();
            // Resolve the cache directory once: external cache if mounted, else internal cache
            if (TextUtils.isEmpty(BitmapUtil.cacheDirPath)) {
                File file = null;
                try {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        file = context.getExternalCacheDir();
                        if (file == null || !file.exists()) {
                            file = BitmapUtil.resolveExternalCacheDir(context);
                        }
                    }
                    // Reached when storage is not mounted or neither external lookup gave a
                    // directory.
                    if (file == null) {
                        file = context.getCacheDir();
                        if (file == null || !file.exists()) {
                            // Last resort when getCacheDir gives nothing usable: a path built from
                            // the package name.
                            file = new File("/data/data/" + context.getPackageName() + "/cache");
                        }
                    }
                    Log.w("StorageUtil", "cache dir = " + file.getAbsolutePath());
                    BitmapUtil.cacheDirPath = file.getAbsolutePath();
                } catch (Throwable e) {
                    // ignored, the cache directory stays unset
                }
            }
            // If resolution threw, cacheDirPath is still unset when passed here.
            VideoTrimUtil.trim(
                    context,
                    path,
                    BitmapUtil.cacheDirPath,
                    trimmer.startMs,
                    trimmer.endMs
            );
        }

    }
}
