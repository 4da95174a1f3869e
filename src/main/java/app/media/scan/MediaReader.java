/*
 * Queries the Android MediaStore for images and videos and wraps the results as MediaItem lists.
 * loadAlbums fills the shared albums list with one combined AlbumGroup. From Android Q it makes a
 * single query over the files table; on older versions it runs separate image and video queries
 * that are merged and sorted newest first. findLatestCover and loadThumbnail look up the most
 * recently modified image under the camera folder from FileUtils, deleteMediaFile removes a
 * MediaStore row and rescans the path, and listFolderFiles builds items straight from a directory
 * listing.
 */
package app.media.scan;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.RequiresApi;
import androidx.annotation.WorkerThread;

import app.crash.Logger;
import app.util.TextBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * checkSelfPermission needs API 23, which this annotation requires of every caller.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class MediaReader {
    /**
     * Column order matters here: the pre-Q branch of loadAlbums reads indexes 0 to 6 by position,
     * and findLatestCover reads index 0 as the absolute file path.
     */
    public static final String[] imageProjection = {
            MediaStore.Images.Media.DATA, //绝对地址
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.LATITUDE,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.TITLE
    };

    /**
     * Same layout as imageProjection except that index 7 is DURATION, which the pre-Q video loop
     * reads.
     */
    public static final String[] videoProjection = {
            MediaStore.Video.Media.DATA, //绝对地址
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.LATITUDE,
            MediaStore.Video.Media.LONGITUDE,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.TITLE
    };

    /**
     * Created lazily by getInstance; the instance's albums list is reused across loadAlbums calls.
     */
    public static MediaReader instance;

    /**
     * Each loadAlbums call clears and refills this list and returns the list itself, so a list a
     * caller kept from an earlier call changes too.
     */
    public ArrayList<AlbumGroup> albums = new ArrayList<>();

    /**
     * Checks only WRITE_EXTERNAL_STORAGE.
     */
    public static boolean hasStoragePermission(Context context) {
        int state = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return state == PackageManager.PERMISSION_GRANTED;
    }

    static public MediaReader getInstance() {
        if (instance == null) {
            instance = new MediaReader();
        }
        return instance;
    }

    /**
     * Only .jpg/.jpeg paths go to the images table and only .mp4 paths to the video table; other
     * paths are just logged. The row whose DATA column equals the path is deleted, then the path
     * is rescanned with a ScanNotifier so that a broadcast follows. The return value is always 0.
     */
    static public int deleteMediaFile(Context context, String path) {
        if(FileUtils.isJpeg(path)) {
            ContentResolver resolver = context.getContentResolver();
            String where = MediaStore.Images.Media.DATA + "=?";
            resolver.delete( MediaStore.Images.Media.getContentUri("external"), where, new String[]{path});
            MediaScannerConnection.scanFile(context, new String[]{path}, null, new ScanNotifier(context));
        } else if(FileUtils.isMp4(path)) {
            ContentResolver resolver = context.getContentResolver();
            String where = MediaStore.Video.Media.DATA + "=?";
            resolver.delete( MediaStore.Video.Media.getContentUri("external"), where, new String[]{path});
            MediaScannerConnection.scanFile(context, new String[]{path}, null, new ScanNotifier(context));
        }

        Logger.error("MediaReader", "deleteAlbumFile:" + path);
        return 0;

    }

    /**
     * Filters by DATA LIKE the camera-folder path plus %, sorted by DATE_MODIFIED newest first,
     * and returns the first row's DATA column. Returns null when the query yields no cursor or no
     * rows.
     */
    static public String findLatestCover(Context context) {
        String thumQueryPath = null;
        Uri imagesUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imagesUri = MediaStore.Images.Media.getContentUri("external");
        }

        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
        String selection  = MediaStore.Images.Media.DATA + " like ?";
        String[] selectionArgs = { TextBuilder.joinTwo(FileUtils.getCameraDirPath(), "%") };
        Cursor cursor = context.getContentResolver().query(
                imagesUri,
                imageProjection,
                selection,
                selectionArgs,
                sortOrder);

        if (cursor != null && cursor.moveToFirst()) {
            thumQueryPath = cursor.getString(0);
            cursor.close();
        }
        return thumQueryPath;
    }

    /**
     * Returns null without storage permission or when no camera image is found. Otherwise the same
     * filter and order as findLatestCover select the newest image, and its id is passed to the
     * micro-size thumbnail lookup.
     */
    public Bitmap loadThumbnail(Context context) {
        Bitmap thumbnail = null;
        if (hasStoragePermission(context)) {
            Uri imagesUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imagesUri = MediaStore.Images.Media.getContentUri("external");
            }

            String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
            String selection  = MediaStore.Images.Media.DATA + " like ?";
            String[] selectionArgs = { TextBuilder.joinTwo(FileUtils.getCameraDirPath(), "%") };
            ContentResolver contentResolver = context.getContentResolver();
            // A null projection returns all columns, so the id column can be looked up by name.
            Cursor cursor = contentResolver.query(imagesUri, null, selection, selectionArgs, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex("_ID");
                long thumbID = cursor.getLong(column_index);
                thumbnail = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, thumbID, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                if (thumbnail != null) {
                    Logger.error("MediaReader", TextBuilder.newBuilder("thumbnail size:").append(thumbnail.getByteCount()).append(" w:")
                            .append(thumbnail.getWidth()).append(" h:").append(thumbnail.getHeight()).toString());
                }
            }

            if (cursor != null) cursor.close();
        }
        return thumbnail;
    }

    /**
     * Returns null for a path that is not a directory and an empty list for an empty one. Every
     * entry, subfolders included, becomes an item: .mp4 files as type 2 and anything else as type
     * 1, with lastModified as dateTaken. The list is then sorted newest first.
     */
    public ArrayList<MediaItem> listFolderFiles(String path) {
        File folder = new File(path);
        if (!folder.isDirectory()) {
            return null;
        }

        ArrayList<MediaItem> items = new ArrayList<>();
        items.clear();
        File[] files = folder.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                MediaItem item = new MediaItem();
                item.mediaType = FileUtils.isMp4(file.getPath()) ? 2: 1;
                item.path = file.getPath();
                item.displayName = file.getName();
                item.dateTaken = file.lastModified();
                item.fileSize = file.length();
                items.add(item);
            }
            Collections.sort(items);
        }

        return items;
    }

    /**
     * Runs blocking content-resolver queries, and the annotation marks it for a worker thread. In
     * either branch, the returned albums list holds exactly one group: the combined one.
     */
    @WorkerThread
    public ArrayList<AlbumGroup> loadAlbums(Context context) {
        albums.clear();
        HashMap<String, AlbumGroup> albumsMap = new HashMap<String, AlbumGroup>();
        AlbumGroup albumsAll = new AlbumGroup();
        albumsAll.isAll = true;
        albumsAll.albumName = "All Images/Videos";
        // From Q, the files table is queried for both media types in one pass, skipping zero-byte
        // rows and ordering by DATE_MODIFIED descending. That order is kept, with no client-side
        // sort afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri queryUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Files.getContentUri("external") : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] mediaType = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
            String sortOrder = MediaStore.MediaColumns.DATE_MODIFIED  + " DESC";
            // The two ? placeholders take the image and video MEDIA_TYPE values from the mediaType
            // array, in that order.
            String selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND " + MediaStore.MediaColumns.SIZE + ">0";
            String projection[] = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME
                , MediaStore.MediaColumns.DATE_TAKEN, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT
                , MediaStore.MediaColumns.SIZE, MediaStore.Video.Media.DURATION};
            Cursor cursor = context.getContentResolver().query(queryUri, projection, selection, mediaType, sortOrder);
            // Column indexes are resolved by name once before the loop and reused for every row.
            int idColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            int pathColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int displayNameIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
            int dateColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_TAKEN);
            int mimeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
            int sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
            int durationIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            int [] scaleIndex = new int[]{cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH), cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT)};

            while (cursor.moveToNext()) {
                String externalId = cursor.getString(idColumnIndex);
                String data = cursor.getString(pathColumnIndex);
                String displayName = cursor.getString(displayNameIndex);
                long dateTaken = cursor.getLong(dateColumnIndex);
                String mimeType = cursor.getString(mimeIndex);
                long fileSize = cursor.getLong(sizeIndex);
                long duration = cursor.getLong(durationIndex);
                // Any MIME type containing video, such as video/mp4, becomes type 2; all others,
                // such as image/jpeg, become type 1.
                int type = mimeType.contains("video") ? 2 : 1;

                AlbumGroup album ;
                MediaItem mediaItem = new MediaItem();
                mediaItem.mediaType = type;
                mediaItem.path = data;
                mediaItem.displayName = displayName;
                mediaItem.mimeType = mimeType;
                mediaItem.dateTaken = dateTaken;
                mediaItem.fileSize = fileSize;
                mediaItem.duration = duration;
                // Each item goes into the combined group in cursor order, most recently modified
                // first.
                albumsAll.items.add(mediaItem);

                album = albumsMap.get(displayName);
                if (null != album) {
                    album.items.add(mediaItem);
                } else {
                    album = new AlbumGroup();
                    album.albumName = displayName;
                    album.items.add(mediaItem);
                    albumsMap.put(displayName, album);
                }

            }

            cursor.close();
        } else {
            // Before Q, images are read first with no sort order, taking columns by their position
            // in imageProjection. Latitude and longitude are read here, whereas the Q branch
            // leaves them at 0.
            Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = context.getContentResolver().query(queryUri, imageProjection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String data = cursor.getString(0);
                    String displayName = cursor.getString(1);
                    String mimeType = cursor.getString(2);
                    long dateTaken = cursor.getLong( 3);
                    float latitude = cursor.getFloat( 4);
                    float longitude = cursor.getFloat( 5);
                    long fileSize = cursor.getLong( 6);
                    int type = 1;
                    AlbumGroup album;
                    MediaItem mediaItem = new MediaItem();
                    mediaItem.mediaType = type;
                    mediaItem.path = data;
                    mediaItem.displayName = displayName;
                    mediaItem.mimeType = mimeType;
                    mediaItem.dateTaken = dateTaken;
                    mediaItem.latitude = latitude;
                    mediaItem.longitude = longitude;
                    mediaItem.fileSize = fileSize;
                    albumsAll.items.add(mediaItem);
                    album = albumsMap.get(displayName);
                    if (null != album) {
                        album.items.add(mediaItem);
                    } else {
                        album = new AlbumGroup();
                        album.albumName = displayName;
                        album.items.add(mediaItem);
                        albumsMap.put(displayName, album);
                    }

                }

                cursor.close();
            }

            queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                queryUri = MediaStore.Video.Media.getContentUri("external");
            }

            // Videos are read sorted by DATE_ADDED descending, using videoProjection positions,
            // with index 7 giving the duration.
            String sortOrder = MediaStore.Video.Media.DATE_ADDED + " desc";
            cursor = context.getContentResolver().query(queryUri, videoProjection, null, null, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String data = cursor.getString(0);
                    String displayName = cursor.getString(1);
                    String mimeType = cursor.getString(2);
                    long dateTaken = cursor.getLong(3);
                    float latitude = cursor.getFloat(4);
                    float longitude = cursor.getFloat(5);
                    long fileSize = cursor.getLong(6);
                    long duration = cursor.getLong(7);
                    int type = 2;
                    AlbumGroup album = null;
                    MediaItem mediaItem = new MediaItem();
                    mediaItem.mediaType = type;
                    mediaItem.path = data;
                    mediaItem.displayName = displayName;
                    mediaItem.mimeType = mimeType;
                    mediaItem.dateTaken = dateTaken;
                    mediaItem.latitude = latitude;
                    mediaItem.longitude = longitude;
                    mediaItem.fileSize = fileSize;
                    mediaItem.duration = duration;
                    albumsAll.items.add(mediaItem);
                    album = albumsMap.get(displayName);
                    if (null != album) {
                        album.items.add(mediaItem);
                    } else {
                        album = new AlbumGroup();
                        album.albumName = displayName;
                        album.items.add(mediaItem);
                        albumsMap.put(displayName, album);
                    }

                }

                cursor.close();
            }

            // Merging two queries leaves images and videos in separate runs, so the combined list
            // is re-sorted with MediaItem.compareTo into one newest-first timeline.
            Collections.sort(albumsAll.items);

        }

        albums.add(albumsAll);
        return albums;
    }
}
