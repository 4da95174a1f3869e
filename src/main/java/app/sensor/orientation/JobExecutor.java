package app.sensor.orientation;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Task executor maintain a thread pool for background running task and a main
 * thread handler to which the results of jobs are posted.
 */
public class JobExecutor {
    public abstract static class Job<T> {

        /**
         * Compute result of job, notice this method is called in background thread.
         */
        public abstract T run();
    }

    /**
     * One core thread, growing to four only when the 4-slot queue is full. Extra threads stop
     * after 10 s idle. When both are full, the oldest queued job is dropped silently.
     */
    public ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 4, 10,
            TimeUnit.SECONDS, new LinkedBlockingQueue<>(4), new ThreadPoolExecutor
            .DiscardOldestPolicy());
    /**
     * Bound to the main looper, so posted results run on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
}
