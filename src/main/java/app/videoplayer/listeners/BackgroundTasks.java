package app.videoplayer.listeners;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the trimmer's slow work (thumbnail extraction) off the main thread, one job at a time,
 * each under an id that cancel() takes.
 */
public class BackgroundTasks {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final Map<String, Future<?>> tasks = new HashMap<>();

    public static synchronized void execute(String id, Runnable task) {
        tasks.put(id, executor.submit(task));
    }

    public static synchronized void cancel(String id, boolean mayInterruptIfRunning) {
        Future<?> future = tasks.remove(id);
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }
    }
}
