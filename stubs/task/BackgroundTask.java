package task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** Runs a job on the SDK's background threads. */
public class BackgroundTask {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Runnable job;

    public BackgroundTask(Runnable job) {
        this.job = job;
    }

    public void execute() {
        EXECUTOR.execute(job);
    }

    public void start() {
        execute();
    }
}
