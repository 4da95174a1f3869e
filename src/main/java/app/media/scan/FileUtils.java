/*
 * Static helpers for the app's storage folders, files and display text. getAppRootPath picks the
 * base directory, and createFolder maps a few fixed keys to folders under that base or under the
 * public DCIM directory. createAppFolders creates those folders in sequence, stopping at the first
 * failure, and the get...DirPath methods rebuild the same paths for readers such as MediaReader.
 * The remaining methods test extensions, read text files, and turn byte counts, timestamps and
 * durations into strings, sharing the two DecimalFormat patterns.
 */
package app.media.scan;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import app.core.App;
import app.common.StoragePaths;
import app.common.StringRes;
import app.crash.Logger;
import app.util.TextBuilder;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FileUtils {
   /**
    * Sub-folder name that getDocumentsFolder appends under the external Documents directory.
    */
   public static final String appFolderName = StoragePaths.CRASH_LOG_DIR;

   /**
    * Up to two fraction digits with trailing zeros dropped, so 1.5 prints as 1.5 and 2.0 as 2;
    * used for sizes and elapsed times.
    */
   public static final DecimalFormat sizeFormat = new DecimalFormat("####.##");
   /**
    * No fraction digits; formatElapsed passes whole minute and hour counts to it.
    */
   public static final DecimalFormat integerFormat = new DecimalFormat("####");

   /**
    * The keys localnail and recvnail resolve under getAppRootPath, while PPCamera and
    * PPCamera/history resolve under the public DCIM directory. Any other key leaves folderpath at
    * the app root, so the root itself is the folder checked or created. Returns true when the
    * folder already exists, otherwise the mkdirs result, and every outcome is logged at error
    * level.
    */
   public static boolean createFolder(String path) {
      boolean mkresult = true;
      String folderpath = getAppRootPath();
      String mkdirstatus;
      switch (path) {
         case "localnail":
            folderpath = TextBuilder.joinBuilder(folderpath, "/", "localnail").toString();
            break;
         case "recvnail":
            folderpath = TextBuilder.joinBuilder(folderpath, "/", "recvnail").toString();
            break;
         case "PPCamera":
            folderpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "PPCamera";
            break;
         case "PPCamera/history":
            folderpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "PPCamera/history";
            break;
      }

      File folder = new File(folderpath);
      if (!folder.exists()) {
         mkresult = folder.mkdirs();
         mkdirstatus = TextBuilder.newBuilder("mkdir ").append(mkresult ? "success " : "failed ").append(folderpath).toString();
         Logger.error("FileUtils", mkdirstatus);
         return mkresult;
      } else {
         mkdirstatus = TextBuilder.concatBuilder("Foler ", folderpath).append(" is exists").toString();
         Logger.error("FileUtils", mkdirstatus);
         return mkresult;
      }
   }

   /**
    * Makes sure the app-specific external Documents directory exists, then returns its
    * appFolderName sub-folder. The mkdirs result is ignored, so the returned File may not exist if
    * creation failed.
    */
   public static File getDocumentsFolder(Context context) {
      File documentsDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
      if (!documentsDir.exists()) {
         documentsDir.mkdir();
      }

      documentsDir = new File(documentsDir.getAbsoluteFile() + File.separator + appFolderName);
      documentsDir.mkdirs();
      return documentsDir;
   }

   /**
    * Returns null when the file cannot be opened. Otherwise it returns the lines joined with their
    * line breaks removed, so a file holding a, newline, b yields ab.
    */
   public static String readTextFile(String path) {
      String content = null;
      FileInputStream in = null;
      try {
         in = new FileInputStream(path);
      } catch (Exception e) {
         Logger.error("FileUtils", e.getMessage());
      }

      if (in != null) {
         StringBuilder sb = null;
         try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null)
               sb.append(line);
         } catch (Exception e) {
            // whatever was read before the error is kept
         } finally {
            FileUtils.closeQuietly(in);
         }
         if (sb != null)
            content = sb.toString();
      }

      return content;
   }

   /**
    * Closes each non-null stream, logging and swallowing any IOException so one failing close does
    * not stop the rest. A call with no arguments does nothing.
    */
   public static void closeQuietly(Closeable... streams) {
      if (streams.length > 0) {
         for (Closeable stream : streams) {
            if (stream != null) {
               try {
                  stream.close();
               } catch (IOException e) {
                  Logger.error("FileUtils", e.getMessage());
               }
            }
         }
      }
   }

   /**
    * Matches the extension anywhere after the first character and is case-sensitive, so
    * /x/a.apk.bak counts and /x/A.APK does not. Null or empty paths give false, and isJpeg and
    * isMp4 follow the same rule.
    */
   public static boolean isApk(String path) {
      if (path != null && !path.equals(""))
         return path.lastIndexOf(".apk") > 0;
      return false;
   }

   /**
    * Takes the text after the last slash. A path without a slash is returned whole, because
    * lastIndexOf gives -1 and substring then starts at 0; a trailing slash gives an empty name.
    */
   public static String getFileName(String path) {
      if (path != null && !path.equals(""))
         return path.substring(path.lastIndexOf("/") + 1);
      else
         return "";
   }

   public static boolean isMissingFile(String path) {
      if (path == null)
         return true;
      File file = new File(path);
      //文件不存在或者文件大小为0，则判定为文件丢失
      return 0L == file.length() || !file.exists();
   }

   /**
    * MediaReader.deleteMediaFile uses this to pick the images table; .png and other image
    * extensions return false.
    */
   public static boolean isJpeg(String path) {
      if (path != null && !path.equals(""))
         return path.lastIndexOf(".jpg") > 0 || path.lastIndexOf(".jpeg") > 0;
      return false;
   }

   /**
    * Decides video versus image in MediaReader: .mp4 paths become media type 2 and everything else
    * type 1.
    */
   public static boolean isMp4(String path) {
      if (path != null && !path.equals(""))
         return path.lastIndexOf(".mp4") > 0;
      return false;
   }

   /**
    * From Android Q on, the app-specific external files directory is used unless external storage
    * is unmounted and removable, in which case internal files storage is used. Earlier versions
    * use a fixed folder at the external storage root. On Q and later, App.context must be set
    * before this is called.
    */
   public static  String getAppRootPath() {
      String appfolder;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         Context context = App.context;
         appfolder = !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable() ?
            context.getFilesDir().getPath() :
            context.getExternalFilesDir(null).getPath();
      } else {
         appfolder = Environment.getExternalStorageDirectory() + "/LanteVan";
      }

      return appfolder;
   }

   /**
    * Does nothing unless external storage is mounted. The app root is created first, then
    * localnail, recvnail, PPCamera and PPCamera/history, each attempted only while every earlier
    * step returned true. An existing folder counts as success, and results are only logged, not
    * returned.
    */
   public static void createAppFolders() {
      boolean createstatus = true;
      StringBuilder stringBuilder;
      String logmsg;
      String external = Environment.getExternalStorageState();
      boolean externalMemoryAvailable = external.equals(Environment.MEDIA_MOUNTED);
      Logger.error("FileUtils", "ExternalStorage is mounted:" +externalMemoryAvailable);
      if (externalMemoryAvailable) {
         File appfolder = new File(getAppRootPath());
         if (!appfolder.exists()) {
            createstatus = appfolder.mkdirs();
            stringBuilder = TextBuilder.newBuilder("mkdir ");
            stringBuilder.append(createstatus ? "success:" : "failed").append(getAppRootPath());
            logmsg = stringBuilder.toString();
            Logger.error("FileUtils", logmsg);
         } else {
            stringBuilder = TextBuilder.newBuilder("appFoler ");
            stringBuilder.append(getAppRootPath()).append(" is exists");
            logmsg = stringBuilder.toString();
            Logger.error("FileUtils", logmsg);
         }

         if (createstatus) {
            createstatus = createFolder("localnail");
         }

         if (createstatus) {
            createstatus = createFolder("recvnail");
         }

         createstatus = createstatus ? createFolder("PPCamera") : createstatus;
         if (createstatus) {
            createFolder("PPCamera/history");
         }
      }

   }

   /**
    * Steps up by powers of 1024: 512 gives 512B and 1536 gives 1.5KB. For MB and GB the byte count
    * is scaled by 100 before an integer division, which truncates to two decimals; for example,
    * 1,572,864 bytes gives 157,286,400 / 1,048,576 = 150, shown as 1.5MB. Negative sizes print as
    * 0B.
    */
   public static String formatFileSize(long size) {
      String formatSize;
      if (size < 0L) {
         return "0B";
      } else {
         if (size / 1024L < 1L) {
            formatSize = size + "B";
         } else if (size / 1048576L < 1L) {
            formatSize = sizeFormat.format(size / 1024.0F) + "KB";
         } else if (size / 1073741824L < 1L) {
            long result = size * 100L;
            formatSize = sizeFormat.format(result / 1048576L / 100.0F) + "MB";
         } else {
            long result = size * 100L;
            formatSize = sizeFormat.format(result / 1073741824L / 100.0F) + "GB";
         }

         return formatSize;
      }
   }

   /**
    * Formats epoch milliseconds as year-month-day hours:minutes:seconds in the default time zone,
    * creating a new SimpleDateFormat on each call.
    */
   public static String formatTime(long time) {
      SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      Calendar ca = Calendar.getInstance();
      ca.setTimeInMillis(time);
      return ft.format(ca.getTime());
   }

   /**
    * Reads the duration metadata in milliseconds. Any failure returns 0, including a missing key
    * that makes Long.valueOf throw.
    */
   public static long getVideoDuration(String fileName) {
      try {
         MediaMetadataRetriever retriever = new MediaMetadataRetriever();
         retriever.setDataSource(fileName);
         return Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).longValue();
      } catch (Exception e) {
         return 0L;
      }
   }

   /**
    * Works in whole seconds, dropping any sub-second remainder. For example, 3,725,000 ms splits
    * into h 1, m 2, s 5. The hours part and its colon are omitted when h is 0, while minutes and
    * seconds below ten are padded and zero prints as 00.
    */
   @NonNull
   public static String formatDuration(@IntRange(from = 1L) long durationMs) {
      long duration = durationMs / 1000L;
      int h = (int) (duration / 3600L);
      long rest = duration - h * 3600;
      int m = (int) (rest / 60L);
      int s = (int) (rest - m * 60);

      String hours = "";
      if (h > 0) {
         hours = TextBuilder.joinTwo(h >= 10 ? Integer.toString(h) : TextBuilder.prefixInt("0", h), ":");
      }

      String minutes;
      if (m > 0) {
         minutes = m >= 10 ? Integer.toString(m) : TextBuilder.prefixInt("0", m);
      } else {
         minutes = "00";
      }

      minutes = TextBuilder.joinTwo(minutes, ":");

      String seconds;
      if (s > 0) {
         seconds = s >= 10 ? Integer.toString(s) : TextBuilder.prefixInt("0", s);
      } else {
         seconds = "00";
      }
      return TextBuilder.join(hours, minutes, seconds);
   }

   /**
    * Same DCIM folder that createFolder("PPCamera") creates; MediaReader uses it as the LIKE
    * prefix for camera images.
    */
   public static String getCameraDirPath() {
      StringBuilder sb = new StringBuilder();
      sb.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
      sb.append(File.separator).append("PPCamera");
      return sb.toString();
   }

   public static String getHistoryDirPath() {
      StringBuilder sb = new StringBuilder();
      sb.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
      sb.append(File.separator).append("PPCamera/history");
      return sb.toString();
   }

   /**
    * The localnail and recvnail paths follow getAppRootPath, so they move with it across Android
    * versions and storage states.
    */
   public static String getLocalnailDirPath() {
      String root = getAppRootPath();
      StringBuilder sb = new StringBuilder();
      sb.append(root);
      sb.append(File.separator).append("localnail");
      return sb.toString();
   }

   public static String getRecvnailDirPath() {
      String root = getAppRootPath();
      StringBuilder sb = new StringBuilder();
      sb.append(root);
      sb.append(File.separator).append("recvnail");
      return sb.toString();
   }

   // time is given in microseconds
   public static String formatElapsed(Context context, long time) {
      // The time is in microseconds. Below 1,000 it prints the raw count with the micro label, and
      // below 1,000,000 it prints milliseconds with two decimals, so 1,500 gives 1.5 ms. Otherwise
      // it prints seconds; from 60 s it shows whole minutes plus the remaining seconds, so
      // 90,000,000 yields the parts 1 minute and 30 seconds. Labels come from string resources, so
      // the context must be valid.
      String microSecond = context.getString(StringRes.micro_second);
      String milliSecond = context.getString(StringRes.milli_second);
      String secondLabel = context.getString(StringRes.second);
      String minuteLabel = context.getString(StringRes.minute);
      String hourLabel = context.getString(StringRes.hour);
      String result;
      if (time < 1000L) {
         result = time + microSecond;
      } else if (time < 1000000L) {
         result = sizeFormat.format(time / 1000.0F) + milliSecond;
      } else {
         double seconds = time / 1E06;
         if (seconds < 60.0) {
            result = sizeFormat.format(seconds) + secondLabel;
         } else {
            double minutes = seconds / 60.0;
            if (minutes < 60.0) {
               result = integerFormat.format((long) minutes) + minuteLabel + sizeFormat.format(seconds % 60.0) + secondLabel;
            } else {
               // whole hours, then the minutes past the hour (3,900 s gives 1 hour 5 minutes)
               result = integerFormat.format((long) (seconds / 3600.0)) + hourLabel
                     + integerFormat.format((long) minutes % 60) + minuteLabel + sizeFormat.format(seconds % 60.0) + secondLabel;
            }
         }
      }

      return result;
   }

}
