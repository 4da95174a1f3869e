package stubs.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the system media store (authority "media"), which Robolectric does not have. A
 * test registers it with Robolectric.setupContentProvider(MediaStoreProvider.class,
 * MediaStore.AUTHORITY) and lists the files it holds in {@link #files}; every query answers all
 * of them, newest first, with the columns asked for (.mp4 is a video, the rest images); a delete
 * by _data forgets that file.
 */
public class MediaStoreProvider extends ContentProvider {
    public static final List<File> files = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<File> sorted = new ArrayList<>(files);
        sorted.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < sorted.size(); i++) {
            File f = sorted.get(i);
            boolean video = f.getName().endsWith(".mp4");
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : projection) {
                switch (column) {
                    case MediaStore.MediaColumns._ID: row.add(i + 1); break;
                    case MediaStore.MediaColumns.DATA: row.add(f.getPath()); break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: row.add(f.getName()); break;
                    case MediaStore.MediaColumns.MIME_TYPE: row.add(video ? "video/mp4" : "image/jpeg"); break;
                    case MediaStore.MediaColumns.SIZE: row.add(f.length()); break;
                    case MediaStore.MediaColumns.DURATION: row.add(video ? 65000 : 0); break;
                    case MediaStore.Files.FileColumns.MEDIA_TYPE: row.add(video ? 3 : 1); break;
                    default: row.add(f.lastModified()); break; // dates; width and height unused
                }
            }
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return files.removeIf(f -> f.getPath().equals(args[0])) ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
