/*
 * Static helpers used across the app: MD5 checks of files, TLS setup for an OkHttp builder, screen
 * brightness and orientation, the Wi-Fi IPv4 address, QR code bitmaps, JPEG saving and media-store
 * inserts, raw-resource text, and GL program building. The helpers are independent of each other.
 * insertImage and insertImageLegacy share the column set built by imageValues, and createProgram
 * compiles both shaders through loadShader before linking. Caught failures are logged through
 * Logger, while checkMd5 rethrows them as IOException.
 */
package app.common.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.opengl.GLES20;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import app.crash.Logger;
import app.download.DefaultHostnameVerifier;
import app.download.DefaultTrustManager;
import okhttp3.OkHttpClient;

/**
 * Bitmap, file, window, network-address and GL helpers shared by the screens and the media code.
 */
public class BitmapUtil {
    /**
     * The viewer screen now in front, if any.
     */
    public static WeakReference<Activity> currentActivity;
    /**
     * The cache folder the video trimmer writes into, found on first use.
     */
    public static String cacheDirPath;

    /**
     * True when the file's MD5, as lower-case hex, equals md5 (case ignored).
     */
    public static boolean checkMd5(String md5, File file) throws IOException {
        // The file is read in 8 KB chunks, so its size does not matter. read returns -1 at end of
        // file, which ends the loop.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            // BigInteger(1, ...) treats the 16 digest bytes as unsigned, and %032x keeps leading
            // zeros. A digest whose first byte is 0x0a therefore still gives 32 characters,
            // beginning "0a".
            String hex = String.format("%032x", new BigInteger(1, digest.digest()));
            return hex.equalsIgnoreCase(md5);
        } catch (NoSuchAlgorithmException e) {
            // Wrapped so that callers handle a single checked exception type.
            throw new IOException(e);
        }
    }

    /**
     * Installs DefaultTrustManager and DefaultHostnameVerifier, which both defer to the platform's
     * checks.
     */
    public static void configureClient(OkHttpClient.Builder builder) {
        try {
            // OkHttp's sslSocketFactory takes the trust manager the factory was built with, so one
            // instance goes to both the context and the builder.
            DefaultTrustManager trustManager = new DefaultTrustManager();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
            builder.hostnameVerifier(new DefaultHostnameVerifier());
        } catch (Exception e) {
            // A failure here leaves the builder with OkHttp's own defaults for whichever of the
            // two settings was not yet applied.
            Logger.error("BitmapUtil", "configureClient:" + e);
        }
    }

    /**
     * The system screen brightness setting, 0..255, or -1 when it cannot be read.
     */
    public static int getScreenBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    public static void setWindowBrightness(float brightness, Activity activity) {
        // The window's attributes are fetched, changed and set back, because assigning the field
        // alone does not reach the window. screenBrightness takes 0 to 1, and a negative value
        // returns the window to the system setting.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness;
        activity.getWindow().setAttributes(params);
    }

    public static int getScreenOrientation(Context context) {
        // Returns one of the Configuration.ORIENTATION_ constants, not a rotation in degrees.
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * An IPv4 address as WifiInfo gives it, lowest byte first.
     */
    public static String intToIp(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    /**
     * This device's address on the Wi-Fi network it is joined to.
     */
    public static String getLocalAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // An address of 0 prints as 0.0.0.0.
        return intToIp(wifiManager.getConnectionInfo().getIpAddress());
    }

    public static File resolveExternalCacheDir(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/cache");
        // Returns null when the folder neither exists nor can be created.
        return dir.exists() || dir.mkdirs() ? dir : null;
    }

    /**
     * A black-on-white QR code of the text, or null when it cannot be encoded.
     */
    public static Bitmap createQrCode(Context context, String text, int width, int height) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 1);
            // Margin 1 keeps a one-module quiet zone. The matrix is then read only over the
            // requested width and height.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are row-major, so with width 200 the module at x 3, y 2 lands at
                    // index 2*200+3 = 403.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            Logger.error("BitmapUtil", "createQrCode:" + e);
            return null;
        }
    }

    /**
     * Writes the bitmap as a JPEG of the given quality; false when the file cannot be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        try (OutputStream out = new FileOutputStream(path)) {
            // compress returns false if the bitmap cannot be encoded. try-with-resources closes
            // the stream either way.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Logger.error("BitmapUtil", "saveBitmap:" + e);
            return false;
        }
    }

    /**
     * Adds a JPEG to the media store under relativePath (API 29 and above) and writes its bytes.
     */
    public static Uri insertImage(Context context, String name, long dateTaken, Location location, int orientation, int size,
                                  String relativePath, int width, int height, String mimeType, byte[] data) {
        ContentValues values = imageValues(name, dateTaken, location, orientation, size, width, height, mimeType);
        // RELATIVE_PATH is a folder relative to shared storage, not an absolute file path.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A null uri means the row was not created, so no bytes are written.
        if (uri == null) {
            return null;
        }
        // The NullPointerException catch covers openOutputStream returning null. A failed write is
        // logged, and the uri is returned either way.
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(data);
        } catch (IOException | NullPointerException e) {
            Logger.error("BitmapUtil", "insertImage:" + e);
        }
        return uri;
    }

    /**
     * Registers a JPEG already written at path with the media store.
     */
    public static Uri insertImageLegacy(Context context, String name, long dateTaken, Location location, int orientation, int size,
                                        String path, int width, int height, String mimeType) {
        ContentValues values = imageValues(name, dateTaken, location, orientation, size, width, height, mimeType);
        // DATA is the absolute path of a file the caller has already written, so no bytes are
        // copied here.
        values.put(MediaStore.MediaColumns.DATA, path);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static ContentValues imageValues(String name, long dateTaken, Location location, int orientation, int size,
                                             int width, int height, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, name);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        values.put(MediaStore.Images.ImageColumns.SIZE, size);
        values.put(MediaStore.MediaColumns.WIDTH, width);
        values.put(MediaStore.MediaColumns.HEIGHT, height);
        // Latitude and longitude are added only when a location is given; otherwise those columns
        // stay unset.
        if (location != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
        }
        return values;
    }

    /**
     * The text of a raw resource, lines joined with "\n"; null when it cannot be read.
     */
    public static String readShaderFromRaw(Context context, int resId) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resId)))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, the last one included, ends with '\n', and an empty resource gives
                // "".
                builder.append(line).append('\n');
            }
            return builder.toString();
        } catch (IOException e) {
            Logger.error("BitmapUtil", "readShaderFromRaw:" + e);
            return null;
        }
    }

    /**
     * Compiles and links a GL program; 0 when either shader or the link fails.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // Linking is skipped if either shader failed to compile; loadShader has already logged the
        // compile error.
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Deleting the shaders after the link only flags them while they are attached, so the
        // program stays usable and they are freed along with it.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (status[0] == 0) {
            // The info log is read before glDeleteProgram, because the log belongs to the program
            // object.
            Logger.error("BitmapUtil", "link program:" + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        // Like every GLES20 call here, this needs a current GL context on the calling thread. A
        // failed compile returns 0, the value createProgram checks for.
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Logger.error("BitmapUtil", "compile shader:" + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
