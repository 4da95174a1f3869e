/*
 * Holds the state of one download, shared between the thread running DownloadRunnable and callers
 * that cancel it. A pass writes into directory/fileName.tmp, renameTempFile moves it to
 * directory/fileName on success, and checkFile compares that final file's MD5 with the expected
 * one. The state field and lock link cancel() to the runner: cancel sets CANCELLED, which the read
 * loop checks before writing each buffer, and notify wakes the runner from its retry pause.
 */
package app.download;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import app.crash.Logger;
import app.util.TextBuilder;
import app.common.util.BitmapUtil;

public class DownloadHelper {
    final static int RUNNING = 1;
    final static int FINISHED = 2;
    final static int ERROR = 3;
    final static int CANCELLED = 4;

    /**
     * Tasks submitted to this executor run one at a time on a single thread.
     */
    public final static ExecutorService executor = Executors.newSingleThreadExecutor();

    public DownloadInfo info;
    public DownloadListener listener;
    /**
     * Counts failed passes; DownloadRunnable gives up once this exceeds 50.
     */
    public int interruptCount;
    public int resumeCount;
    public int state;
    public OkHttpClient httpClient;
    public Call currentCall;
    /**
     * Null until the first pass; once set, later passes resume from its length.
     */
    public File tempFile;
    public RandomAccessFile randomAccessFile;
    public Object lock = new Object();

    public DownloadHelper(OkHttpClient httpClient, DownloadInfo info, DownloadListener listener){
        this.httpClient = httpClient;
        this.info = info;
        this.listener = listener;
    }


    /**
     * Returns false when info is null, the digests differ or reading the file throws.
     */
    public final boolean checkFile() {
        if (info != null) {
            String filePath = info.directory + File.separator + info.fileName;
            Logger.debug("DownloadHelper", TextBuilder.joinBuilder("checkFile:",filePath," md5:").append(info.md5).toString());
            try {
                if (BitmapUtil.checkMd5(info.md5, new File(filePath))) {
                    Logger.debug("DownloadHelper","checkFileMD5 OK!");
                    return true;
                }
            } catch (IOException e) {
                Logger.error("DownloadHelper",TextBuilder.newBuilder("exception:").append(e.toString()).toString());
            }
        }
        Logger.debug("DownloadHelper", "checkFileMD5 failed!");
        return false;
    }

    public final OkHttpClient getClient() {
        if (null == httpClient) {
            // Built on first use with a 5 s connect timeout and 10 s read and write timeouts, then
            // reused; a client passed to the constructor skips this.
            OkHttpClient.Builder client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS);
            BitmapUtil.configureClient(client);
            httpClient = client.build();
        }
        return httpClient;
    }

    public final void renameTempFile() {
        if (null != info) {
            String tempName = TextBuilder.appendToString(new StringBuilder().append(info.directory).append(File.separator),info.fileName,".tmp");
            File fileold = new File(tempName);
            File fileNew = new File(info.directory + File.separator + info.fileName);
            fileold.renameTo(fileNew);
            Logger.debug("DownloadHelper","renameFile:" + info.fileName);
        }
    }

    public void cancel() {
        // State is set before notify so the runner, woken from its retry wait, sees CANCELLED at
        // the top of its loop.
        state = CANCELLED;
        synchronized (lock){
            lock.notify();
        }
    }

    public static interface DownloadListener {
        /**
         * 下载进度
         */
        public void onProgress(double size);

        /**
         * 下载结束
         */
        public void onFinish(int code);
    }

    public static class DownloadInfo {
        /**
         * 下载到的缓存目录
         */
        public String directory;
        /**
         * 目标文件名
         */
        public String fileName;
        /**
         * 下载链接
         */
        public String url;
        /**
         * 已经接收的字节数
         */
        public long downloadedBytes;
        /**
         * 文件总字节数
         */
        public long totalBytes;  // <= 0 unknow
        /**
         * 下载文件的md5值
         */
        public String md5;
    }
}
