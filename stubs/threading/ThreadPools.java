package threading;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the host's shared thread-pool holder (package {@code threading}): one cached pool of
 * daemon threads, handed out both as an {@link Executor} and as an {@link ExecutorService}.
 */
public final class ThreadPools {
    private static final ThreadPools INSTANCE = new ThreadPools();

    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ThreadPools");
        t.setDaemon(true);
        return t;
    });

    public static ThreadPools getInstance() {
        return INSTANCE;
    }

    public Executor getExecutor() {
        return pool;
    }

    public ExecutorService getExecutorService() {
        return pool;
    }
}
