/*
 * Runs one download on the calling thread and resumes it after failures. Each pass of its loop
 * opens the temp file, asks the server for the bytes from the current length onward, appends them
 * and closes everything. Any exception ends the pass, counts an interruption and, after a pause of
 * up to 500 ms on the task's lock, starts another. The task's state, shared with cancel(), stops
 * the read loop and decides the outcome; the codes given to onFinish are 0 when done, 1 for an MD5
 * mismatch, -1 for too many failures and -100 when cancelled.
 */
package app.download;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.crash.Logger;
import app.util.TextBuilder;

public class DownloadRunnable implements Runnable {

    private final DownloadHelper task;
    public DownloadRunnable(DownloadHelper task) {
        this.task = task;
    }

    public void run() {
        // Counters start from zero on every run, so a task run again gets a fresh budget of
        // failures.
        task.state = DownloadHelper.RUNNING;
        boolean retry = false;
        task.interruptCount = 0;
        task.resumeCount = 0;
        InputStream is = null;
        Response response = null;
        while (true) {
            if (task.state == DownloadHelper.CANCELLED) {
                // cancelled during the retry pause: the caller is told as after a read
                if (task.listener != null) task.listener.onFinish(-100);
                break;
            }
            try {
                retry = false;

                Logger.debug("DownloadHelper","download url:" + task.info.url + "");
                // A temp file left by an earlier pass is resumed: its length on disk, not the
                // counter, decides where writing continues.
                if (task.tempFile != null) {
                    task.info.downloadedBytes = task.tempFile.length();
                    Logger.error("DownloadHelper","continue download. download size:" + task.info.downloadedBytes);
                    // The finally block closes and nulls the file after each pass, so it is
                    // reopened here; "rwd" writes content to storage synchronously.
                    if (task.randomAccessFile == null) task.randomAccessFile = new RandomAccessFile(task.tempFile, "rwd");
                    task.randomAccessFile.seek(task.info.downloadedBytes);
                } else {
                    // Same directory/fileName.tmp path that renameTempFile later moves.
                    task.tempFile = new File(task.info.directory, task.info.fileName + ".tmp");
                    task.randomAccessFile = new RandomAccessFile(task.tempFile, "rwd");
                }

                // Equal counts, including both still zero, skip the request and treat the download
                // as complete.
                if (task.info.downloadedBytes != task.info.totalBytes) {
                    DecimalFormat df = new DecimalFormat("#0.00");

                    OkHttpClient client = task.getClient();
                    // An unknown size (0 or less) becomes Integer.MAX_VALUE as the range end; with
                    // 1000 bytes on disk and 5000 known, the header reads bytes=1000-5000.
                    int totalBytes = task.info.totalBytes > 0 ? (int) task.info.totalBytes : Integer.MAX_VALUE;
                    Request request = new Request.Builder()
                            .url(task.info.url)
                            .header("Range", "bytes=" + task.info.downloadedBytes + "-" + totalBytes)
                            .addHeader("Content-Type", "application/xml,text/html,image/gif,image/jpeg")
                            .addHeader("Connection", "Keep-Alive")
                            .addHeader("Ptt-Extension", "pttdownload;downloadtype=downloadmpttvs")
                            .build();
                    Logger.debug("DownloadHelper","url:" + task.info.url + " Range:" + task.info.downloadedBytes + "-" + task.info.totalBytes);
                    response = client.newCall(request).execute();
                    // an error page is no part of the file: this pass fails and the next asks again
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    if (response.code() != 206 && task.info.downloadedBytes > 0) {
                        // the range was ignored: the whole file comes again, from its start
                        task.info.downloadedBytes = 0;
                        task.randomAccessFile.setLength(0);
                    }
                    if (response.isSuccessful() && response.body().contentLength() > 0) {
                        // a 206 answer holds only the rest, after what is already on disk
                        task.info.totalBytes = task.info.downloadedBytes + response.body().contentLength();
                    }

                    is = response.body().byteStream();
                    // Each 8192-byte chunk is written only while RUNNING; any other state, as set
                    // by cancel(), leaves the loop with that chunk unwritten.
                    byte[] buffer = new byte[8192];
                    int len;
                    long lastProgressTime = System.currentTimeMillis();
                    while ((len = is.read(buffer)) != -1) {
                        if (task.state == DownloadHelper.RUNNING) {
                            task.randomAccessFile.write(buffer, 0, len);
                            task.info.downloadedBytes += len;
                            // Progress goes out at most once per second, with the byte count so
                            // far.
                            if ((System.currentTimeMillis() - lastProgressTime) > 1000) {
                                lastProgressTime = System.currentTimeMillis();
                                Logger.info("DownloadHelper","==================" + task.info.downloadedBytes);
                                if (task.listener!=null){
                                    task.listener.onProgress(task.info.downloadedBytes);
                                }
                            }
                        } else {
                            break;
                        }
                    }
                    // Only a read that reaches end of stream while still RUNNING, with all of a
                    // known size on disk, counts as finished; a clean end short of it is a
                    // dropped connection, and the next pass resumes.
                    if (task.state == DownloadHelper.RUNNING && task.info.totalBytes != Integer.MAX_VALUE
                            && task.info.downloadedBytes < task.info.totalBytes) {
                        throw new IOException("closed at " + task.info.downloadedBytes + " of " + task.info.totalBytes);
                    }
                    // A cancel that arrived during the read keeps CANCELLED here.
                    if (task.state == DownloadHelper.RUNNING) task.state = DownloadHelper.FINISHED;
                } else {
                    // Nothing is left to fetch, so the download is finished unless cancel()
                    // already ran.
                    if (task.state != DownloadHelper.CANCELLED) task.state = DownloadHelper.FINISHED;
                }
            } catch (Exception e) {
                // Any exception, including the HTTP and short-read errors thrown above, makes this
                // pass a failure to retry.
                retry = true;
                task.interruptCount++;
                Logger.debug("DownloadHelper","interrupt cnt: " + task.interruptCount + " " + e.toString());
            } finally {
                // Stream, file and response are released after every pass, success or not, so a
                // retry starts from a closed file.
                if (is != null) {
                    try {
                        is.close();
                        is = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != task.randomAccessFile) {
                    try {
                        task.randomAccessFile.close();
                        task.randomAccessFile = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != response) response.close();
                if (retry) {
                    long reconnInterval = 500;
                    // The 51st failure stops the download: passes with counts 1 to 50 retry, and
                    // this one reports -1 and returns.
                    if (task.interruptCount > 50) {
                        Logger.error("DownloadHelper", "too many errors!");
                        if (task.listener != null) {
                            task.listener.onFinish(-1);
                        }
                        return;
                    }
                    // Waits up to 500 ms; cancel() notifies the same lock, which cuts the pause
                    // short so the check at the loop top reports -100.
                    synchronized (task.lock) {
                        try {
                            task.lock.wait(reconnInterval);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    continue;
                } else {
                    if (task.state == DownloadHelper.FINISHED) {
                        Logger.info("DownloadHelper", TextBuilder.newBuilder("==================100% done tatalsize:").append(task.info.totalBytes).toString());

                        Logger.error("DownloadHelper", task.interruptCount + " errors during download.");

                        // With no listener the run ends here, before the rename and the MD5 check.
                        if (null == task.listener) return;
                        task.listener.onProgress(task.info.totalBytes);
                        // The rename comes before the check because checkFile reads
                        // directory/fileName, not the .tmp file.
                        task.renameTempFile();
                        // An empty or null md5 skips verification; a mismatch marks ERROR and
                        // reports 1.
                        if (!TextUtils.isEmpty(task.info.md5) && !task.checkFile()) {
                            task.state = DownloadHelper.ERROR;
                            task.listener.onFinish(1);
                            return;
                        }
                        task.listener.onFinish(0);
                        return;
                    } else if (task.state == DownloadHelper.CANCELLED) {

                        Logger.info("DownloadHelper", "==================cancel");
                        if (null == task.listener) return;
                        task.listener.onFinish(-100);
                        return;
                    }
                }
            }
        }
    }
}
