package oracle.dbtools.raptor.metrics.engine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The engine thread, on which all engine state is read and changed, in the order the work was
 * queued; and the worker threads that run the (blocking) loads of the jobs.
 */
final class ExecutionService {

    private final Logger logger;
    private volatile Thread engineThread;
    private final ScheduledExecutorService engine = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "Metrics Engine");
        t.setDaemon(true);
        engineThread = t;
        return t;
    });
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Metrics Worker");
        t.setDaemon(true);
        return t;
    });

    ExecutionService(Logger logger) {
        this.logger = logger;
    }

    boolean isEngineThread() {
        return Thread.currentThread() == engineThread;
    }

    void enqueueCommand(final Command command) {
        engine.execute(() -> {
            try {
                command.execute();
            } catch (RuntimeException e) {
                logger.log(Level.SEVERE, "metrics command " + command.getName() + " failed" + (command.getId() != null ? " for " + command.getId() : ""), e);
            }
        });
    }

    void addNotification(final Notification notification) {
        engine.execute(() -> {
            try {
                notification.execute();
            } catch (RuntimeException e) {
                logger.log(Level.WARNING, "metrics listener failed", e);
            }
        });
    }

    /**
     * Runs the work on the engine thread after the delay.
     */
    ScheduledFuture<?> schedule(final Runnable work, long delayMillis) {
        return engine.schedule(() -> {
            try {
                work.run();
            } catch (RuntimeException e) {
                logger.log(Level.SEVERE, "metrics task failed", e);
            }
        }, Math.max(0, delayMillis), TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the work on the engine thread.
     */
    void execute(Runnable work) {
        schedule(work, 0);
    }

    /**
     * Runs blocking work on a worker thread.
     */
    void submitWork(Runnable work) {
        workers.execute(work);
    }
}
