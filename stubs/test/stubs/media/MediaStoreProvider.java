package stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the system media store (authority "media"), which Robolectric does not have. A
 * test registers it with Robolectric.setupContentProvider(MediaStoreProvider.class,
 * MediaStore.AUTHORITY). Its rows are the files in {@link #files} (a test may list files there;
 * _ID is a row's place in it, from 1). Insert adds the row RELATIVE_PATH/DISPLAY_NAME in external
 * storage's public folders and answers its URI; openFile of that URI opens the file, so writing
 * it writes the file. Every query answers all rows, newest first, with the columns asked for (all
 * of them for a null projection): .mp4 is a video, the rest images; WIDTH and HEIGHT are an
 * image's bounds, DURATION a video's from its MP4 movie header (mvhd), and a value the file does
 * not give is null. A delete by _data removes the row and its file.
 */
public class MediaStoreProvider extends ContentProvider {
    public static final List<File> files = new ArrayList<>();

    static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_TAKEN, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.DURATION};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<File> sorted = new ArrayList<>(files);
        sorted.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        MatrixCursor cursor = new MatrixCursor(projection == null ? COLUMNS : projection);
        for (File f : sorted) {
            boolean video = f.getName().endsWith(".mp4");
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            if (!video) {
                BitmapFactory.decodeFile(f.getPath(), bounds);
            }
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : cursor.getColumnNames()) {
                switch (column) {
                    case MediaStore.MediaColumns._ID: row.add(files.indexOf(f) + 1); break;
                    case MediaStore.MediaColumns.DATA: row.add(f.getPath()); break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: row.add(f.getName()); break;
                    case MediaStore.MediaColumns.MIME_TYPE: row.add(video ? "video/mp4" : "image/jpeg"); break;
                    case MediaStore.MediaColumns.SIZE: row.add(f.length()); break;
                    case MediaStore.MediaColumns.DURATION: row.add(video ? duration(f) : null); break;
                    case MediaStore.Files.FileColumns.MEDIA_TYPE:
                        row.add(video ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                        break;
                    case MediaStore.MediaColumns.WIDTH: row.add(bounds.outWidth > 0 ? bounds.outWidth : null); break;
                    case MediaStore.MediaColumns.HEIGHT: row.add(bounds.outHeight > 0 ? bounds.outHeight : null); break;
                    case MediaStore.MediaColumns.DATE_TAKEN: row.add(f.lastModified()); break;
                    case MediaStore.MediaColumns.DATE_MODIFIED:
                    case MediaStore.MediaColumns.DATE_ADDED: row.add(f.lastModified() / 1000); break;
                    default: row.add(null); break;
                }
            }
        }
        return cursor;
    }

    /**
     * Milliseconds from the MP4's movie header (moov/mvhd); null when the file has none.
     */
    static Long duration(File f) {
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            long pos = 0;
            while (pos + 8 <= in.length()) {
                in.seek(pos);
                long size = in.readInt() & 0xffffffffL;
                byte[] type = new byte[4];
                in.readFully(type);
                String box = new String(type, StandardCharsets.US_ASCII);
                if (size == 1) {
                    size = in.readLong();
                }
                if (box.equals("mvhd")) {
                    int version = in.readInt() >>> 24;
                    in.skipBytes(version == 1 ? 16 : 8);
                    long scale = in.readInt() & 0xffffffffL;
                    long units = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    return scale == 0 ? null : units * 1000 / scale;
                }
                if (size < 8) {
                    return null;
                }
                // into moov, past any other box
                pos += box.equals("moov") ? 8 : size;
            }
        } catch (IOException e) {
            // unreadable: no duration
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        File f = new File(args[0]);
        if (!files.remove(f)) {
            return 0;
        }
        f.delete();
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // on a device the external storage directory plus RELATIVE_PATH; Robolectric keeps its
        // public folders (DCIM, ...) apart from getExternalStorageDirectory(), and the app reads them
        File dir = Environment.getExternalStoragePublicDirectory(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        files.add(new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
        return ContentUris.withAppendedId(uri, files.size());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File f = files.get((int) ContentUris.parseId(uri) - 1);
        f.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
