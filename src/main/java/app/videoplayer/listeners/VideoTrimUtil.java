/*
 * Extracts evenly spaced thumbnails from a video and cuts a time range of a file into a new MP4
 * without re-encoding. shootVideoThumbs hands each scaled frame to the Callback as soon as it is
 * read, and it stops early once its thread is interrupted. trim selects every track, seeks to the
 * sync sample at or before the start, and copies samples until one lies past the end.
 */
package app.videoplayer.listeners;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;

import app.crash.Logger;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Video helpers for VideoTrimmerView: frames for the thumbnail strip, and a cut of a clip that
 * copies the samples between two times into a new MP4 without re-encoding.
 */
public class VideoTrimUtil {
    public static final String TAG = "VideoTrimUtil";

    /**
     * Hands count frames, evenly spaced over [startMs, endMs], to the callback with their index.
     */
    public static void shootVideoThumbs(Context context, Uri uri, int count, long startMs, long endMs, int thumbWidth,
                                        Callback<Bitmap, Integer> callback) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            // For example 0 to 10000 ms with 10 thumbs gives a 1000 ms step and frames at 0, 1000
            // ... 9000 ms; a count of 0 throws ArithmeticException, which the catch below logs.
            long step = (endMs - startMs) / count;
            for (int i = 0; i < count && !Thread.currentThread().isInterrupted(); i++) {
                // getFrameAtTime takes microseconds; OPTION_CLOSEST_SYNC returns the nearest sync
                // frame rather than the exact time.
                Bitmap frame = retriever.getFrameAtTime((startMs + i * step) * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame != null) {
                    // Keeps the aspect ratio at thumbWidth: a 1920x1080 frame at 160 gives
                    // 1080*160/1920 = 90; the Math.max calls keep both operands at least 1.
                    int height = Math.max(1, frame.getHeight() * thumbWidth / Math.max(1, frame.getWidth()));
                    callback.onResult(Bitmap.createScaledBitmap(frame, thumbWidth, height, false), i);
                }
            }
        } catch (RuntimeException e) {
            Logger.error(TAG, "thumbs failed: " + e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Writes the part of src between startMs and endMs to a new file in outDir and returns its
     * path, or null when the cut failed.
     */
    public static String trim(Context context, String src, String outDir, long startMs, long endMs) {
        File out = new File(outDir, "trim_" + System.currentTimeMillis() + ".mp4");
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(src);
            muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] tracks = new int[extractor.getTrackCount()];
            // Starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE any track declares, so
            // the one buffer holds a sample of any track.
            int bufferSize = 1 << 20;
            for (int i = 0; i < tracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                extractor.selectTrack(i);
                // tracks maps each source track index to its muxer track index for writeSampleData
                // below.
                tracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            // Seeking back to a sync sample lets the cut start before startMs, so it begins on a
            // decodable frame.
            extractor.seekTo(startMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstUs = -1;
            muxer.start();
            while (true) {
                info.size = extractor.readSampleData(buffer, 0);
                long timeUs = extractor.getSampleTime();
                // A negative size marks the end of the input; endMs is compared in microseconds.
                if (info.size < 0 || timeUs > endMs * 1000) {
                    break;
                }
                if (firstUs < 0) {
                    firstUs = timeUs;
                }
                info.offset = 0;
                // Shifts times so the first written sample is at 0: with a first sample at
                // 4,000,000 µs, one at 4,033,000 µs is written at 33,000 µs.
                info.presentationTimeUs = timeUs - firstUs;
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            muxer.stop();
            Logger.debug(TAG, "trimmed to " + out.getPath());
            return out.getPath();
        } catch (Exception e) {
            Logger.error(TAG, "trim failed: " + e);
            return null;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException ignored) {
                }
            }
        }
    }
}
