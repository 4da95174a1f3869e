/*
 * Runs a job on whichever thread calls run, normally a pool thread, then hands the result to the
 * executor's main-thread handler wrapped in a ResultTask.
 */
package app.sensor.orientation;

import app.crash.Logger;

public class JobTask implements Runnable {
    public final JobExecutor.Job job;
    public final JobExecutor executor;

    public JobTask(JobExecutor executor, JobExecutor.Job job) {
        this.executor = executor;
        this.job = job;
    }

    @Override
    public void run() {
        try {
            // If run throws, the error is only logged and no ResultTask is posted.
            Object result = job.run();
            // Posting queues the ResultTask on the main looper, so it runs there after this method
            // returns.
            executor.mainHandler.post(new ResultTask(executor, job, result));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("JobExecutor", "job execute error:" + e.getMessage());
        }
    }
}
