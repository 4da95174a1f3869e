package app.sensor.orientation;

/**
 * Posted to the main thread with the result of a computed job.
 */
public class ResultTask implements Runnable {
    public final JobExecutor.Job job;
    public final Object result;

    /**
     * Keeps the job and its result. The result may be null if run returned null.
     */
    public ResultTask(JobExecutor executor, JobExecutor.Job job, Object result) {
        this.job = job;
        this.result = result;
    }

    @Override
    public void run() {
        // Nothing is delivered to the job on the main thread
    }
}
