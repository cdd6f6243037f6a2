package app.dispatch;

import java.util.ArrayDeque;

/**
 * Runs tasks on worker threads named after the scheduler. A task goes to an idle worker, else to a
 * new one while there are fewer than maxPoolSize, else it waits in order for a free worker.
 * Workers are daemons; beyond corePoolSize, a worker idle for idleWorkerKeepAlive milliseconds
 * ends.
 */
final class TaskScheduler {
    private final int corePoolSize;
    private final int maxPoolSize;
    private final long idleWorkerKeepAlive;
    private final String schedulerName;
    private final ArrayDeque<Task> queue = new ArrayDeque<>();
    private int workers;
    private int idle;
    private int created;

    TaskScheduler(int corePoolSize, int maxPoolSize, long idleWorkerKeepAlive, String schedulerName) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.idleWorkerKeepAlive = idleWorkerKeepAlive;
        this.schedulerName = schedulerName;
    }

    /**
     * Runs runnable as a SchedulerTask that tells context when it ends. tailDispatch changes
     * nothing here: all workers take from one queue.
     */
    void dispatch(Runnable runnable, TaskContext context, boolean tailDispatch) {
        Thread worker = null;
        synchronized (this) {
            queue.add(new SchedulerTask(runnable, System.nanoTime(), context));
            // Each idle worker takes one queued task; a new worker comes only for the rest.
            if (queue.size() > idle && workers < maxPoolSize) {
                workers++;
                worker = new Thread(this::work, schedulerName + "-worker-" + ++created);
                worker.setDaemon(true);
            } else {
                notify();
            }
        }
        if (worker != null) {
            worker.start();
        }
    }

    private void work() {
        boolean timedOut = false;
        while (true) {
            Task task;
            synchronized (this) {
                while ((task = queue.poll()) == null) {
                    if (timedOut && workers > corePoolSize) {
                        workers--;
                        return;
                    }
                    idle++;
                    long start = System.currentTimeMillis();
                    try {
                        wait(idleWorkerKeepAlive);
                    } catch (InterruptedException e) {
                        // Nothing interrupts workers; waiting again is enough.
                    }
                    idle--;
                    timedOut = System.currentTimeMillis() - start >= idleWorkerKeepAlive;
                }
            }
            timedOut = false;
            try {
                task.run();
            } catch (Throwable e) {
                // The worker goes on; the failure goes where the thread's uncaught failures go.
                Thread thread = Thread.currentThread();
                thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
            }
        }
    }

    /**
     * dispatch with defaulted arguments marked in mask, Kotlin style: bit 2 gives the default
     * context, bit 4 a non-tail dispatch.
     */
    static void dispatchWithDefaults(TaskScheduler scheduler, Runnable runnable, TaskContext context, boolean tailDispatch, int mask, Object unused) {
        if ((mask & 2) != 0) {
            context = SchedulerDefaults.defaultContext;
        }
        if ((mask & 4) != 0) {
            tailDispatch = false;
        }
        scheduler.dispatch(runnable, context, tailDispatch);
    }
}
